/*
 * Builds long strings behind one abstract API with three storage strategies picked at runtime: a
 * list of bounded in-memory chunks, an XOR-masked temporary file, or one growing buffer. Callers
 * get an instance from create, call append any number of times, read the text with toString or
 * toStringAndClose, then close it; after close, toString in every variant throws
 * IllegalStateException. The int and long overloads and toStringAndClose are shared and route
 * through each subclass's append, toString and close. The file variant pairs a writing and a
 * reading filter stream that step through the same per-instance key, so the file must be read back
 * from its first byte.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

/**
 *
 * String buffer (a subset of StringBuffer/StringBuilder) intended to create
 * string of essentially unlimited length.
 */
public
abstract
class StringConstructor
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /**
     * Read by create; its value is matched against the TYPE_ constants without regard to case.
     */
    public static final String PROP_CONSTR_TYPE = "string.constructor.buffer";
    public static final String TYPE_MEM = "mem";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_FILE = "file";

    /**
     * Creates a string constructor of the type named by the
     * PROP_CONSTR_TYPE system property
     */
    public static
    StringConstructor
    create()
    {
        // Defaults to the chunk-list variant when the property is unset; any value other than list
        // or file, e.g. "MEM" or "disk", falls through to the memory variant at the end.
        String type = System.getProperty(PROP_CONSTR_TYPE, TYPE_LIST);
        if (type.compareToIgnoreCase(TYPE_LIST) == 0) {
            try {
                return new StringConstructorList();
            }
            catch (Exception ex) {
                // A failed list or file construction is logged with its stack trace and a warning,
                // then falls through to the single-buffer memory variant instead of propagating.
                CommonLog.stackTrace(ex, StringConstructor.class.getName(), "create");
                CommonLog.commonTraceLogger.message(Level.WARN,
                                                    StringConstructor.class.getName(),
                                                    "create",
                                                    "Creation of StringConstructor type "
                                                    + "TYP_LIST failed. StringConstructor "
                                                    + "type TYP_MEM will be used");
            }
        }
        else if (type.compareToIgnoreCase(TYPE_FILE) == 0) {
            try {
                // Can throw when the temporary file cannot be created or opened.
                return new StringConstructorFile();
            }
            catch (Exception ex) {
                CommonLog.stackTrace(ex, StringConstructor.class.getName(), "create");
                CommonLog.commonTraceLogger.message(Level.WARN,
                                                    StringConstructor.class.getName(),
                                                    "create",
                                                    "Creation of StringConstructor type "
                                                    + "TYP_FILE failed. StringConstructor "
                                                    + "type TYP_MEM will be used");
            }
        }
        return new StringConstructorMem();
    }

    /**
     * Appends the specified string to the StringConstructor
     */
    public
    abstract
    StringConstructor
    append(String str);

    /**
     * Appends the specified int to the string
     */
    public
    StringConstructor
    append(int number)
    {
        // The number is turned into decimal text first, so length grows by the character count,
        // e.g. -42 adds 3.
        return append(Integer.toString(number));
    }

    /**
     * Appends the specified long to the string
     */
    public
    StringConstructor
    append(long number)
    {
        return append(Long.toString(number));
    }

    /**
     * Returns the length of the string constructed so far.
     */
    public
    abstract
    int
    length();

    /**
     * Returns the full text and then releases the storage; close runs in finally even when
     * toString throws, so the instance ends up closed either way.
     */
    public
    String
    toStringAndClose()
    {
        try {
            return this.toString();
        }
        finally {
            close();
        }
    }

    /**
     * Closes the StringConstructor making it unusable
     */
    public
    abstract
    void
    close();

    /**
     * Checks whether or not the StringConstructor is closed
     */
    public
    abstract
    boolean
    isClosed();

    /**
     * Closes an instance that was never closed explicitly once it is garbage collected, which for
     * the file variant also deletes the temp file; each subclass's close does nothing when already
     * closed.
     */
    protected
    void
    finalize()
        throws Throwable
    {
        try {
            close();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Keeps text in a list of StringBuffer chunks of about 32768 chars, so no single buffer must
     * be regrown to hold the whole string; while open, interbuf is the last list entry and the one
     * being appended to.
     */
    static
    class StringConstructorList
        extends StringConstructor
    {
        public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

        private static final int INTERBUF_LEN = 32768;

        private ArrayList list = new ArrayList();
        private StringBuffer interbuf;

        /**
         * Sum of the lengths of all chunks before interbuf, so length() adds only the current
         * chunk instead of walking the list.
         */
        private int savedLength;

        private
        StringConstructorList()
        {
            super();
            interbufNew(INTERBUF_LEN);
        }

        /**
         * Retires the current chunk and starts a new one with at least 32768 chars of capacity, or
         * more for one larger string. A retired chunk filled below 80 percent (26214 chars) is
         * swapped for a copy sized to its content, and an empty one is dropped. Example: a chunk
         * holding 20000 chars gets a 15000-char append; 35000 exceeds 32768, so the chunk is
         * trimmed to 20000, savedLength grows by 20000 and a fresh 32768 buffer takes the text.
         */
        private
        void
        interbufNew(int requestedLen)
        {
            if (requestedLen < INTERBUF_LEN) {
                requestedLen = INTERBUF_LEN;
            }
            if (interbuf != null) {
                savedLength += interbuf.length();
                if (interbuf.length() < (int) (INTERBUF_LEN * 0.8)) {
                    StringBuffer replacingBuf = null;
                    if (interbuf.length() > 0) {
                        // create a new copy of interbuf with precise length
                        replacingBuf = new StringBuffer(interbuf.length());
                        replacingBuf.append(interbuf.toString());
                    }
                    // Removes the last entry, which is interbuf itself, so its trimmed copy takes
                    // the same position in the list.
                    list.remove(list.size() - 1);
                    if (replacingBuf != null) {
                        list.add(replacingBuf);
                    }
                }
            }
            // create new buffer & add to list
            interbuf = new StringBuffer(requestedLen);
            list.add(interbuf);
        }

        public
        StringConstructor
        append(String str)
        {
            int len = str.length();
            // A string that would overflow the current chunk starts a new one instead of being
            // split, so a 40000-char string lands in its own chunk of 40000 capacity.
            if (interbuf.length() + len > INTERBUF_LEN) {
                interbufNew(len);
            }
            interbuf.append(str);
            return this;
        }

        public
        int
        length()
        {
            // interbuf is null only after close, so a closed list reports 0.
            if (interbuf == null) {
                return 0;
            }
            return savedLength + interbuf.length();
        }

        public
        String
        toString()
        {
            if (isClosed()) {
                throw new IllegalStateException("StringConstructor closed");
            }
            // Presized to the total length so joining the chunks in insertion order needs no
            // regrowth.
            StringBuffer bufout = new StringBuffer(length());
            for (int i=0; i<list.size(); i++) {
                bufout.append(list.get(i).toString());
            }
            return bufout.toString();
        }

        public
        boolean
        isClosed()
        {
            return list == null;
        }

        public
        void
        close()
        {
            if (!isClosed()) {
                // Dropping the list and interbuf lets the chunks be collected; list == null is the
                // closed marker.
                list.clear();
                list = null;
                interbuf = null;
            }
        }

    }

    /**
     * Streams appended text through a UTF-8 writer into a temporary file, XOR-masking each encoded
     * byte, so heap use stays small whatever the length; toString reads the whole file back.
     */
    static
    class StringConstructorFile
        extends StringConstructor
    {
        public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

        private static final String TEMPFILE_ENC = "UTF-8";
        /**
         * Length of the repeating mask; both filter streams wrap their key index at this value.
         */
        private static final int ENCKEY_LEN = 64;

        private BufferedWriter writer;
        private File tempFile;
        /**
         * Counts chars as String.length reports them, not the encoded bytes in the file.
         */
        private int length;

        private int[] encodeKey = new int[ENCKEY_LEN];

        private
        StringConstructorFile()
            throws Exception
        {
            super();
            // Created in the default temp directory; deleteOnExit removes it at JVM exit if close
            // never ran.
            tempFile = File.createTempFile("$TSCM$", "sc");
            tempFile.deleteOnExit();

            // generate the simple 'random' key
            Random rand = new SecureRandom();
            for (int i=0; i<ENCKEY_LEN; i++) {
                // nextInt(57) yields 0 to 56, so each key entry lies between 65 and 121.
                encodeKey[i] = rand.nextInt(57) + 65;
            }

            // BufferedWriter buffers chars, OutputStreamWriter encodes them as UTF-8,
            // EncOutputStream masks each byte and FileOutputStream writes it; writer is the only
            // handle on that chain.
            writer = new BufferedWriter(new OutputStreamWriter(new EncOutputStream(
                new FileOutputStream(tempFile), encodeKey), TEMPFILE_ENC));
        }

        public
        StringConstructor
        append(String str)
        {
            try {
                // IOException is rethrown unchecked so append keeps the abstract signature without
                // a throws clause.
                writer.write(str);
            }
            catch (IOException ex) {
                CommonLog.stackTrace(ex, getClass().getName(), "close");
                throw new RuntimeException("Cannot write to buffer "
                    + "file: " + ex.getMessage());
            }
            length += str.length();
            return this;
        }

        public
        void
        close()
        {
            if (!isClosed()) {
                try {
                    // Closing the writer closes the whole chain, file stream included, before the
                    // delete below; writer = null marks the instance closed.
                    writer.close();
                    writer = null;
                }
                catch (IOException ex) {
                    CommonLog.stackTrace(ex, getClass().getName(), "close");
                }
                tempFile.delete();
            }
        }

        public
        boolean
        isClosed()
        {
            return writer == null;
        }

        public
        int
        length()
        {
            return length;
        }

        public
        String
        toString()
        {
            if (isClosed()) {
                throw new IllegalStateException("StringConstructor closed");
            }
            Reader reader = null;
            try {
                // Flushing pushes buffered chars through the encoder and mask into the file;
                // without it the most recent appends would be missing from the read.
                writer.flush();
                // A new EncInputStream starts its key index at the file's first byte, where the
                // writer also began masking, so the two stay aligned and toString can be called
                // repeatedly.
                reader = new InputStreamReader(new EncInputStream(
                    new FileInputStream(tempFile), encodeKey), TEMPFILE_ENC);
                char[] cbuf = new char[8196];
                StringBuffer sb = new StringBuffer(length());
                int read;
                // Loops until end of stream; sb is presized to the char count tracked by append.
                while (0 < (read = reader.read(cbuf))) {
                    sb.append(cbuf, 0, read);
                }
                return sb.toString();
            }
            catch (IOException ex) {
                CommonLog.stackTrace(ex, getClass().getName(), "toString");
                throw new RuntimeException("Cannot retrieve buffer "
                    + "file: " + ex.getMessage());
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (Exception ex) {
                        CommonLog.stackTrace(ex, getClass().getName(),
                            "toString");
                    }
                }
            }
        }

        /**
         * Masks each written byte by XOR with the next key entry, cycling through the key.
         */
        static
        class EncOutputStream
            extends FilterOutputStream
        {
            public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

            /**
             * Starts at -1 so the first pre-increment selects entry 0.
             */
            private int keyPtr = -1;
            private int[] encodeKey;

            private
            EncOutputStream(OutputStream out, int[] encodeKey)
            {
                super(out);
                this.encodeKey = encodeKey;
            }

            /**
             * FilterOutputStream sends its array writes through this single-byte write, so every
             * byte passes here and advances the key once; e.g. the 65th byte reuses entry 0.
             */
            public
            void
            write(int b)
                throws IOException
            {
                if (++keyPtr >= ENCKEY_LEN) {
                    keyPtr = 0;
                }
                super.write(b ^ encodeKey[keyPtr]);
            }
        }

        /**
         * Unmasks file bytes by XOR with the same key sequence, which restores each original byte
         * because x ^ k ^ k equals x.
         */
        static
        class EncInputStream
            extends FilterInputStream
        {
            public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

            private int keyPtr = -1;
            private int[] encodeKey;

            private
            EncInputStream(InputStream in, int[] encodeKey)
            {
                super(in);
                this.encodeKey = encodeKey;
            }

            public
            int
            read()
                throws IOException
            {
                int read = super.read();
                // End of stream returns -1 without consuming a key entry.
                if (read < 0) {
                    return read;
                }
                if (++keyPtr >= ENCKEY_LEN) {
                    keyPtr = 0;
                }
                return read ^ encodeKey[keyPtr];
            }

            /**
             * FilterInputStream passes array reads straight to the wrapped stream, so this
             * override must advance the key for every byte returned to stay in step with the
             * writer; at end of stream read is -1, the loop range is empty and -1 passes through.
             */
            public
            int
            read(byte[] b, int off, int len)
                throws IOException
            {
                int read = super.read(b, off, len);
                // len is reused as the exclusive end index of the bytes just filled.
                len = off + read;
                for (int i=off; i<len; i++) {
                    if (++keyPtr >= ENCKEY_LEN) {
                        keyPtr = 0;
                    }
                    b[i] ^= encodeKey[keyPtr];
                }
                return read;
            }
        }

    }

    /**
     * Holds the whole text in one StringBuffer starting at 32768 chars and growing as needed;
     * create falls back to this variant.
     */
    static
    class StringConstructorMem
        extends StringConstructor
    {
        public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n";

        private static final int INTERBUF_LEN = 32768;

        private StringBuffer sbBuf = new StringBuffer(INTERBUF_LEN);

        private
        StringConstructorMem()
        {
            super();
        }

        public
        StringConstructor
        append(String str)
        {
            sbBuf.append(str);
            return this;
        }

        public
        void
        close()
        {
            if (!isClosed()) {
                // Dropping the buffer marks the instance closed and frees its content.
                sbBuf = null;
            }
        }

        public
        boolean
        isClosed()
        {
            return sbBuf == null;
        }

        public
        int
        length()
        {
            return sbBuf.length();
        }

        public
        String
        toString()
        {
            if (isClosed()) {
                throw new IllegalStateException("StringConstructor closed");
            }
            return sbBuf.toString();
        }

    }
}
