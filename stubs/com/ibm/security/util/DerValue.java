// Stand-in for IBM's com.ibm.security.util.DerValue (IBM JCE, not available here),
// backed by the JDK's sun.security.util.DerValue.
package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;

/**
 * One DER encoded ASN.1 value: a tag and its contents.
 * getData() returns the same stream each time, so successive reads walk the contents.
 */
public class DerValue {

	public static final byte tag_OctetString = sun.security.util.DerValue.tag_OctetString;
	public static final byte tag_Sequence = sun.security.util.DerValue.tag_Sequence;
	public static final byte tag_Set = sun.security.util.DerValue.tag_Set;

	private final sun.security.util.DerValue value;
	private final DerInputStream data;

	/**
	 * Parses one DER encoded value.
	 * @exception IOException if the encoding is not valid DER.
	 */
	public DerValue(byte[] encoding) throws IOException {
		this(new sun.security.util.DerValue(encoding));
	}

	/**
	 * Wraps the JDK's DER value.
	 */
	public DerValue(sun.security.util.DerValue value) {
		this.value = value;
		this.data = new DerInputStream(value.getData());
	}

	/**
	 * Returns the JDK's DER value.
	 */
	public sun.security.util.DerValue toJdk() {
		return value;
	}

	public byte getTag() {
		return value.getTag();
	}

	/**
	 * Returns the stream over this value's contents.
	 */
	public DerInputStream getData() {
		return data;
	}

	/**
	 * Sets the tag, e.g. to read an IMPLICIT [0] value as its universal type.
	 */
	public void resetTag(byte tag) {
		value.resetTag(tag);
	}

	public byte[] getOctetString() throws IOException {
		return value.getOctetString();
	}

	/**
	 * Returns the INTEGER value.
	 */
	public BigInteger getInteger() throws IOException {
		return value.getBigInteger();
	}

	public String getAsString() throws IOException {
		return value.getAsString();
	}

	/**
	 * Returns the DER encoding of this value.
	 */
	public byte[] toByteArray() throws IOException {
		return value.toByteArray();
	}

	public void encode(DerOutputStream out) throws IOException {
		value.encode(out);
	}

	public boolean equals(Object o) {
		return (o instanceof DerValue) && value.equals(((DerValue)o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value.toString();
	}
}
