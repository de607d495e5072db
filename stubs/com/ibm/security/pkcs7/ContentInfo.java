// Stand-in for IBM's com.ibm.security.pkcs7.ContentInfo (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #7 ContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL }.
 * The content is Data, SignedData, EnvelopedData or EncryptedData.
 */
public class ContentInfo extends PKCSDerObject {

	private ObjectIdentifier contentType;
	private PKCSDerObject content;

	public ContentInfo(byte[] der) throws IOException {
		super(der);
	}

	public ContentInfo(ObjectIdentifier contentType, PKCSDerObject content) {
		this.contentType = contentType;
		this.content = content;
	}

	public ObjectIdentifier getContentType() {
		return contentType;
	}

	/**
	 * Returns the content, or null if there is none.
	 */
	public PKCSDerObject getContent() {
		return content;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.putOID(contentType);
		if (content != null) {
			seq.write((byte)0xA0, content.encode());
		}
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("ContentInfo parsing error, not a SEQUENCE.");
		}
		contentType = dval.getData().getOID();
		if (dval.getData().available() == 0) {
			return;
		}
		byte[] der = dval.getData().getDerValue().getData().getDerValue().toByteArray();
		if (contentType.equals(PKCSOID.DATA_OID)) {
			content = new Data(der);
		}
		else if (contentType.equals(PKCSOID.SIGNED_DATA_OID)) {
			content = new SignedData(der);
		}
		else if (contentType.equals(PKCSOID.ENVELOPED_DATA_OID)) {
			content = new EnvelopedData(der);
		}
		else if (contentType.equals(PKCSOID.ENCRYPTED_DATA_OID)) {
			content = new EncryptedData(der);
		}
		else {
			// This stub parses only Data, SignedData, EnvelopedData and EncryptedData and throws
			// IOException for any other content type, such as DigestedData, while IBM's toolkit
			// provides classes for further PKCS #7 content types.
			throw new IOException("Unsupported content type " + contentType);
		}
	}

	public String toString() {
		return "PKCS7 ContentInfo:\r\n\tcontent type: " + contentType + "\r\n\tcontent: " + content;
	}
}
