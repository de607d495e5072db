// Stand-in for IBM's com.ibm.misc.CharacterEncoder (IBM's copy of sun.misc.CharacterEncoder, not available here).
package com.ibm.misc;

/**
 * Turns bytes into printable text.
 */
public abstract class CharacterEncoder {

	/**
	 * Encodes the bytes as text.
	 */
	public abstract String encode(byte[] buf);

	/**
	 * Encodes the bytes as text ending with a line break.
	 */
	public abstract String encodeBuffer(byte[] buf);
}
