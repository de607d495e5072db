package com.ibm.jac.client;

import com.ibm.scm.client.SCMClient;

/** 
 * <p>This class launches the IBM Software Configuration Manager client.</p>
 */
public class Client
{
    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n"; 

    private static final String revision = " @(#)61  1.2  src/java/com/ibm/jac/client/Client.java, hc, scm5112, 080212a  6/27/06  09:29:45 ";


    /**
     * <BR>Public constant VERSION is in yyyymmdd format.
     */
    public static final int VERSION = 20040501;


    /**
     * <p>Invokes the SCM client's main method.</p>
     * @param args command-line arguments passed on to the SCM client
     */
    public static void main(String args[])
    {
        // All arguments are passed through unchanged; this launcher adds no parsing or setup of
        // its own before the call.
        SCMClient.main(args);
    }


} // end of Client class
