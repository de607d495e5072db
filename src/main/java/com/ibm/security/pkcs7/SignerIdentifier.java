package com.ibm.security.pkcs7;

import com.ibm.misc.CharacterEncoder;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Holds exactly one of two signer forms: an IssuerAndSerialNumber or a subject key identifier.
 * Every constructor and decode sets one field and clears the other.
 */
public final class SignerIdentifier extends PKCSDerObject implements Cloneable {

	private IssuerAndSerialNumber issuerAndSerialNumber;
	private byte[] subjectKeyIdentifier;
	private final static byte version = 0;

	/**
	 * SignerIdentifier::toString
	 * 
	 * Return basic information describing signer identifier
	 */
	public String toString() {

		String s = "PKCS7 SignerIdentifier:\r\n";
		CharacterEncoder ce = null;

		if (this.issuerAndSerialNumber != null) {
			s += this.issuerAndSerialNumber.toString();
		}
		else {
			ce = new HexDumpEncoder();
			
			if (this.subjectKeyIdentifier != null) {
				s += "\r\n\tSubjectKeyIdentifier: \r\n" + ce.encodeBuffer(this.subjectKeyIdentifier);
			}
			else {
				s += "\r\n\tSubjectKeyIdentifier: null\r\n";
			}
		}
		
		
		return s;
	}
	
	/**
	 * SignerIdentifier::isIssuer
	 * 
	 * Returns true if signer identifier contains IssuerAndSerialNumber
	 * data, else false if contains SubjectKeyIdentifier.
	 */
	public boolean isIssuer() {
		if (this.issuerAndSerialNumber != null) {
			return true;
		}

		return false;
	}

	/**
	 * SignerIdentifier::getSubjectKeyIdentifier
	 * 
	 * Returns new subject key identifier if present otherwise null.
	 */
	public SubjectKeyIdentifier getSubjectKeyIdentifier() {

		SubjectKeyIdentifier ska = null;

		if (this.subjectKeyIdentifier == null) {
			return null;
		}

		try {
			ska = new SubjectKeyIdentifier();
			ska.setIdentifier(this.subjectKeyIdentifier);
		}
		catch (PKCSException e) {
			// Only PKCSException is caught here. An empty identifier makes setIdentifier throw
			// IllegalArgumentException, and that exception propagates to the caller.
			ska = null;
		}

		return ska;
	}

	/**
	 * SignerIdentifier::getIssuer
	 * 
	 * Returns IssuerAndSerialNumber data if present, otherwise null.
	 */
	public IssuerAndSerialNumber getIssuer() {
		if (this.issuerAndSerialNumber == null) {
			return null;
		}

		return (IssuerAndSerialNumber)(this.issuerAndSerialNumber.clone());
	}

	/**
	 * SignerIdentifier::equals
	 * 
	 * Compares contents of signer identifiers.  See PKCSDerObject instance for
	 * encoding rules.
	 */
	public boolean equals(Object si) {

		DerValue d1 = null,
			 d2 = null;
		DerOutputStream dos1 = null,
				dos2 = null;


		if (!(si instanceof SignerIdentifier)) {
			return false;
		}

		// A null argument never reaches this check, because instanceof is false for null.
		if (si == this) {
			return true;
		}

		// Equality means identical DER encodings. An instance that cannot be encoded (neither
		// field set) equals nothing but itself.
		try {
			dos1 = new DerOutputStream();
			dos2 = new DerOutputStream();
			this.encode(dos1);
			d1 = new DerValue(dos1.toByteArray());
			((SignerIdentifier)si).encode(dos2);
			d2 = new DerValue(dos2.toByteArray());
		}
		catch (Exception e) {
			return false;
		}

		if (!d1.equals(d2)) {
			return false;
		}

		return true;
	}

	/**
	 * SignerIdentifier::encode
	 * 
	 * Encodes signer identifer to the stream specified.
	 * @param OutputStream representing stream.
	 * @exception IOException if an error occurs encoding object.
	 */
	public void encode(OutputStream os) throws IOException {

		DerOutputStream dos = null;

		// Encoding needs one of the two forms. If both were somehow set, the key identifier would
		// win.
		if (this.issuerAndSerialNumber == null && this.subjectKeyIdentifier == null)
			throw new IOException("IssuerAndSerialNumber or SubjectKeyIdentifier not specified.");

		if (this.subjectKeyIdentifier != null) {
			dos = new DerOutputStream();
			dos.putOctetString(this.subjectKeyIdentifier);
			byte[] encoded = dos.toByteArray();
			// The first byte of the DER OCTET STRING is its 0x04 tag. Replacing it with 0x80
			// (context-specific, primitive, tag [0]) gives the implicitly tagged form and keeps
			// length and content bytes as they are.
			encoded[0] = (byte)0x80;
			os.write(encoded);
		}
		else {
			this.issuerAndSerialNumber.encode(os);
		}
	}

	/**
	 * SignerIdentifier::decode
	 * 
	 * Decode from specified Der value and initialize object.
	 * @param DerValue representing ASN.1 encoded signer identifier.
	 * @exception IOException if an error occurs decoding object.
	 */
	protected void decode(DerValue dval) throws IOException {

		if (dval.getTag() == DerValue.tag_Sequence) {
			this.issuerAndSerialNumber = new IssuerAndSerialNumber(dval.toByteArray());
			this.subjectKeyIdentifier = null;
		}
		else {
			// This reverses the 0x80 retagging in encode so that getOctetString accepts the value.
			// Any other non-SEQUENCE tag is passed through unchanged.
			if (dval.getTag() == (byte)0x80) {
				dval.resetTag(DerValue.tag_OctetString);
			}
			this.subjectKeyIdentifier = dval.getOctetString();
			this.issuerAndSerialNumber = null;
		}
	}

	/**
	 * SignerIdentifier::clone
	 * 
	 * return SignerIdentifier object
	 */
	public Object clone() {

		DerOutputStream dos = null;
		SignerIdentifier si = null;

		try {
			dos = new DerOutputStream();
			this.encode(dos);
			// Cloning is a full encode and parse round trip. It returns null if either step fails.
			si = new SignerIdentifier(dos.toByteArray());
		}
		catch (Exception e) {
			si = null;
		}

		return si;
	}

	/**
	 * SignerIdentifier::SignerIdentifier
	 * 
	 * Initializes object with DER encoded data.
	 */
	public SignerIdentifier(byte[] der) throws IOException {
		super (der);
	}

	/**
	 * SignerIdentifier::SignerIdentifier
	 * 
	 * Initializes object from x509 certificate.  DER encoded IssuerAndSerialNumber
	 * object contents used to initialize a signer identifier.
	 * @param x509Cert java.security.cert.Certificate representing x509 certificate.
	 * @exception IOException if der encoding is invalid, missing fields.
	 */
	public SignerIdentifier(Certificate x509Cert) throws IOException {
	
		if (x509Cert == null) {
			throw new IllegalArgumentException("Certificate must be specified.");
		}

		if (!(x509Cert instanceof X509Certificate)) {
			throw new IllegalArgumentException("Certificate type " + x509Cert.getClass().getName() + 
				"not supported.  Only instances of java.security.cert.X509Certificate are supported.");
		}

		this.issuerAndSerialNumber = new IssuerAndSerialNumber((X509Certificate)x509Cert);
		this.subjectKeyIdentifier = null;
	}

	/**
	 * SignerIdentifier::SignerIdentifier
	 * 
	 * Initializes object from si String representing base64 encoded
	 * SignerIdentifier data.
	 * @exception IOException if error decoding 
	 */
	public SignerIdentifier(String si, boolean isBase64) throws IOException {
		super(si, isBase64);
	}
	
	/**
	 * SignerIdentifier::SignerIdentifier
	 *  
	 * Initializes object from SubjectKeyIdentifier object.
	 * @param SubjectKeyIdentifier object.
	 */
	public SignerIdentifier(SubjectKeyIdentifier keyId) {

		if (keyId == null) {
			throw new IllegalArgumentException("SubjectKeyIdentifier not specified.");
		}

		this.issuerAndSerialNumber = null;
		// This is a copy, or null if keyId has no identifier. In the null case the object holds
		// neither form, and encode will throw.
		this.subjectKeyIdentifier = keyId.getIdentifier();
	}

	/**
	 * SignerIdentifier::SignerIdentifier
	 * 
	 * Initializes object from IssuerAndSerialNumber object.
	 * @param ISN IssuerAndSerialNumber object.
	 */
	public SignerIdentifier(IssuerAndSerialNumber ISN) {
		
		if (ISN == null) {
			throw new IllegalArgumentException("IssuerAndSerialNumber not specified.");
		}

		// Kept by reference rather than copied, so later changes to ISN show through this object.
		this.issuerAndSerialNumber = ISN;
		this.subjectKeyIdentifier = null;
	}
}
