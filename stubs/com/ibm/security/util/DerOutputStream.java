// Stand-in for IBM's com.ibm.security.util.DerOutputStream (IBM JCE, not available here),
// backed by the JDK's sun.security.util.DerOutputStream (so it can be handed to the JDK's encoders too).
package com.ibm.security.util;

import java.io.IOException;

/**
 * Collects DER encoded values; write(tag, stream) wraps what another stream holds.
 */
public class DerOutputStream extends sun.security.util.DerOutputStream {

	public DerOutputStream() {
	}

	public void putOID(ObjectIdentifier oid) throws IOException {
		putOID(oid.toJdk());
	}
}
