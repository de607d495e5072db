package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Checksum;

import sun.misc.BASE64Encoder;

/**
 *  Utility class for generating digests of a file's content
 */
public abstract class DigestGenerator implements Checksum {

    private final static String CLASS_NAME =
        "com.ibm.jac.security.DigestGenerator";

    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    private static final String revision = " @(#)00  1.2  src/java/com/ibm/jac/security/DigestGenerator.java, hc, scm5112, 080212a  6/27/06  09:22:03";

    protected long value;
    protected long length;
    protected String filename;

    protected static BASE64Encoder b64Encoder = new BASE64Encoder();
    static final int BUFFERSIZE = 8192;

    /**
     * Returns the current checksum value. 
     */
    public long getValue() {
        CommonLog.entryExit(CLASS_NAME,"getValue");
        return value;
    }

    /**
     * Resets the checksum to its initial value. 
     */
    public void reset() {
        CommonLog.entry(CLASS_NAME,"reset()");
        value = 0;
        length = 0;
        filename = null;

        CommonLog.exit(CLASS_NAME,"reset()");
    }

    /**
     * Updates the current checksum with the specified array of bytes. 
     */
    public void update( byte[] b, int off,  int len) { 
        CommonLog.entry(CLASS_NAME,"update(byte[], int, int)");
        for ( int i = off ; i < off + len; i++) {
            update(b[i]);
        }
        CommonLog.exit(CLASS_NAME,"update(byte[], int, int)");
    }

    /**
     * Updates the current checksum with the specified byte
     */
    public void update(int b) {
        CommonLog.entryExit(CLASS_NAME,"update(byte)");
        length++;
    }

    /**
     * Reads the file in chunks and calls update(byte[], int, int) for each
     * @param filename the file name
     */
    public void readFile( String filename )
    throws IOException  {
        CommonLog.entry(CLASS_NAME,"readFile(String)");

        BufferedInputStream bis =
            new BufferedInputStream(new FileInputStream(filename));

        reset();
        this.filename = filename;

        int len = 0;
        byte[] buffer = new byte[BUFFERSIZE];

        while ((len = bis.read(buffer)) > -1) {
            update(buffer, 0, len);
        }

        bis.close();
        CommonLog.exit(CLASS_NAME,"readFile(String)");
    }

    /**
     * Returns the name of the file this checksum is calculated
     * for
     * @return String
     */
    public String getFilename() {
        CommonLog.entryExit(CLASS_NAME,"getFilename()");
        return filename;
    }
}
