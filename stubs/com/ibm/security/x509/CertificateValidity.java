// Stand-in for IBM's com.ibm.security.x509.CertificateValidity (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateValidity under IBM's name.
package com.ibm.security.x509;

import java.util.Date;

public class CertificateValidity extends sun.security.x509.CertificateValidity {

	public CertificateValidity(Date notBefore, Date notAfter) {
		super(notBefore, notAfter);
	}
}
