// Stand-in for IBM's com.ibm.security.pkcs8.PrivateKeyInfo (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs8;

import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * PKCS #8 PrivateKeyInfo: SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] IMPLICIT Attributes OPTIONAL }.
 * PrivateKey.getEncoded() gives this encoding.
 */
public class PrivateKeyInfo extends PKCSDerObject {

	private AlgorithmId algorithmId;
	private byte[] keyBytes;
	private PKCSAttributes attributes;

	public PrivateKeyInfo(byte[] der) throws IOException {
		super(der);
	}

	public AlgorithmId getAlgorithmId() {
		return algorithmId;
	}

	public byte[] getKeyBytes() {
		return (byte[])keyBytes.clone();
	}

	/**
	 * Returns the attributes, or null if there are none.
	 */
	public PKCSAttributes getAttributes() {
		return attributes;
	}

	/**
	 * Writes a PrivateKeyInfo made of the given parts.
	 * @param attributes the attributes, or null for none.
	 */
	public static void encode(DerOutputStream out, AlgorithmId algorithmId, byte[] keyBytes,
				  PKCSAttributes attributes) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		seq.putInteger(BigInteger.ZERO);
		algorithmId.encode(seq);
		seq.putOctetString(keyBytes);
		if (attributes != null) {
			byte[] set = attributes.encode();
			set[0] = (byte)0xA0;
			seq.write(set);
		}
		out.write(DerValue.tag_Sequence, seq);
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream dos = new DerOutputStream();
		encode(dos, algorithmId, keyBytes, attributes);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("PrivateKeyInfo parsing error, not a SEQUENCE.");
		}
		dval.getData().getInteger();
		algorithmId = AlgorithmId.parse(dval.getData().getDerValue());
		keyBytes = dval.getData().getOctetString();
		if (dval.getData().available() != 0) {
			attributes = new PKCSAttributes(dval.getData().getDerValue().toByteArray());
		}
	}
}
