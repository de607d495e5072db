// Stand-in for IBM's com.ibm.security.pkcs12.ShroudedKeyBag (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcs8.EncryptedPrivateKeyInfo;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #12 PKCS8ShroudedKeyBag: an EncryptedPrivateKeyInfo.
 */
public class ShroudedKeyBag extends PKCSDerObject {

	private EncryptedPrivateKeyInfo value;

	public ShroudedKeyBag(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns the EncryptedPrivateKeyInfo.
	 */
	public Object getValue() {
		return value.clone();
	}

	public void encode(OutputStream os) throws IOException {
		value.encode(os);
	}

	protected void decode(DerValue dval) throws IOException {
		value = new EncryptedPrivateKeyInfo(dval.toByteArray());
	}
}
