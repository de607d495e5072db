// Stand-in for IBM's com.ibm.security.util.ObjectIdentifier (IBM JCE, not available here),
// backed by the JDK's sun.security.util.ObjectIdentifier.
package com.ibm.security.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * An ASN.1 OBJECT IDENTIFIER.  toString() gives the dotted form, e.g. "1.2.840.113549.1.7.1".
 */
public final class ObjectIdentifier implements Serializable {

	private final sun.security.util.ObjectIdentifier oid;

	/**
	 * Creates an object identifier from its dotted form.
	 * @exception IOException if the string is not a valid object identifier.
	 */
	public ObjectIdentifier(String dotted) throws IOException {
		this.oid = sun.security.util.ObjectIdentifier.of(dotted);
	}

	/**
	 * Wraps the JDK's object identifier.
	 */
	public ObjectIdentifier(sun.security.util.ObjectIdentifier oid) {
		this.oid = oid;
	}

	/**
	 * Returns the JDK's object identifier.
	 */
	public sun.security.util.ObjectIdentifier toJdk() {
		return oid;
	}

	public boolean equals(Object o) {
		return (o instanceof ObjectIdentifier) && oid.equals(((ObjectIdentifier)o).oid);
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return oid.toString();
	}
}
