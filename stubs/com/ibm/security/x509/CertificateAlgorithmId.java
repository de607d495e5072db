// Stand-in for IBM's com.ibm.security.x509.CertificateAlgorithmId (IBM JCE, not available here):
// the JDK's sun.security.x509.CertificateAlgorithmId, made from IBM's AlgorithmId.
package com.ibm.security.x509;

import java.io.IOException;

public class CertificateAlgorithmId extends sun.security.x509.CertificateAlgorithmId {

	public CertificateAlgorithmId(AlgorithmId algId) throws IOException {
		super(algId.toJdk());
	}
}
