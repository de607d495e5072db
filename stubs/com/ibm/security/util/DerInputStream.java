// Stand-in for IBM's com.ibm.security.util.DerInputStream (IBM JCE, not available here),
// backed by the JDK's sun.security.util.DerInputStream.
package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Reads DER encoded values one after another from a buffer.
 */
public class DerInputStream {

	private final sun.security.util.DerInputStream in;

	/**
	 * Reads from the DER encoded bytes given.
	 */
	public DerInputStream(byte[] data) throws IOException {
		this(new sun.security.util.DerInputStream(data));
	}

	/**
	 * Wraps the JDK's DER input stream.
	 */
	public DerInputStream(sun.security.util.DerInputStream in) {
		this.in = in;
	}

	/**
	 * Returns the JDK's DER input stream.
	 */
	public sun.security.util.DerInputStream toJdk() {
		return in;
	}

	public DerValue getDerValue() throws IOException {
		return new DerValue(in.getDerValue());
	}

	/**
	 * Reads an INTEGER.
	 */
	public BigInteger getInteger() throws IOException {
		return in.getBigInteger();
	}

	public byte[] getOctetString() throws IOException {
		return in.getOctetString();
	}

	public ObjectIdentifier getOID() throws IOException {
		return new ObjectIdentifier(in.getOID());
	}

	/**
	 * Reads a SEQUENCE and returns its elements.
	 */
	public DerValue[] getSequence(int startLen) throws IOException {
		return wrap(in.getSequence(startLen));
	}

	/**
	 * Reads a SET and returns its elements.
	 */
	public DerValue[] getSet(int startLen) throws IOException {
		return wrap(in.getSet(startLen));
	}

	private static DerValue[] wrap(sun.security.util.DerValue[] values) {
		DerValue[] result = new DerValue[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = new DerValue(values[i]);
		}
		return result;
	}

	/**
	 * Returns the next byte without reading it.
	 */
	public int peekByte() throws IOException {
		return in.peekByte();
	}

	/**
	 * Returns the number of bytes not read yet.
	 */
	public int available() {
		return in.available();
	}

	/**
	 * Returns the bytes not read yet.
	 */
	public byte[] toByteArray() {
		return in.toByteArray();
	}
}
