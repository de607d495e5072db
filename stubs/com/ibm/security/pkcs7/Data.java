// Stand-in for IBM's com.ibm.security.pkcs7.Data (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #7 Data content: an OCTET STRING.
 */
public class Data extends PKCSDerObject {

	private byte[] data;

	/**
	 * Initializes the object from its DER encoding (an OCTET STRING).
	 */
	public Data(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns a copy of the content octets.
	 */
	public byte[] getData() {
		return (byte[])data.clone();
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream dos = new DerOutputStream();
		dos.putOctetString(data);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		data = dval.getOctetString();
	}

	public String toString() {
		return "PKCS7 Data: " + data.length + " bytes";
	}
}
