// Stand-in for IBM's com.ibm.security.x509.SerialNumber (IBM JCE, not available here):
// the JDK's sun.security.x509.SerialNumber under IBM's name.
package com.ibm.security.x509;

import java.math.BigInteger;

public class SerialNumber extends sun.security.x509.SerialNumber {

	public SerialNumber(int serial) {
		super(serial);
	}

	public SerialNumber(BigInteger serial) {
		super(serial);
	}
}
