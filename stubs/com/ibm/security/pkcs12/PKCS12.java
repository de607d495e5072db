// Stand-in for IBM's com.ibm.security.pkcs12.PKCS12 (IBM JCE PKCS toolkit, not available here).
package com.ibm.security.pkcs12;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PKCS #12 helpers.
 */
public final class PKCS12 {

	private PKCS12() {
	}

	/**
	 * Derives key material from a password as PKCS #12 appendix B.2 describes.
	 * @param id diversifier: 1 key, 2 IV, 3 MAC key
	 * @param hash digest algorithm name ("SHA", "MD5", "MD2")
	 * @param password the password, read as a BMPString with two trailing zero bytes
	 * @param salt the salt
	 * @param iterations the iteration count
	 * @param n the number of bytes wanted
	 * @exception NoSuchAlgorithmException if the digest is not available.
	 */
	public static byte[] genKey(byte id, String hash, char[] password, byte[] salt, int iterations, int n)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(hash);
		int u = md.getDigestLength();
		int v = hash.toUpperCase().indexOf("MD2") != -1 ? 16 : 64;

		byte[] pwd = new byte[(password == null) ? 0 : (password.length + 1) * 2];
		for (int i = 0; password != null && i < password.length; i++) {
			pwd[2 * i] = (byte)(password[i] >>> 8);
			pwd[2 * i + 1] = (byte)password[i];
		}

		byte[] d = new byte[v];
		java.util.Arrays.fill(d, id);
		byte[] s = fill(salt, v);
		byte[] p = fill(pwd, v);
		byte[] in = new byte[s.length + p.length];
		System.arraycopy(s, 0, in, 0, s.length);
		System.arraycopy(p, 0, in, s.length, p.length);

		byte[] result = new byte[n];
		for (int off = 0; off < n; off += u) {
			md.update(d);
			byte[] a = md.digest(in);
			for (int r = 1; r < iterations; r++) {
				a = md.digest(a);
			}
			System.arraycopy(a, 0, result, off, Math.min(u, n - off));

			// I_j = (I_j + B + 1) mod 2^v, for each v-byte block of I
			BigInteger b = new BigInteger(1, fill(a, v)).add(BigInteger.ONE);
			for (int j = 0; j < in.length; j += v) {
				byte[] block = new BigInteger(1, java.util.Arrays.copyOfRange(in, j, j + v)).add(b).toByteArray();
				int len = Math.min(block.length, v);
				java.util.Arrays.fill(in, j, j + v, (byte)0);
				System.arraycopy(block, block.length - len, in, j + v - len, len);
			}
		}
		return result;
	}

	// Repeats the bytes to fill a multiple of v bytes (none for no bytes).
	private static byte[] fill(byte[] x, int v) {
		byte[] out = new byte[(x.length + v - 1) / v * v];
		for (int i = 0; i < out.length; i++) {
			out[i] = x[i % x.length];
		}
		return out;
	}
}
