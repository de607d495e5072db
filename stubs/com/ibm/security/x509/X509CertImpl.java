// Stand-in for IBM's com.ibm.security.x509.X509CertImpl (IBM JCE, not available here):
// the JDK's sun.security.x509.X509CertImpl under IBM's name; sign(key, algorithm) signs the info.
package com.ibm.security.x509;

/**
 * An X.509 certificate built from an X509CertInfo.
 */
public class X509CertImpl extends sun.security.x509.X509CertImpl {

	private static final long serialVersionUID = 1L;

	public X509CertImpl(X509CertInfo info) {
		super(info);
	}
}
