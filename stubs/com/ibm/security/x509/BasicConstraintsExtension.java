// Stand-in for IBM's com.ibm.security.x509.BasicConstraintsExtension (IBM JCE, not available here):
// the JDK's sun.security.x509.BasicConstraintsExtension under IBM's name.
package com.ibm.security.x509;

import java.io.IOException;

public class BasicConstraintsExtension extends sun.security.x509.BasicConstraintsExtension {

	public BasicConstraintsExtension(boolean ca, int pathLen) throws IOException {
		super(ca, pathLen);
	}
}
