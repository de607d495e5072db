// Stand-in for IBM's com.ibm.security.x509.KeyUsageExtension (IBM JCE, not available here):
// the JDK's sun.security.x509.KeyUsageExtension under IBM's name (bits set with set("digital_signature", Boolean) etc.).
package com.ibm.security.x509;

public class KeyUsageExtension extends sun.security.x509.KeyUsageExtension {

	public KeyUsageExtension() {
	}
}
