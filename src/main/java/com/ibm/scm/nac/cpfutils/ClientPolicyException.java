package com.ibm.scm.nac.cpfutils;

/**
 * An thrown exception for problems dealing with SCM Client Policy files.
 */
public class ClientPolicyException extends Exception {
    
    /** 
     * Copyright notice string.
     */
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n" +
            "\n" +
            "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + 
            "\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n"; 
    
    /** 
     * The source revision.
     */
    private static final String revision =
        " @(#)37  1.2  src/java/com/ibm/scm/nac/cpfutils/ClientPolicyException.java, hc, scm5112, 080212a  6/27/06  09:00:29 ";

    /**
     * Java VM serialVersionUID. 
     */
    private final static long serialVersionUID = 1;

    /**
     * Constructor
     * @param string
     */
    public ClientPolicyException(String string) {
        // The message is all this exception carries, and the tools print only getMessage(), so it
        // should be complete, user-ready text.
        super(string);
    }
}
