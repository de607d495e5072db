// Stand-in for IBM's com.ibm.security.pkcsutil.PKCSDerObject (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcsutil;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Base of the PKCS objects that are read from and written as DER.
 * Subclasses supply encode(OutputStream) and decode(DerValue).
 */
public abstract class PKCSDerObject {

	public PKCSDerObject() {
	}

	/**
	 * Initializes the object from its DER encoding.
	 */
	public PKCSDerObject(byte[] der) throws IOException {
		decode(der);
	}

	/**
	 * Initializes the object from a string.  When a file of that name exists (a PKCS #12
	 * PFX file, where the flag says whether the MAC is to be verified) the DER encoding is
	 * read from it; otherwise, when isBase64 is true, the string is the base64 text of the
	 * DER encoding.
	 * @exception IOException if the file or the text can't be read or decoded.
	 */
	public PKCSDerObject(String s, boolean isBase64) throws IOException {
		File file = new File(s);
		if (file.isFile()) {
			decode(Files.readAllBytes(file.toPath()));
		}
		else if (isBase64) {
			try {
				decode(Base64.getMimeDecoder().decode(s));
			}
			catch (IllegalArgumentException e) {
				throw new IOException("Invalid base64 data: " + e.getMessage());
			}
		}
		else {
			throw new IOException("File not found: " + s);
		}
	}

	/**
	 * Writes the DER encoding to the stream.
	 */
	public abstract void encode(OutputStream os) throws IOException;

	/**
	 * Initializes the object from a parsed DER value.
	 */
	protected abstract void decode(DerValue dval) throws IOException;

	/**
	 * Initializes the object from its DER encoding.
	 */
	protected void decode(byte[] der) throws IOException {
		decode(new DerValue(der));
	}

	/**
	 * Returns the DER encoding.
	 */
	public byte[] encode() throws IOException {
		DerOutputStream dos = new DerOutputStream();
		encode(dos);
		return dos.toByteArray();
	}
}
