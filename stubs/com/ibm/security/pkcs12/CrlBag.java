// Stand-in for IBM's com.ibm.security.pkcs12.CrlBag (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;

/**
 * PKCS #12 CRLBag: SEQUENCE { crlId OBJECT IDENTIFIER, crlValue [0] EXPLICIT OCTET STRING }.
 * Only X.509 CRLs are read.
 */
public class CrlBag extends PKCSDerObject {

	private byte[] crlBytes;
	private CRL value;

	/**
	 * Initializes the bag from the DER encoded value of a SafeBag of the given type.
	 */
	public CrlBag(ObjectIdentifier bagType, byte[] der) throws IOException {
		decode(der);
	}

	/**
	 * Returns the CRL.
	 */
	public Object getValue() {
		return value;
	}

	public void encode(OutputStream os) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		DerOutputStream value = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();
		seq.putOID(PKCSOID.X509CRLBAG_OID);
		value.putOctetString(crlBytes);
		seq.write((byte)0xA0, value);
		dos.write(DerValue.tag_Sequence, seq);
		os.write(dos.toByteArray());
	}

	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("CrlBag parsing error, not a SEQUENCE.");
		}
		ObjectIdentifier crlId = dval.getData().getOID();
		if (!crlId.equals(PKCSOID.X509CRLBAG_OID)) {
			throw new IOException("Unsupported CRL type " + crlId);
		}
		crlBytes = dval.getData().getDerValue().getData().getOctetString();
		try {
			value = CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crlBytes));
		}
		catch (GeneralSecurityException e) {
			throw new IOException("CrlBag holds no valid CRL: " + e.getMessage());
		}
	}
}
