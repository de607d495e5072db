// Stand-in for IBM's com.ibm.security.x509.GeneralNames (IBM JCE, not available here):
// the JDK's sun.security.x509.GeneralNames, to which an X500Name can be added directly.
package com.ibm.security.x509;

public class GeneralNames extends sun.security.x509.GeneralNames {

	public GeneralNames() {
	}

	/**
	 * Adds a directoryName.
	 */
	public GeneralNames add(X500Name name) {
		add(new sun.security.x509.GeneralName(name));
		return this;
	}
}
