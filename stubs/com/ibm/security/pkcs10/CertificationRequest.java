// Stand-in for IBM's com.ibm.security.pkcs10.CertificationRequest (IBM JCE, not available here):
// a PKCS #10 certificate request, signed and verified with java.security.Signature.
package com.ibm.security.pkcs10;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * CertificationRequest ::= SEQUENCE { certificationRequestInfo CertificationRequestInfo,
 * signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }
 */
public class CertificationRequest extends PKCSDerObject {

	private CertificationRequestInfo info;
	// the DER encoding of info, the bytes the signature covers
	private byte[] infoBytes;
	private AlgorithmId signatureAlgorithm;
	private byte[] signature;

	/**
	 * Signs the request info with the subject's private key.
	 * @param signAlgo the signature algorithm, e.g. "SHA1WITHRSA"
	 */
	public CertificationRequest(CertificationRequestInfo info, PrivateKey key, String signAlgo)
			throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		this.info = info;
		this.infoBytes = info.toByteArray();
		Signature signer = Signature.getInstance(signAlgo);
		signer.initSign(key);
		signer.update(infoBytes);
		this.signature = signer.sign();
		this.signatureAlgorithm = AlgorithmId.get(signer.getAlgorithm());
	}

	/**
	 * Reads a DER encoded request.
	 */
	public CertificationRequest(byte[] der) throws IOException {
		super(der);
	}

	public CertificationRequestInfo getCertRequestInfo() {
		return info;
	}

	public AlgorithmId getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * Checks the request's signature against the public key it carries.
	 * @exception SignatureException if the signature does not match.
	 */
	public void verify() throws IOException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Signature verifier = Signature.getInstance(signatureAlgorithm.getName());
		verifier.initVerify(info.getSubjectPublicKeyInfo());
		verifier.update(infoBytes);
		if (!verifier.verify(signature)) {
			throw new SignatureException("Certification request signature does not verify");
		}
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		seq.write(infoBytes);
		signatureAlgorithm.encode(seq);
		seq.putBitString(signature);
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, seq);
		os.write(out.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("CertificationRequest parsing error");
		}
		DerValue infoVal = dval.getData().getDerValue();
		infoBytes = infoVal.toByteArray();
		info = new CertificationRequestInfo(infoVal);
		signatureAlgorithm = AlgorithmId.parse(dval.getData().getDerValue());
		signature = dval.getData().toJdk().getBitString();
	}
}
