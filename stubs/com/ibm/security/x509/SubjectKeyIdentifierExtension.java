// Stand-in for IBM's com.ibm.security.x509.SubjectKeyIdentifierExtension (IBM JCE, not available here):
// the JDK's sun.security.x509.SubjectKeyIdentifierExtension under IBM's name.
package com.ibm.security.x509;

import java.io.IOException;

public class SubjectKeyIdentifierExtension extends sun.security.x509.SubjectKeyIdentifierExtension {

	public SubjectKeyIdentifierExtension(byte[] keyId) throws IOException {
		super(keyId);
	}
}
