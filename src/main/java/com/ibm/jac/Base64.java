package com.ibm.jac;

import com.ibm.scm.common.RandomAccessByteArrayOutputStream;

/**
 * Base64 encoding and decoding of the binary bodies carried in SCMPackets
 * (collector code, update archives, serialized message rows).
 * Encoded text may be split over several lines; decoding skips line breaks
 * and other characters outside the Base64 alphabet.
 */
public class Base64 {

	/**
	 * Encodes the given bytes.
	 * 
	 * @param data the bytes to encode
	 * @return the Base64 text
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Encodes the bytes written so far to the given stream.
	 * 
	 * @param stream the stream whose contents are encoded
	 * @return the Base64 text
	 */
	public static String encode(RandomAccessByteArrayOutputStream stream) {
		return encode(stream.toByteArray());
	}

	/**
	 * Decodes the given Base64 text.
	 * 
	 * @param text the Base64 text, possibly on several lines
	 * @return the decoded bytes
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
