// Stand-in for IBM's com.ibm.security.pkcs7.EncryptedData (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * PKCS #7 EncryptedData: SEQUENCE { version INTEGER, encryptedContentInfo EncryptedContentInfo }.
 */
public class EncryptedData extends PKCSDerObject {

	private BigInteger version;
	private EncryptedContentInfo encryptedContent;

	public EncryptedData(byte[] der) throws IOException {
		super(der);
	}

	public EncryptedContentInfo getEncryptedContent() {
		return encryptedContent;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.putInteger(version);
		encryptedContent.encode(seq);
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("EncryptedData parsing error, not a SEQUENCE.");
		}
		version = dval.getData().getInteger();
		encryptedContent = new EncryptedContentInfo(dval.getData().getDerValue().toByteArray());
	}
}
