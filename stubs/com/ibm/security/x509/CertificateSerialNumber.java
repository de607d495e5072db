// Stand-in for IBM's com.ibm.security.x509.CertificateSerialNumber (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateSerialNumber under IBM's name.
package com.ibm.security.x509;

import java.math.BigInteger;

public class CertificateSerialNumber extends sun.security.x509.CertificateSerialNumber {

	public CertificateSerialNumber(int serial) {
		super(serial);
	}

	public CertificateSerialNumber(BigInteger serial) {
		super(serial);
	}
}
