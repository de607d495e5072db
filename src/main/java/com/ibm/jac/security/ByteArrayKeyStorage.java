package com.ibm.jac.security;

import com.ibm.jac.JACException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Used to just store keystore content in a byte-array.
 */
public class ByteArrayKeyStorage extends KeyStorage
{
	public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)20  1.2  src/java/com/ibm/jac/security/ByteArrayKeyStorage.java, hc, scm5112, 080212a  6/27/06  09:21:48 ";

    ///////////////////////////////////////////////////////////////////////////

	private byte content[];

    /**
     * Constructs blank storage with name "stream storage"
     *
     */
    public ByteArrayKeyStorage()
    {
        super("stream storage");
        // Starts as a zero-length array rather than null, so getContent and writeToStream work on
        // a fresh instance, writing zero bytes.
        content = new byte[0];
        log.debug("byte array storage created");
    }

	/**
     * Constructs keystorage and fills it with the specified keystore bytes. Keystorage-name
	 * is "stream storage".
	 *
 	 * @param data 
     */
    public ByteArrayKeyStorage(byte data[])
    {
        super("stream storage");
        // The array is stored as given, not copied, so later changes by the caller show through
        // here; a null array is stored as is.
        content = data;
    }

    /** 
     * Set the keystore content
     *
     * @param data keystore file
     */
    @Override
    public void setContent(byte data[]) throws JACException
    {
        content = data;
    }

    /** 
     * Return the keystore content
     */
    @Override
    public byte[] getContent() throws JACException
    {
        // Returns the internal array itself, so a caller that modifies it modifies this storage.
        return content;
    }

    /** 
     * Remove all the private key/certificate pairs from
     * the internal keystore
     */
    @Override
    public void emptyKeystore() throws JACException
    {
        // Empty means a zero-length array, never null.
        content = new byte[0];
    }

    /**
     * Writes the keystore content to the given stream
     */
    public void writeToStream(OutputStream os) throws JACException
    {
        try
        {
            // The stream is neither flushed nor closed here; that stays with the caller. An
            // IOException is logged and then wrapped.
            os.write(content);
        }
        catch (IOException e)
        {
            log.error(e);
            throw new JACException(e);
        }
    }

}
