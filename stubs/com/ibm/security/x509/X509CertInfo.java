// Stand-in for IBM's com.ibm.security.x509.X509CertInfo (IBM JCE, not available here):
// the JDK's sun.security.x509.X509CertInfo, which on JDK 17 wants the subject and issuer
// as X500Name, so the CertificateSubjectName/CertificateIssuerName wrappers callers give
// are unwrapped here.
package com.ibm.security.x509;

import java.io.IOException;
import java.security.cert.CertificateException;

/**
 * The to-be-signed part of an X.509 certificate, filled with set(name, value).
 */
public class X509CertInfo extends sun.security.x509.X509CertInfo {

	public X509CertInfo() {
	}

	public void set(String name, Object val) throws CertificateException, IOException {
		if (val instanceof sun.security.x509.CertificateSubjectName) {
			val = ((sun.security.x509.CertificateSubjectName)val).get(sun.security.x509.CertificateSubjectName.DN_NAME);
		} else if (val instanceof sun.security.x509.CertificateIssuerName) {
			val = ((sun.security.x509.CertificateIssuerName)val).get(sun.security.x509.CertificateIssuerName.DN_NAME);
		}
		super.set(name, val);
	}
}
