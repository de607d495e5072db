// Stand-in for IBM's com.ibm.security.pkcs7.DigestInfo (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

/**
 * PKCS #7 DigestInfo: SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }.
 */
public class DigestInfo extends PKCSDerObject {

	private AlgorithmId digestAlgorithm;
	private byte[] digest;

	public DigestInfo(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Creates a DigestInfo for a digest made with the named algorithm.
	 * @param algorithm digest algorithm name, e.g. "SHA1"
	 * @param params DER encoded algorithm parameters, or null
	 * @param digest the digest value
	 * @exception NoSuchAlgorithmException if the algorithm name is unknown.
	 */
	public DigestInfo(String algorithm, byte[] params, byte[] digest) throws NoSuchAlgorithmException, IOException {
		this.digestAlgorithm = AlgorithmId.get(algorithm);
		if (params != null) {
			this.digestAlgorithm = new AlgorithmId(digestAlgorithm.getOID(), params);
		}
		this.digest = (byte[])digest.clone();
	}

	public AlgorithmId getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public byte[] getDigest() {
		return (byte[])digest.clone();
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		digestAlgorithm.encode(seq);
		seq.putOctetString(digest);
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("DigestInfo parsing error, not a SEQUENCE.");
		}
		digestAlgorithm = AlgorithmId.parse(dval.getData().getDerValue());
		digest = dval.getData().getOctetString();
	}

	public String toString() {
		return "PKCS7 DigestInfo:\r\n\talgorithm: " + digestAlgorithm + "\r\n\tdigest: "
			+ new com.ibm.misc.HexDumpEncoder().encode(digest);
	}
}
