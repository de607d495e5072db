// Stand-in for IBM's com.ibm.security.pkcs7.SignedData (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #7 SignedData: SEQUENCE { version, digestAlgorithms SET, contentInfo, [0] certificates,
 * [1] crls, signerInfos SET }.  Only the signed content is read out; the encoding is kept as read.
 */
public class SignedData extends PKCSDerObject {

	private byte[] encoding;
	private ContentInfo contentInfo;

	public SignedData(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns the signed content.
	 */
	public EncapsulatedContentInfo getEncapsulatedContentInfo() {
		return new EncapsulatedContentInfo(contentInfo);
	}

	public void encode(OutputStream os) throws IOException {
		os.write(encoding);
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("SignedData parsing error, not a SEQUENCE.");
		}
		encoding = dval.toByteArray();
		dval.getData().getInteger();
		dval.getData().getDerValue();
		contentInfo = new ContentInfo(dval.getData().getDerValue().toByteArray());
	}
}
