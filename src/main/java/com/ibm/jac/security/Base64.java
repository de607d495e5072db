package com.ibm.jac.security;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of text values, as used for the passwords kept in
 * settings files (stored as the Base64 of "###" followed by the password).
 */
public class Base64 {

	/** Length of the lines when the encoded text is broken into lines. */
	private static final int LINE_LENGTH = 76;

	/**
	 * Encodes the UTF-8 bytes of a string.
	 *
	 * @param s the text to encode
	 * @param breakLines true to break the encoded text into lines of 76 characters
	 * @return the Base64 text
	 */
	public static String encodeString(String s, boolean breakLines) {
		byte[] data = s.getBytes(StandardCharsets.UTF_8);
		if (breakLines) {
			return java.util.Base64.getMimeEncoder(LINE_LENGTH, "\n".getBytes(StandardCharsets.US_ASCII))
				.encodeToString(data);
		}
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text back to the string it encodes.
	 *
	 * @param s the Base64 text, possibly on several lines
	 * @return the decoded text
	 */
	public static String decodeToString(String s) {
		return new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
