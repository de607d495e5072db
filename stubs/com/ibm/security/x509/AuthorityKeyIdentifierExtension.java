// Stand-in for IBM's com.ibm.security.x509.AuthorityKeyIdentifierExtension (IBM JCE, not available here):
// the JDK's sun.security.x509.AuthorityKeyIdentifierExtension under IBM's name.
package com.ibm.security.x509;

import java.io.IOException;

public class AuthorityKeyIdentifierExtension extends sun.security.x509.AuthorityKeyIdentifierExtension {

	public AuthorityKeyIdentifierExtension(KeyIdentifier keyId, GeneralNames names, SerialNumber serial)
			throws IOException {
		super(keyId, names, serial);
	}
}
