// Stand-in for IBM's com.ibm.security.pkcs12.CertBag (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * PKCS #12 CertBag: SEQUENCE { certId OBJECT IDENTIFIER, certValue [0] EXPLICIT OCTET STRING }.
 * Only X.509 certificates are read.
 */
public class CertBag extends PKCSDerObject {

	private byte[] certBytes;
	private Certificate value;

	public CertBag(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * Returns the certificate.
	 */
	public Object getValue() {
		return value;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream value = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.putOID(PKCSOID.X509CERTBAG_OID);
		value.putOctetString(certBytes);
		seq.write((byte)0xA0, value);
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("CertBag parsing error, not a SEQUENCE.");
		}
		ObjectIdentifier certId = dval.getData().getOID();
		if (!certId.equals(PKCSOID.X509CERTBAG_OID)) {
			throw new IOException("Unsupported certificate type " + certId);
		}
		certBytes = dval.getData().getDerValue().getData().getOctetString();
		try {
			value = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certBytes));
		}
		catch (CertificateException e) {
			throw new IOException("CertBag holds no valid certificate: " + e.getMessage());
		}
	}
}
