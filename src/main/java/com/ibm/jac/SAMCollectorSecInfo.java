/*
 * Holds a list of providers and a list of authorizers, each with an integer threshold, as one
 * serializable value. The constructor copies both lists, and the getters return fresh copies, so
 * callers who change a list never change the one held here. clone builds a new instance through
 * the same constructor.
 */
package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

import java.io.Serializable;
import java.util.ArrayList;

public class SAMCollectorSecInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CLASS_NAME = "com.ibm.jac.SAMCollectorSecInfo";

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" + "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    private static final String revision = " @(#)03  1.2  src/java/com/ibm/jac/SAMCollectorSecInfo.java, hc, scm5112, 080212a  6/27/06  08:48:44";

    ArrayList providers;

    ArrayList authorizers;

    Integer providerThreshold;

    Integer authorizerThreshold;

    public SAMCollectorSecInfo(ArrayList provs, ArrayList auths, int provThresh, int authThresh) {
        CommonLog.entry(CLASS_NAME, "SAMCollectorSecInfo");
        // new ArrayList(provs) throws NullPointerException when provs is null, so both lists must
        // be supplied.
        providers = new ArrayList(provs);
        authorizers = new ArrayList(auths);
        providerThreshold = new Integer(provThresh);
        authorizerThreshold = new Integer(authThresh);
        CommonLog.exit(CLASS_NAME, "SAMCollectorSecInfo");
    }

    public ArrayList getProviders() {
        CommonLog.entryExit(CLASS_NAME, "getProviders");
        // This is a shallow copy, so adding to or removing from it leaves this object unchanged,
        // but the elements themselves are shared.
        return new ArrayList(providers);
    }

    public ArrayList getAuthorizers() {
        CommonLog.entryExit(CLASS_NAME, "getAuthorizers");
        return new ArrayList(authorizers);
    }

    public int getAuthorizerThreshold() {
        CommonLog.entryExit(CLASS_NAME, "getAuthorizerThreshold");
        return authorizerThreshold.intValue();
    }

    public int getProviderThreshold() {
        CommonLog.entryExit(CLASS_NAME, "getProviderThreshold");
        return providerThreshold.intValue();
    }

    public Object clone() {
        CommonLog.entryExit(CLASS_NAME, "clone");
        // Going through the constructor copies both lists again, so the clone and the original
        // never share a list object.
        return new SAMCollectorSecInfo(providers, authorizers,
                providerThreshold.intValue(), authorizerThreshold.intValue());
    }
}
