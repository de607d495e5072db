// Stand-in for IBM's com.ibm.misc.HexDumpEncoder (not available here),
// backed by the JDK's sun.security.util.HexDumpEncoder.
package com.ibm.misc;

/**
 * Encodes bytes as a hex dump: offset, 16 bytes in hex, then the printable characters.
 */
public class HexDumpEncoder extends CharacterEncoder {

	public String encode(byte[] buf) {
		return new sun.security.util.HexDumpEncoder().encode(buf);
	}

	public String encodeBuffer(byte[] buf) {
		return new sun.security.util.HexDumpEncoder().encodeBuffer(buf);
	}
}
