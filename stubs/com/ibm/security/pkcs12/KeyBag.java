// Stand-in for IBM's com.ibm.security.pkcs12.KeyBag (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #12 KeyBag: a PrivateKeyInfo.
 */
public class KeyBag extends PKCSDerObject {

	private PrivateKeyInfo value;

	public KeyBag(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns the PrivateKeyInfo.
	 */
	public Object getValue() {
		return value;
	}

	public void encode(OutputStream os) throws IOException {
		value.encode(os);
	}

	protected void decode(DerValue dval) throws IOException {
		value = new PrivateKeyInfo(dval.toByteArray());
	}
}
