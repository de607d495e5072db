// Stand-in for IBM's com.ibm.security.x509.KeyIdentifier (IBM JCE, not available here):
// the JDK's sun.security.x509.KeyIdentifier, also made from IBM's DerValue (an OCTET STRING).
package com.ibm.security.x509;

import com.ibm.security.util.DerValue;

import java.io.IOException;

public class KeyIdentifier extends sun.security.x509.KeyIdentifier {

	public KeyIdentifier(byte[] octetString) {
		super(octetString);
	}

	public KeyIdentifier(DerValue val) throws IOException {
		super(val.toJdk());
	}
}
