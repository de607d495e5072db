package com.ibm.security.pkcs8;

import com.ibm.misc.CharacterEncoder;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Implementation of the PKCS #8 EncryptedPrivateKeyInfo syntax.  Supports creation of
 * object based on arbitrary private key data along with accompanying 
 * encryption parameters.
 */
public final class EncryptedPrivateKeyInfo extends PKCSDerObject {

	private AlgorithmId algorithmId;
	private byte encryptedData[];

	/**
	 * EncryptedPrivateKeyInfo::toString()
	 *
	 * Returns basic information describing encrypted private key info instance.
	 */
	public String toString() {

		String s = "PKCS #8 EncryptedPrivateKeyInfo:\r\n";
		CharacterEncoder ce = new HexDumpEncoder();

		s += "\talgorithm identifier: " + algorithmId;
		// Here encode is used rather than encodeBuffer, so no trailing line break is added after
		// the dump.
		s += "\r\n\tencrypted key:\r\n" + ce.encode(encryptedData);

		return s;
	}

	/**
	 * EncryptedPrivateKeyInfo::setEncryptedData
	 * 
	 * Saves and copies specified encrypted data
	 */
	private void setEncryptedData(byte encData[]) {
		// The array is copied so the caller cannot alter the stored ciphertext. A null encData
		// throws NullPointerException here.
		this.encryptedData = (byte[]) encData.clone();
	}

	/**
	 * EncryptedPrivateKeyInfo::setAlgorithmId
	 * 
	 * Set references to AlgorithmId instance representing algorithm information.
	 */
	private void setAlgorithmId(AlgorithmId algId) {
		this.algorithmId = algId;
	}

	public byte[] getEncryptedData() {
		// Callers receive a copy, so the stored ciphertext cannot be altered from outside.
		return (byte[]) this.encryptedData.clone();
	}

	/** 
	 * EncryptedPrivateKeyInfo::getAlgorithmId
	 * 
	 * Returns algorithm identifier.
	 */
	public AlgorithmId getAlgorithmId() {
		// If the parameters cannot be copied, a parameterless identifier is returned. That loses
		// the salt and iteration count that decrypt needs.
		try {
			return new AlgorithmId(algorithmId.getOID(), algorithmId.getParameters());
		}
		catch (final IOException e) {
			// fall back to an identifier without parameters
		}

		return new AlgorithmId(algorithmId.getOID());
	}

	/**
	 * EncryptedPrivateKeyInfo::getAlgorithm
	 * 
	 * Returns string representation of algorithm for instantiating cipher algorithm object.
	 */
	public String getAlgorithm() {
		return algorithmId.getName();
	}

	/**
	 * EncryptedPrivateKeyInfo::equals
	 * 
	 * Compares contents of private key info objects.
	 */
	public boolean equals(Object epkeyObj) {
		if (epkeyObj instanceof EncryptedPrivateKeyInfo) {
			return sameEncoding((EncryptedPrivateKeyInfo) epkeyObj);
		}
		return false;
	}

	/**
	 * EncryptedPrivateKeyInfo::sameEncoding
	 * 
	 * Compares DER encoding of objects.
	 */
	private boolean sameEncoding(EncryptedPrivateKeyInfo epkey) {

		DerValue d1 = null,
	     		 d2 = null;

		DerOutputStream dos1 = null,
			     	dos2 = null;

		// The identity check skips two encodings. Any encoding failure makes the objects unequal.
		if (epkey == this) return true;

		try {
			dos1 = new DerOutputStream();
			dos2 = new DerOutputStream();
			this.encode(dos1);
			d1 = new DerValue(dos1.toByteArray());
			epkey.encode(dos2);
			d2 = new DerValue(dos2.toByteArray());
		}
		catch (Exception e) {
			return false;
		}

		if (!d1.equals(d2))
			return false;

		return true;
	}

	/**
	 * EncryptedPrivateKeyInfo::encode
	 * 
	 * Encode to stream object.
	 */
	public void encode(OutputStream os) throws IOException {

		DerOutputStream dot = new DerOutputStream();
		DerOutputStream dos = new DerOutputStream();

		// Writes SEQUENCE { AlgorithmId, OCTET STRING }, in the order decode reads it.
		algorithmId.encode(dot);
		dot.putOctetString(encryptedData);
		dos.write(DerValue.tag_Sequence, dot);
		os.write(dos.toByteArray());
	}

	/**
	 * EncryptedPrivateKeyInfo::decrypt
	 * 
	 * Decrypt key contained by private key info object and return decrypted private
	 * key data.
	 * @param passwd char[] representing clear-text password.
	 * @exception IOException if error occurs manipulating DER encoded data.
	 * @exception PKCSException if error occurs decrypting private key
	 */
	public byte[] decrypt(char passwd[]) throws PKCSException, IOException {

		javax.crypto.spec.PBEParameterSpec pbeParamSpec = null;
		javax.crypto.spec.PBEKeySpec pbeKeySpec = null;
		javax.crypto.SecretKey pbeKey = null;
		javax.crypto.Cipher cipher = null;
		java.security.AlgorithmParameters algParams = null;


		DerValue dVal = null,
			 ds[] = new DerValue[2];

		byte salt[] = null;
		int iterCount = 0;


		String algorithmName = algorithmId.getName();
		byte[] encodedParams = algorithmId.getParameters();

		// The parameters must be a SEQUENCE whose first element is the salt (OCTET STRING) and
		// whose second is the iteration count (INTEGER). Any later elements are ignored.
		dVal = new DerValue(encodedParams);

		ds[0] = dVal.getData().getDerValue();
		ds[1] = dVal.getData().getDerValue();

		// parse out salt and iteration values
		salt = ds[0].getOctetString();
		// BigInteger.intValue keeps only the low 32 bits. A count of 4294967297 (2^32 + 1) becomes
		// 1.
		iterCount = ds[1].getInteger().intValue();

		// init parameter specification
		pbeParamSpec = new javax.crypto.spec.PBEParameterSpec(salt, iterCount);

		try {
			// generate an algorithmparameter
			algParams = java.security.AlgorithmParameters.getInstance("PBE");
			algParams.init(pbeParamSpec);

			// init keyspec and generate shared key
			pbeKeySpec = new javax.crypto.spec.PBEKeySpec(passwd);
			// The same algorithm name selects both the key factory and the cipher. The
			// password-generated key is used only together with the salt and count in algParams.
			pbeKey = javax.crypto.SecretKeyFactory.getInstance(algorithmName).generateSecret(pbeKeySpec);
		
			cipher = javax.crypto.Cipher.getInstance(algorithmName);
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, pbeKey, algParams);
			return cipher.doFinal(encryptedData);
		}
		catch (Exception e) {
			// Every failure in this block, including a wrong password that breaks padding,
			// surfaces as PKCSException with the original cause.
			throw new PKCSException(e, "Private key decryption error: (" + e.toString() + ")");
		}
	}

	/**
	 * EncryptedPrivateKeyInfo::decode
	 * 
	 * Decode from specified Der value and initialize object.
	 * @param dval DerValue representing ASN.1 encoded PKI.
	 * @exception IOException if an error occurs decoding object.
	 */
	protected void decode(DerValue dval) throws IOException {
		if (dval.getTag() != DerValue.tag_Sequence)
			throw new IOException("EncryptedPrivateKeyInfo parsing error.");

		algorithmId = AlgorithmId.parse(dval.getData().getDerValue());
		encryptedData = dval.getData().getOctetString();

		// Data left in the SEQUENCE after the octet string is rejected rather than ignored.
		if (dval.getData().available() != 0)
			throw new IOException("EncryptedPrivateKeyInfo parsing error.  Field overrun.");
	}

	/**
	 * EncryptedPrivateKeyInfo::clone
	 * 
	 * Return a clone of the instance.
	 */
	public Object clone() {

		EncryptedPrivateKeyInfo encPki = null;
		DerOutputStream dos = null;

		try {
			dos = new DerOutputStream();
			this.encode(dos);
			encPki = new EncryptedPrivateKeyInfo(dos.toByteArray());
		}
		catch (Exception e) {
			encPki = null;
		}

		return encPki;
	}

	/**
	 * EncryptedPrivateKeyInfo::EncryptedPrivateKeyInfo
	 * 
	 * Construct an encrypted private key info object using a PrivateKeyInfo instance
	 * along with a runtime password for encryption.
	 * @param password char[] representing clear-text password of minimum length 1
	 * @param pki PrivateKeyInfo instance representing data to be kept secretly encrypted.
	 * @param cipher String representing cipher used for encryption
	 * @param digest String representing hash used for key generation
	 * @exception IOException if some other problem occurs.
	 * @exception PKCSException if error occurs encrypting with given password.
	 */
	public EncryptedPrivateKeyInfo(char password[], PrivateKeyInfo pki, String cipher, String digest)
					throws IOException, PKCSException {

		byte ber[] = null,
			encryptedKey[] = null;
		java.security.AlgorithmParameters algParms = null;

		String s = null;

		PBEKeySpec pbeKeySpec = null;
		SecretKeyFactory keyFact = null;
		SecretKey pbeKey = null;
		Cipher c = null;


		// Only the password and pki are checked. A null digest or cipher becomes the text "null"
		// in the name, and the provider lookup then fails with PKCSException.
		if (password == null || password.length == 0)
			throw new IllegalArgumentException("passwd not specified.");

		if (pki == null)
			throw new IllegalArgumentException("pki not specified.");

		// init algorithm name
		s = "PBEWith" + digest + "And" + cipher;

		// DER encode private key info
		byte[] key = pki.getKeyBytes();
		PKCSAttributes attributes = pki.getAttributes();
		AlgorithmId algIdentifier = pki.getAlgorithmId();
		DerOutputStream der = new DerOutputStream();
		// The plaintext is the DER PrivateKeyInfo, rebuilt from the key bytes, algorithm
		// identifier and attributes.
		PrivateKeyInfo.encode(der, algIdentifier, key, attributes);
		ber = der.toByteArray();


		pbeKeySpec = new PBEKeySpec(password);

		try {
			keyFact = SecretKeyFactory.getInstance(s);
			pbeKey = keyFact.generateSecret(pbeKeySpec);
		}
		catch (Exception e) {
			throw new PKCSException(e, "Error encrypting private key (" + e.toString() + ")");
		}

		try {
			c = javax.crypto.Cipher.getInstance(s);
			// No parameters are passed, so the provider picks its own salt and iteration count for
			// encryption. They are read back below and stored, so decrypt can rebuild the key.
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, pbeKey);

			encryptedKey = c.doFinal(ber);
		}
		catch (Exception e) {
			throw new PKCSException(e, "Error encrypting private key (" + e.toString() + ")");
		}

		// The parameters must come from this same cipher instance after init. Without them the
		// stored identifier carries no salt or count for decrypt.
		algParms = c.getParameters();
		byte[] encodedParams = null;
		if (algParms != null) {
			encodedParams = algParms.getEncoded();
		}

		AlgorithmId aid = null;

		try {
			// Maps the cipher's algorithm name back to an OID. A name without a known OID fails
			// here even though encryption succeeded.
			aid = AlgorithmId.get(c.getAlgorithm());
		}
		catch (NoSuchAlgorithmException e) {
			throw new PKCSException(e, "Unsupported password-based encryption algorithm: " + c.getAlgorithm());
		}

		if (encodedParams != null) {
			ObjectIdentifier algOID = aid.getOID();
			// The parameterless identifier is replaced so that the OID is stored together with the
			// provider's encoded salt and iteration count.
			aid = new AlgorithmId(algOID, encodedParams);
		}

		this.setAlgorithmId(aid);
		this.setEncryptedData(encryptedKey);
	}

	/**
	 * EncryptedPrivateKeyInfo::EncryptedPrivateKeyInfo
	 * 
	 * Initializes object with DER encoded data.
	 */
	public EncryptedPrivateKeyInfo(byte[] der) throws IOException {
		super(der);
	}

	/**
	 * EncryptedPrivateKeyInfo::EncryptedPrivateKeyInfo
	 * 
	 * Initializes object from a string representation of DER encoded
	 * EncryptedPrivateKeyInfo data.
	 * @param epktr String object
	 * @exception IOException if the private key data is invalid.
	 */
	public EncryptedPrivateKeyInfo(String epktr, boolean isBase64) throws IOException {
		super(epktr, isBase64);
	}

	/**
	 * EncryptedPrivateKeyInfo::EncryptedPrivateKeyInfo
	 * 
	 * Construct EncryptedPrivateKeyInfo instance using previously encrypted private
	 * key data along with algorithm information.
	 * @param aid AlgorithmId representing information about algorithm
	 * used to encrypt key data.
	 * @param encData encrypted key data.
	 */
	public EncryptedPrivateKeyInfo(AlgorithmId aid, byte encData[]) {
		// The algorithm identifier is stored by reference, while the encrypted data is copied.
		this.setAlgorithmId(aid);
		this.setEncryptedData(encData);
	}
}
