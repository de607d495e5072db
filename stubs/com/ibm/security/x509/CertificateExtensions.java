// Stand-in for IBM's com.ibm.security.x509.CertificateExtensions (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateExtensions under IBM's name.
package com.ibm.security.x509;

public class CertificateExtensions extends sun.security.x509.CertificateExtensions {

	public CertificateExtensions() {
	}
}
