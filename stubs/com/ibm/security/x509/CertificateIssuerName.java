// Stand-in for IBM's com.ibm.security.x509.CertificateIssuerName (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateIssuerName under IBM's name.
package com.ibm.security.x509;

public class CertificateIssuerName extends sun.security.x509.CertificateIssuerName {

	public CertificateIssuerName(X500Name name) {
		super(name);
	}
}
