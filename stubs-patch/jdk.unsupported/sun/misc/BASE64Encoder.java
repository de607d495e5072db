/*
 * Stand-in for the JDK's old sun.misc.BASE64Encoder, which JDK 9 and later no longer have.
 * It is patched into the jdk.unsupported module (--patch-module jdk.unsupported=...),
 * since a class-path class can't load in the sun.misc package that module owns.
 * Encodes like the old one: lines of 57 input bytes (76 characters), separated by line breaks.
 */
package sun.misc;

import java.util.Arrays;
import java.util.Base64;

public class BASE64Encoder {

    private static final int BYTES_PER_LINE = 57;

    public BASE64Encoder() {
    }

    /**
     * Returns the Base64 text of the bytes.
     */
    public String encode(byte[] buf) {
        Base64.Encoder encoder = Base64.getEncoder();
        StringBuilder sb = new StringBuilder();
        for (int off = 0; off < buf.length; off += BYTES_PER_LINE) {
            int n = Math.min(BYTES_PER_LINE, buf.length - off);
            sb.append(encoder.encodeToString(Arrays.copyOfRange(buf, off, off + n)));
            if (n == BYTES_PER_LINE) {
                sb.append(System.lineSeparator());
            }
        }
        return sb.toString();
    }
}
