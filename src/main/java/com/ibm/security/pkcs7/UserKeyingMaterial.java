package com.ibm.security.pkcs7;

import com.ibm.misc.CharacterEncoder;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encoded as SEQUENCE { AlgorithmId, OCTET STRING }. Both fields must be non-null for encode,
 * equals and clone to work.
 */
public final class UserKeyingMaterial extends PKCSDerObject implements Cloneable {

	private byte userKeyingMaterial[];
	private AlgorithmId keyEncryptionAlgorithm;

	/**
	 * UserKeyingMaterial::toString
	 * 
	 * Returns UKM as string.
	 */
	public String toString() {
		String s = "";
		CharacterEncoder ce = new HexDumpEncoder();

		s += "\talgorithm: " + keyEncryptionAlgorithm;
		s += "\r\n\tukm: \r\n" + ce.encodeBuffer(this.userKeyingMaterial) + "\r\n";

		return s;
	}

	/**
	 * UserKeyingMaterial::getUserKeyringMaterial
	 * 
	 * Returns copy of user keying material.
	 */
	public byte[] getUserKeyringMaterial() {
		if (this.userKeyingMaterial == null || this.userKeyingMaterial.length == 0) {
			return null;
		}

		// The result is a copy, so the caller cannot modify stored material. An empty array is
		// reported as null.
		return (byte[])this.userKeyingMaterial.clone();
	}

	/**
	 * UserKeyingMaterial::getKeyEncryptionAlgorithm
	 * 
	 * Returns key encryption algorithm identifier.
	 * @exception IOException if an error occurs creating copy of algorithm identifier.
	 */
	public AlgorithmId getKeyEncryptionAlgorithm() throws IOException {
		if (this.keyEncryptionAlgorithm == null)
			return null;

		// A new identifier is built from the OID and parameters, so callers never hold the stored
		// instance.
		return new AlgorithmId(this.keyEncryptionAlgorithm.getOID(),
				this.keyEncryptionAlgorithm.getParameters());
	}

	/**
	 * UserKeyingMaterial::equals
	 * 
	 * Compares contents of user keying material objects.  See derived instances
	 * of PKCSDerObject for encoding rules.
	 */
	public boolean equals(Object ukm) {

		DerValue d1 = null,
			 d2 = null;
		DerOutputStream dos1 = null,
				dos2 = null;

		if (!(ukm instanceof UserKeyingMaterial)) {
			return false;
		}

		// Equality means identical DER encodings. If either side fails to encode, the result is
		// false.
		if (ukm == this) {
			return true;
		}

		try {
			dos1 = new DerOutputStream();
			dos2 = new DerOutputStream();
			this.encode(dos1);
			d1 = new DerValue(dos1.toByteArray());
			((UserKeyingMaterial)ukm).encode(dos2);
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
	 * UserKeyingMaterial::encode
	 * 
	 * Encodes UKM data to specified output stream.
	 * @param os OutputStream
	 * @exception IOException if an error occurs encoding object.
	 */
	public void encode(OutputStream os) throws IOException {

		DerOutputStream dot = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();

		// The algorithm identifier must come before the octet string, because decode reads the
		// fields in this order.
		this.keyEncryptionAlgorithm.encode(dot);
		dot.putOctetString(this.userKeyingMaterial);
		dos.write(DerValue.tag_Sequence, dot);
		os.write(dos.toByteArray());
	}

	/**
	 * UserKeyingMaterial::decode
	 * 
	 * Decode from specified Der value and initialize object.
	 * @param dval DerValue representing ASN.1 encoded UKM.
	 * @exception IOException if an error occurs decoding object.
	 */
	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence) {
			throw new IOException("UserKeyingMaterial parsing error");
		}

		keyEncryptionAlgorithm = AlgorithmId.parse(dval.getData().getDerValue());
		// Reads the octet string that directly follows the algorithm identifier inside the same
		// SEQUENCE.
		userKeyingMaterial = dval.getData().getOctetString();
	}

	/**
	 * UserKeyingMaterial::clone
	 * 
	 * Returns UserKeyingMaterial instance
	 */
	public Object clone() {

		DerOutputStream dos = null;
		UserKeyingMaterial ukm = null;

		try {
			dos = new DerOutputStream();
			this.encode(dos);
			ukm = new UserKeyingMaterial(dos.toByteArray());
		}
		catch (Exception e) {
			ukm = null;
		}

		return ukm;
	}

	/**
	 * UserKeyingMaterial::UserKeyingMaterial
	 * 
	 * Initialize UKM object from DER encoded data.
	 */
	public UserKeyingMaterial(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * UserKeyingMaterial::UserKeyingMaterial
	 * 
	 * Initialize UKM object from base64 encoded string.
	 */
	public UserKeyingMaterial(String ukmAsBase64, boolean isBase64) throws IOException {
		super(ukmAsBase64, isBase64);
	}

	/**
	 * UserKeyingMaterial::UserKeyingMaterial
	 * 
	 * Construct UKM object from specified data.
	 */
	public UserKeyingMaterial(AlgorithmId keyEncryptionAlgorithm,
				  byte userKeyingMaterial[]) {
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		// Both arguments are stored by reference and are not validated. Null values surface only
		// when encoding.
		this.userKeyingMaterial = userKeyingMaterial;
	}
}
