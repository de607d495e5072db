/*
 * Keeps keystore bytes in a database Keystore record. Writes change the record object and then
 * persist it through KeystoreHome.update. Reads return the bytes the record object currently
 * holds, without going back to the database. The storage name is taken from the record's name at
 * construction.
 */
package com.ibm.jac.security;

import com.ibm.jac.JACException;
import com.ibm.jac.server.Keystore;
import com.ibm.jac.server.KeystoreHome;

/**
 * DBKeyStorage. Implementation of database keystorage
 * (KeyStorage backed by a database Keystore record)
 */
public class DBKeyStorage extends KeyStorage
{
	public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)23  1.2  src/java/com/ibm/jac/security/DBKeyStorage.java, hc, scm5112, 080212a  6/27/06  09:22:00";

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Reference to the Keystore record
     */
    private Keystore keystore;

    public DBKeyStorage(Keystore dbstorage)
    {
        // dbstorage must be non-null, because its name is read before anything else.
        super(dbstorage.getName());
        keystore = dbstorage;
        log.debug("db storage created");
    }

    /** 
     * Set the keystore content
     *
     * @param content keystore file
     */
    @Override
	public void setContent(byte[] content) throws JACException
    {
        // The record is changed before the update, so if the update throws, this Keystore object
        // already holds the new bytes while the JACKeyStoreException is rethrown wrapped in a
        // JACException.
        keystore.setKeystore(content);
        try
        {
            KeystoreHome.update(keystore);
            log.debug("updated db storage for name: " + name);
        }
        catch (JACKeyStoreException e)
        {
            log.error(e);
            log.debug("error setting content to db");
            throw new JACException(e);
        }
    }

    /** 
     * Remove all the private key/certificate pairs from
     * the internal keystore
     */
    @Override
	public void emptyKeystore() throws JACException
    {
        // An empty keystore is stored as a zero-length array, the same form ByteArrayKeyStorage
        // uses.
        keystore.setKeystore(new byte[0]);
        try
        {
            KeystoreHome.update(keystore);
        }
        catch (JACKeyStoreException e)
        {
            log.error(e);
            log.debug("error emptying keystore");
            throw new JACException(e);
        }
        log.debug("db storage succesfuly emptied: " + name);
    }

    /**
     * Return the keystore content
     */
    @Override
    public byte[] getContent()
    {
        log.debug("get content of storage: " +  name);
        // Returns the record's array as it is held, with no reload from the database.
        return keystore.getKeystore();
    }

}
