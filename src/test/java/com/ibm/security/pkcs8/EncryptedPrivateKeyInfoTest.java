package com.ibm.security.pkcs8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.security.pkcsutil.PKCSException;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A private key encrypted with a password (PKCS #8, PBE cipher named from cipher and
 * digest) decrypts back to the same key, and a wrong password never gives it back.
 */
public class EncryptedPrivateKeyInfoTest {

	private static PrivateKey key;

	@BeforeClass
	public static void makeKey() throws Exception {
		// The provider must be installed before a PBE cipher, digest or parameter set is asked for
		// by name.
		IBMJCE.ensureLoaded();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		key = g.generateKeyPair().getPrivate();
	}

	private static EncryptedPrivateKeyInfo encrypt(String password) throws Exception {
		// "DES" and "SHA1" give the cipher name PBEWithSHA1AndDES that the first test asserts.
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(password.toCharArray(),
			new PrivateKeyInfo(key.getEncoded()), "DES", "SHA1");
		// through its DER encoding, as it is stored
		return new EncryptedPrivateKeyInfo(epki.encode());
	}

	@Test
	public void encryptsAndDecryptsPrivateKey() throws Exception {
		EncryptedPrivateKeyInfo epki = encrypt("secret");
		assertEquals("PBEWithSHA1AndDES", epki.getAlgorithm());
		// decrypt yields the PKCS#8 encoding, so it must match the generated key's encoding byte
		// for byte.
		assertArrayEquals(key.getEncoded(), epki.decrypt("secret".toCharArray()));
	}

	@Test
	public void wrongPasswordDoesNotGiveKeyBack() throws Exception {
		EncryptedPrivateKeyInfo epki = encrypt("secret");
		try {
			// a wrong key may pass the padding check by chance, but never yields the key
			assertFalse(Arrays.equals(key.getEncoded(), epki.decrypt("Secret".toCharArray())));
		}
		catch (PKCSException expected) {
		}
	}
}
