/*
 * Checks a JAR's signers against a client security policy. The static block registers the IBMJCE
 * provider in the JCA Security list when the class is first loaded. verifyRequirements then
 * compares the signer fingerprints in the inherited signerFPs field against the policy's provider
 * and authorizer fingerprint lists. It returns normally only when enough distinct matches of each
 * kind are found, and otherwise throws JACException.
 */
package com.ibm.jac.security;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.jac.JACException;
import com.ibm.jac.SAMCollectorSecInfo;
import com.ibm.jac.utils.CommonLog;

import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Encapsulates all the information about a JAR file required by the client
 * security policy.
 */
public class ClientSideJARAnalyzer extends JARAnalyzer 
{
    private final static String CLASS_NAME =
        "com.ibm.jac.security.ClientSideJARAnalyzer";

    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)98  1.3  src/java/com/ibm/jac/security/ClientSideJARAnalyzer.java, hc, scm5112, 080212a  10/25/07  02:45:20 ";

    static {
        try {
            // The provider is added only when none named IBMJCE is registered yet, so the Security
            // list never gets a second copy from this block.
            if (Security.getProvider("IBMJCE") == null) {
                Object o = IBMJCE.class.newInstance();
                Security.addProvider((Provider)o);
            }
        } catch(InstantiationException e) {
            // Both failures are printed and swallowed, so the class still loads and later code
            // runs with whatever providers are already registered.
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void verifyRequirements(SAMCollectorSecInfo secInfo) 
        throws JACException 
    {
        CommonLog.entry(CLASS_NAME,"verifyRequirements");
        // ----------------------------------
        // required PROVIDERS and AUTHORIZERS
        // ----------------------------------

        HashSet providers = new HashSet();
        // Sets are used instead of counters, so a fingerprint listed twice in the policy is
        // counted once.
        HashSet authorizers = new HashSet();

        // check the signer cert fingerprints in the jar against the provider's fps
        Iterator i = secInfo.getProviders().iterator();
        while (i.hasNext()) 
        {
            String fp = (String)i.next();
            if (signerFPs.contains(fp)) 
            {
                providers.add(fp);
            }
        }

        // check the signer cert fingerprints in the jar against the authorizer's fps
        Iterator i2 = secInfo.getAuthorizers().iterator();
        while (i2.hasNext()) 
        {
            String fp = (String)i2.next();
            if (signerFPs.contains(fp)) 
            {
                authorizers.add(fp);
            }
        }

        int providerThreshold = secInfo.getProviderThreshold();
        int authorizerThreshold = secInfo.getAuthorizerThreshold();
        int foundProviderCount = providers.size();
        int foundAuthorizerCount = authorizers.size();

        // Example: provider threshold 2, policy providers [A, B, A], signer fingerprints {A}. The
        // set is {A}, and the count 1 is below 2, so this throws. A threshold of zero or less
        // never throws here.
        if (foundProviderCount < providerThreshold) 
        {
            CommonLog.exit(CLASS_NAME,"verifyRequirements");
            throw new JACException(
                "Security policy requires " + providerThreshold + " provider(s)," +
                " only found " + foundProviderCount
            );
        }

        // Reached only after the provider check passes, so a JAR that fails both checks is
        // reported as a provider failure.
        if (foundAuthorizerCount < authorizerThreshold) 
        {
            CommonLog.exit(CLASS_NAME,"verifyRequirements");
            throw new JACException(
                "Security policy requires " + authorizerThreshold + " authorizer(s)," +
                " only found " + foundAuthorizerCount
            );
        }
         
        CommonLog.exit(CLASS_NAME,"verifyRequirements");
    }
}
