// Stand-in for IBM's com.ibm.security.x509.AlgorithmId (IBM JCE, not available here):
// an AlgorithmIdentifier (OID and DER encoded parameters), backed by the JDK's
// sun.security.x509.AlgorithmId, which also knows the names; the PKCS#5 MD2 PBE OIDs
// that the JDK has no names for are named here.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmId {

	// PKCS#5 v1.5 PBE algorithms the JDK doesn't name: name, OID
	private static final String[][] PBE_NAMES = {
		{ "PBEWithMD2AndDES", "1.2.840.113549.1.5.1" },
		{ "PBEWithMD2AndRC2", "1.2.840.113549.1.5.4" } };

	private final ObjectIdentifier oid;
	private final byte[] params;

	/**
	 * Creates an algorithm identifier without parameters.
	 */
	public AlgorithmId(ObjectIdentifier oid) {
		this(oid, null);
	}

	/**
	 * Creates an algorithm identifier with parameters.
	 * @param params the DER encoding of the parameters, or null for none
	 */
	public AlgorithmId(ObjectIdentifier oid, byte[] params) {
		this.oid = oid;
		this.params = (params == null) ? null : (byte[])params.clone();
	}

	public ObjectIdentifier getOID() {
		return oid;
	}

	/**
	 * Returns the DER encoding of the parameters, or null if there are none.
	 */
	public byte[] getParameters() throws IOException {
		return (params == null) ? null : (byte[])params.clone();
	}

	/**
	 * Returns the algorithm's standard name (e.g. "SHA1withRSA", "PBEWithSHA1AndDES"),
	 * or the dotted OID if it has none.
	 */
	public String getName() {
		String dotted = oid.toString();
		for (int i = 0; i < PBE_NAMES.length; i++) {
			if (PBE_NAMES[i][1].equals(dotted)) {
				return PBE_NAMES[i][0];
			}
		}
		return new sun.security.x509.AlgorithmId(oid.toJdk()).getName();
	}

	/**
	 * Returns the algorithm identifier of a standard algorithm name.
	 * @exception NoSuchAlgorithmException if the name is not known.
	 */
	public static AlgorithmId get(String name) throws NoSuchAlgorithmException {
		for (int i = 0; i < PBE_NAMES.length; i++) {
			if (PBE_NAMES[i][0].equalsIgnoreCase(name)) {
				try {
					return new AlgorithmId(new ObjectIdentifier(PBE_NAMES[i][1]));
				} catch (IOException e) {
					throw new NoSuchAlgorithmException(e.getMessage());
				}
			}
		}
		return fromJdk(sun.security.x509.AlgorithmId.get(name));
	}

	/**
	 * Reads an AlgorithmIdentifier.
	 */
	public static AlgorithmId parse(DerValue val) throws IOException {
		return fromJdk(sun.security.x509.AlgorithmId.parse(val.toJdk()));
	}

	/**
	 * Wraps the JDK's algorithm identifier.
	 */
	public static AlgorithmId fromJdk(sun.security.x509.AlgorithmId id) {
		return new AlgorithmId(new ObjectIdentifier(id.getOID()), id.getEncodedParams());
	}

	/**
	 * Returns the JDK's algorithm identifier of the same OID and parameters.
	 */
	public sun.security.x509.AlgorithmId toJdk() throws IOException {
		return new sun.security.x509.AlgorithmId(oid.toJdk(),
			(params == null) ? null : new sun.security.util.DerValue(params));
	}

	/**
	 * Writes the AlgorithmIdentifier SEQUENCE.
	 */
	public void encode(DerOutputStream out) throws IOException {
		toJdk().encode(out);
	}

	public boolean equals(Object o) {
		return (o instanceof AlgorithmId) && oid.equals(((AlgorithmId)o).oid)
			&& Arrays.equals(params, ((AlgorithmId)o).params);
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return getName();
	}
}
