// Stand-in for IBM's com.ibm.security.x509.CertificateX509Key (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateX509Key under IBM's name.
package com.ibm.security.x509;

import java.security.PublicKey;

public class CertificateX509Key extends sun.security.x509.CertificateX509Key {

	public CertificateX509Key(PublicKey key) {
		super(key);
	}
}
