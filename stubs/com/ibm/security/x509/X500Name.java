// Stand-in for IBM's com.ibm.security.x509.X500Name (IBM JCE, not available here):
// the JDK's sun.security.x509.X500Name under IBM's name.
package com.ibm.security.x509;

import java.io.IOException;

/**
 * An X.500 distinguished name, e.g. "CN=Server, O=Example".
 */
public class X500Name extends sun.security.x509.X500Name {

	public X500Name(String dname) throws IOException {
		super(dname);
	}

	/**
	 * Reads the DER encoding of a Name.
	 */
	public X500Name(byte[] encoding) throws IOException {
		super(encoding);
	}
}
