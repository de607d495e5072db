// Stand-in for IBM's com.ibm.security.x509.CertificateSubjectName (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateSubjectName under IBM's name.
package com.ibm.security.x509;

public class CertificateSubjectName extends sun.security.x509.CertificateSubjectName {

	public CertificateSubjectName(X500Name name) {
		super(name);
	}
}
