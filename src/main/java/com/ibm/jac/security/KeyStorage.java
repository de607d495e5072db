package com.ibm.jac.security;

import com.ibm.jac.JACException;
import com.ibm.jac.TraceLogger;

/**
 * Base class for a wrapper for storage of private keys.
 */
public abstract class KeyStorage {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
    
    private static final String revision = " @(#)22  1.2  src/java/com/ibm/jac/security/KeyStorage.java, hc, scm5112, 080212a  6/27/06  09:22:44"; //$NON-NLS-1$
    
    protected TraceLogger log;
    /**
     * Set only by the constructor and kept as given. A null name is accepted and logged as "null".
     */
    protected String     name;
    
    /**
     * 
     * @param name - the scope of the wrapper instance.
     */
    public KeyStorage(String name) {
        // The logger is assigned before the debug call below, which needs it. Subclasses can use
        // log and name once this constructor returns.
        log = TraceLogger.getInstance();
        this.name = name;
        log.debug("Storage created for name: " + name);
    }
    /**
     * Set the binary content of the private key
     * @param content the binary content
     * @throws JACException
     */
    public abstract void setContent(byte[] content) throws JACException;
    /**
     * Returns the binary content of the private key
     * @return the private key
     * @throws JACException
     */
    public abstract byte[] getContent() throws JACException;
    /**
     * Deletes key
     * @throws JACException
     */
    public abstract void emptyKeystore() throws JACException;

}
