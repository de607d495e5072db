// Stand-in for IBM's com.ibm.security.x509.CertificateVersion (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateVersion under IBM's name (2 means X.509 v3).
package com.ibm.security.x509;

import java.io.IOException;

public class CertificateVersion extends sun.security.x509.CertificateVersion {

	public CertificateVersion(int version) throws IOException {
		super(version);
	}
}
