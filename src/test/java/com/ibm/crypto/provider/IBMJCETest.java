package com.ibm.crypto.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four PKCS#5 PBE ciphers of com.ibm.crypto.provider, reached through the IBMJCE provider.
 */
public class IBMJCETest {

	/**
	 * Fixed password, salt, count and data make the ciphertext repeatable, so it can be compared
	 * with an independent computation.
	 */
	private static final char[] PASSWORD = "s3cret pass".toCharArray();
	/**
	 * PBES1 takes exactly eight salt bytes.
	 */
	private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final int COUNT = 1000;
	private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

	@BeforeClass
	public static void install() {
		// Registers the IBMJCE provider before any getInstance names it.
		IBMJCE.ensureLoaded();
	}

	private static byte[] run(String alg, int mode, char[] password, byte[] in) throws Exception {
		// Only the password goes into the key; salt and count come with the PBEParameterSpec at
		// init.
		SecretKey key = SecretKeyFactory.getInstance(alg, "IBMJCE").generateSecret(new PBEKeySpec(password));
		Cipher c = Cipher.getInstance(alg, "IBMJCE");
		c.init(mode, key, new PBEParameterSpec(SALT, COUNT));
		return c.doFinal(in);
	}

	/** PBES1 as Bouncy Castle computes it: key and IV from PBKDF1, then CBC with PKCS#5 padding. */
	private static byte[] pbes1(Digest digest, BlockCipher engine) throws Exception {
		// PBKDF1 hashes password and salt COUNT times; its output gives both the key and the IV.
		PKCS5S1ParametersGenerator gen = new PKCS5S1ParametersGenerator(digest);
		// PKCS5PasswordToBytes takes the low byte of each char.
		gen.init(PBEParametersGenerator.PKCS5PasswordToBytes(PASSWORD), SALT, COUNT);
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
		// 64 and 64 bits: the first 8 derived bytes are the key, the next 8 the IV, for DES and
		// RC2 alike.
		c.init(true, gen.generateDerivedParameters(64, 64));
		// getOutputSize allows for the padding: 43 bytes of DATA pad to 48, six 8-byte blocks.
		byte[] out = new byte[c.getOutputSize(DATA.length)];
		int n = c.processBytes(DATA, 0, DATA.length, out, 0);
		n += c.doFinal(out, n);
		// The copy trims the buffer to the bytes actually written.
		return Arrays.copyOf(out, n);
	}

	@Test
	public void fourCiphersRoundTripAndMatchPkcs5() throws Exception {
		// Each algorithm name is paired with the digest and engine the reference computation must
		// use.
		Object[][] cases = {
			{ "PBEWithSHA1AndDES", new SHA1Digest(), new DESEngine() },
			{ "PBEWithMD2AndDES", new MD2Digest(), new DESEngine() },
			{ "PBEWithSHA1AndRC2", new SHA1Digest(), new RC2Engine() },
			{ "PBEWithMD2AndRC2", new MD2Digest(), new RC2Engine() } };
		for (Object[] c : cases) {
			String alg = (String)c[0];
			byte[] encrypted = run(alg, Cipher.ENCRYPT_MODE, PASSWORD, DATA);
			assertArrayEquals(alg, pbes1((Digest)c[1], (BlockCipher)c[2]), encrypted);
			// Decrypting with the same password, salt and count must give DATA back.
			assertArrayEquals(alg, DATA, run(alg, Cipher.DECRYPT_MODE, PASSWORD, encrypted));
		}
	}

	@Test
	public void randomSaltTravelsInTheParameters() throws Exception {
		// Without a provider name, the first provider that supports the algorithm is used.
		SecretKey key = SecretKeyFactory.getInstance("PBEWithSHA1AndDES").generateSecret(new PBEKeySpec(PASSWORD));
		Cipher enc = Cipher.getInstance("PBEWithSHA1AndDES");
		// No PBEParameterSpec: the cipher chooses salt and iteration count itself.
		enc.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = enc.doFinal(DATA);
		AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "IBMJCE");
		// The encoded parameters are how the chosen salt and count reach the decrypting cipher.
		params.init(enc.getParameters().getEncoded());
		// 10 is the iteration count the cipher picks when none is given.
		assertEquals(10, params.getParameterSpec(PBEParameterSpec.class).getIterationCount());
		Cipher dec = Cipher.getInstance("PBEWithSHA1AndDES");
		dec.init(Cipher.DECRYPT_MODE, key, params);
		assertArrayEquals(DATA, dec.doFinal(encrypted));
	}
}
