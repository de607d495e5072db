package com.ibm.security.pkcs7;

import com.ibm.misc.CharacterEncoder;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The identifier is write-once. It is filled either by decode or by a single setIdentifier call on
 * an instance made with the no-argument constructor.
 */
public final class SubjectKeyIdentifier extends PKCSDerObject implements Cloneable, EntityIdentifier {

	private byte identifier[];

	/**
	 * SubjectKeyIdentifier::toString
	 * 
	 * Return basic information describing subject key identifier as a string.
	 */
	public String toString() {
		String s = "PKCS7 SubjectKeyIdentifier:\r\n";
		CharacterEncoder ce = new HexDumpEncoder();

		if (this.identifier != null) {
			s += ce.encodeBuffer(this.identifier) + "\r\n";
		}
		else {
			s += "null";
		}

		return s;
	}

	/**
	 * SubjectKeyIdentifier::setIdentifier
	 * 
	 * Saves a deep copy of identifier for future retrieval.
	 * @param identifier byte array.
	 * @exception PKCSException if identifier has already been set
	 * @exception IllegalArgumentException if identifier not specified.
	 */
	public synchronized void setIdentifier(byte identifier[]) throws PKCSException {

		// A second call always throws, even with the same bytes. This check runs before the
		// argument is validated.
		if (this.identifier != null) {
			throw new PKCSException("Identifier byte array already set.");
		}

		if (identifier == null || identifier.length == 0) {
			throw new IllegalArgumentException("Identifier byte array not specified.");
		}

		// This is a private copy, so later changes to the caller's array do not affect this
		// object.
		this.identifier = new byte[identifier.length];
		System.arraycopy(identifier, 0, this.identifier, 0, identifier.length);
	}

	/**
	 * SubjectKeyIdentifier::getIdentifier
	 * 
	 * Returns copy of key identifier octet string.
	 * If identifier not yet set, returns null.
	 */
	public byte[] getIdentifier() {

		byte x[] = null;

		// Callers get null rather than an empty array. A caller cannot alter the stored bytes
		// through the returned copy.
		if (this.identifier == null || this.identifier.length == 0) {
			return null;
		}

		x = new byte[this.identifier.length];
		System.arraycopy(this.identifier, 0, x, 0, this.identifier.length);

		return x;
	}

	/**
	 * SubjectKeyIdentifier::clone
	 * 
	 * Returns SubjectKeyIdentifier clone.
	 */
	public Object clone() {

		DerOutputStream dos = null;
		SubjectKeyIdentifier ski = null;

		try {
			dos = new DerOutputStream();
			this.encode(dos);
			// This is an encode and parse round trip. An unset identifier makes encode throw, so
			// clone returns null.
			ski = new SubjectKeyIdentifier(dos.toByteArray());
		}
		catch (Exception e) {
			ski = null;
		}

		return ski;
	}

	/**
	 * SubjectKeyIdentifier::equals
	 * 
	 * Compares contents of subject key identifiers.
	 * @param skid java.lang.Object instance
	 * @return true if equals, otherwise false.
	 */
	public boolean equals(Object skid) {

		byte tmpIdentifier[] = null;

		if (!(skid instanceof SubjectKeyIdentifier)) {
			return false;
		}

		tmpIdentifier = ((SubjectKeyIdentifier)skid).getIdentifier();

		// Both identifiers must be set. getIdentifier returns null for an unset one, and the
		// length access then throws NullPointerException.
		if (this.identifier.length != tmpIdentifier.length) {
			return false;
		}

		for (int i = 0; i < tmpIdentifier.length; i++) {
			if (this.identifier[i] != tmpIdentifier[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * SubjectKeyIdentifier::encode
	 * 
	 * Encodes subject key identifier data to specified stream.
	 * @param os OutputStream
	 * @exception IOException if an error occurs encoding object or identifier not set.
	 */
	public void encode(OutputStream os) throws IOException {

		DerOutputStream dos = null;

		if (this.identifier == null) {
			throw new IOException("SubjectKeyIdentifier not specified.");
		}

		// Null has already been rejected above, so only a zero-length identifier reaches the else
		// branch.
		if (this.identifier != null && this.identifier.length > 0) {
			dos = new DerOutputStream();
			dos.putOctetString(identifier);
			os.write(dos.toByteArray());
		}
		else {
			throw new IOException("error encoding identifier");
		}
	}

	/**
	 * SubjectKeyIdentifier::decode
	 * 
	 * Decode from specified Der value and initialize object.
	 * @param DerValue representing ASN.1 encoded subject key identifier.
	 * @exception IOException if an error occurs decoding object.
	 */
	protected void decode(DerValue dval) throws IOException {

		// An OCTET STRING with empty content leaves the identifier null, so a later encode or
		// toString reports it as unset.
		if (dval.getData().available() != 0) {
			this.identifier = dval.getOctetString();
		}
	}

	/**
	 * SubjectKeyIdentifier::SubjectKeyIdentifier
	 * 
	 * Creates object from DER encoded subject key identifier.
	 */
	public SubjectKeyIdentifier(byte der[]) throws IOException {
		super(der);
	}

	/**
	 * SubjectKeyIdentifier::SubjectKeyIdentifier
	 * 
	 * Initializes object from base64 String representation of
	 * DER encoded SubjectKeyIdentifier.
	 * @param skid base64 represntation of subject key identifer.
	 * @param isBase64 true when skid is encoded as base64, otherwise false.
	 */
	public SubjectKeyIdentifier(String skid, boolean isBase64) throws IOException {
		super(skid, isBase64);
	}

	/**
	 * SubjectKeyIdentifier::SubjectKeyIdentifier
	 * 
	 * Create new SubjectKeyIdentifier instance.
	 */
	public SubjectKeyIdentifier() {
	}
}
