// Stand-in for IBM's com.ibm.security.pkcs10.CertificationRequestInfo (IBM JCE, not available here):
// the PKCS #10 CertificationRequestInfo, encoded with the JDK's DER classes.
package com.ibm.security.pkcs10;

import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.X500Name;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * CertificationRequestInfo ::= SEQUENCE { version INTEGER (0), subject Name,
 * subjectPKInfo SubjectPublicKeyInfo, attributes [0] IMPLICIT SET OF Attribute }
 */
public class CertificationRequestInfo {

	private X500Name subject;
	private PublicKey key;
	private PKCSAttributes attributes;

	public CertificationRequestInfo(X500Name subject, PublicKey key, PKCSAttributes attributes) {
		this.subject = subject;
		this.key = key;
		this.attributes = attributes;
	}

	/**
	 * Reads a DER encoded CertificationRequestInfo.
	 */
	public CertificationRequestInfo(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("CertificationRequestInfo parsing error");
		}
		BigInteger version = dval.getData().getInteger();
		if (version.signum() != 0) {
			throw new IOException("Unsupported PKCS #10 version " + version);
		}
		subject = new X500Name(dval.getData().getDerValue().toByteArray());
		key = sun.security.x509.X509Key.parse(dval.getData().getDerValue().toJdk());
		attributes = (dval.getData().available() == 0) ? new PKCSAttributes()
			: new PKCSAttributes(dval.getData().getDerValue().toByteArray());
	}

	public X500Name getSubjectName() {
		return subject;
	}

	public PublicKey getSubjectPublicKeyInfo() {
		return key;
	}

	/**
	 * Writes the CertificationRequestInfo SEQUENCE.
	 */
	public void encode(DerOutputStream out) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		seq.putInteger(BigInteger.ZERO);
		subject.encode(seq);
		seq.write(key.getEncoded());
		byte[] attrs = attributes.encode();
		attrs[0] = (byte)0xA0; // SET OF -> [0] IMPLICIT
		seq.write(attrs);
		out.write(DerValue.tag_Sequence, seq);
	}

	/**
	 * Returns the DER encoding, the bytes the request signature covers.
	 */
	public byte[] toByteArray() throws IOException {
		DerOutputStream out = new DerOutputStream();
		encode(out);
		return out.toByteArray();
	}
}
