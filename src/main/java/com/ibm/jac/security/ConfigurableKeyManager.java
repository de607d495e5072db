/*
 * Supplies JSSE with one fixed identity: setKey stores an alias, a private key and an X.509 chain,
 * and the X509KeyManager callbacks hand those back. On both the client and server side, alias
 * choice depends only on whether a requested key type equals the stored key's algorithm; issuers
 * and socket are ignored. Lookups by alias return the stored key and chain whatever alias is
 * passed. setKey must run before any choose method, since those read privateKey.
 */
package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.net.Socket;
import java.security.Key;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Used as a keymanager implementation that returns the key set via setKey()
 */
public class ConfigurableKeyManager implements X509KeyManager
{

    private final static String CLASS_NAME =
        "com.ibm.jac.security.ConfigurableKeyManager";

    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private static final String revision = " @(#)99  1.2  src/java/com/ibm/jac/security/ConfigurableKeyManager.java, hc, scm5112, 080212a  6/27/06  09:21:57";

    ///////////////////////////////////////////////////////////////////////////

    private PrivateKey privateKey;
    private X509Certificate certChain[];
    private String alias;

    /**
     * Sets the alias, private key and certificate chain returned by this keymanager
     *
     * @param alias the alias of the key
     * @param key the private key
     * @param chain the certificate chain, may be null
     */
    public void setKey(String alias, Key key, Certificate[] chain)
    {
        CommonLog.entry(CLASS_NAME,"setKey");
        this.alias = alias;
        // The cast throws ClassCastException if the key is not a PrivateKey; likewise, each chain
        // element must be an X509Certificate.
        privateKey = (PrivateKey)key;
        // With a null chain, certChain is not touched, so it keeps the chain from an earlier call,
        // or null if there was none.
        if (chain != null)
        {
            certChain = new X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++)
            {
                certChain[i] = (X509Certificate)chain[i];
            }
        }
        CommonLog.exit(CLASS_NAME,"setKey");
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers,
        Socket socket)
    {
        CommonLog.entry(CLASS_NAME,"chooseClientAlias(String[], Principal[], Socket)");
        // Example: keyType {"DSA","RSA"} with an RSA private key matches on the second entry and
        // returns the stored alias. When no entry matches, the result is null and no alias is
        // chosen.
        for (int i = 0; i < keyType.length; i++)
        {
            if (keyType[i].equals(privateKey.getAlgorithm()))
            {
                CommonLog.exit(CLASS_NAME,"chooseClientAlias(String[], Principal[], Socket)");
                return alias;
            }
        }
        CommonLog.exit(CLASS_NAME,"chooseClientAlias(String[], Principal[], Socket)");
        return null;
    }

    public String chooseServerAlias(String keyType, Principal[] issuers,
        Socket socket)
    {
        CommonLog.entryExit(CLASS_NAME,"chooseServerAlias(String[], Principal[], Socket)");
        // Wraps the single key type in an array so the server side uses the same algorithm match
        // as the client side.
        return chooseClientAlias(new String[] { keyType }, issuers, socket);
    }

    /**
     * The alias argument is not compared with the stored alias.
     */
    public X509Certificate[] getCertificateChain(String alias)
    {
        CommonLog.entryExit(CLASS_NAME,"getCertificateChain");
        return certChain;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        CommonLog.entry(CLASS_NAME,"getServerAlias");
        // Always null; the stored alias is reached only through the choose methods.
        String[] aliases = null;
        CommonLog.exit(CLASS_NAME,"getServerAlias");
        return aliases;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers)
    {   
        CommonLog.entry(CLASS_NAME,"getClientAlias");
        String[] aliases = null;
        CommonLog.exit(CLASS_NAME,"getClientAlias");
        return aliases;
    }

    public PrivateKey getPrivateKey(String alias)
    {
        CommonLog.entryExit(CLASS_NAME,"getPrivateKey");
        return privateKey;
    }

    public String chooseClientAlias(String arg0, Principal[] arg1)
    {
        CommonLog.entryExit(CLASS_NAME, "chooseClientAlias(String, Principal[])");
        // Delegates with a null socket, which chooseClientAlias never reads.
        return chooseClientAlias(new String[] {arg0}, arg1, null);
    }

    public String chooseServerAlias(String arg0, Principal[] arg1)
    {
        CommonLog.entryExit(CLASS_NAME, "chooseServerAlias(String, Principal[])");
        return chooseServerAlias(arg0, arg1, null);
    }

}
