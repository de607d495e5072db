package com.ibm.log.mgr;

import com.ibm.log.util.LogException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.Properties;

/**
 * A {@link PropertyDataStore} read from a file of the file system
 * instead of a class path resource; the syntax is the same
 * (<code>name.property = value</code>).
 */
public class PropertyFileDataStore extends PropertyDataStore {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    /**
     * Constructs a data store from a property file.
     *
     * @param propFileName The path of the property file.
     * @exception IOException If the file cannot be read.
     * @exception LogException If the configuration is invalid.
     */
    public PropertyFileDataStore(String propFileName)
            throws IOException, LogException, AccessControlException {
        super(propFileName);
    }

    /**
     * Load the Properties from the named file.
     *
     * @param f The path of the file.
     * @return A newly loaded Properties object.
     */
    protected Properties loadProperties(String f)
        throws IOException, AccessControlException {
        Properties newProps = new Properties();
        this.is = new BufferedInputStream(new FileInputStream(f));
        try {
            newProps.load(this.is);
        } finally {
            this.is.close();
        }
        return newProps;
    }
}
