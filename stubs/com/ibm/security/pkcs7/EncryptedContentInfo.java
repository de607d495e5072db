// Stand-in for IBM's com.ibm.security.pkcs7.EncryptedContentInfo (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PKCS #7 EncryptedContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER,
 * contentEncryptionAlgorithm AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }.
 */
public class EncryptedContentInfo extends PKCSDerObject {

	private ObjectIdentifier contentType;
	private AlgorithmId contentEncryptionAlgorithm;
	private byte[] encryptedContent;

	public EncryptedContentInfo(byte[] der) throws IOException {
		super(der);
	}

	public AlgorithmId getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

	/**
	 * Returns the encrypted content, or null if there is none.
	 */
	public byte[] getEncryptedContent() {
		return (encryptedContent == null) ? null : (byte[])encryptedContent.clone();
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.putOID(contentType);
		contentEncryptionAlgorithm.encode(seq);
		if (encryptedContent != null) {
			seq.write((byte)0x80, encryptedContent);
		}
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("EncryptedContentInfo parsing error, not a SEQUENCE.");
		}
		contentType = dval.getData().getOID();
		contentEncryptionAlgorithm = AlgorithmId.parse(dval.getData().getDerValue());
		if (dval.getData().available() != 0) {
			// [0] IMPLICIT OCTET STRING, primitive or (BER) constructed
			DerValue v = dval.getData().getDerValue();
			v.toJdk().resetTag((v.getTag() & 0x20) != 0 ? (byte)0x24 : DerValue.tag_OctetString);
			encryptedContent = v.getOctetString();
		}
	}
}
