// Stand-in for IBM's com.ibm.security.pkcs7.IssuerAndSerialNumber (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs7;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * PKCS #7 IssuerAndSerialNumber: SEQUENCE { issuer Name, serialNumber INTEGER }.
 */
public class IssuerAndSerialNumber extends PKCSDerObject implements Cloneable, EntityIdentifier {

	private X500Principal issuer;
	private BigInteger serialNumber;

	public IssuerAndSerialNumber(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Takes the issuer and serial number of the certificate.
	 */
	public IssuerAndSerialNumber(X509Certificate cert) {
		this.issuer = cert.getIssuerX500Principal();
		this.serialNumber = cert.getSerialNumber();
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.write(issuer.getEncoded());
		seq.putInteger(serialNumber);
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("IssuerAndSerialNumber parsing error, not a SEQUENCE.");
		}
		try {
			issuer = new X500Principal(dval.getData().getDerValue().toByteArray());
		}
		catch (IllegalArgumentException e) {
			throw new IOException("IssuerAndSerialNumber parsing error, bad issuer name.");
		}
		serialNumber = dval.getData().getInteger();
	}

	public Object clone() {
		IssuerAndSerialNumber isn = null;
		try {
			isn = new IssuerAndSerialNumber(encode());
		}
		catch (IOException e) {
			isn = null;
		}
		return isn;
	}

	public String toString() {
		return "\r\n\tissuer: " + issuer + "\r\n\tserial number: " + serialNumber.toString(16) + "\r\n";
	}
}
