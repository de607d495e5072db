package com.ibm.jac;

import java.io.Serializable;
import java.security.cert.X509Certificate;

/**
 * The result of a certificate request signed by the server: the new
 * certificate followed by the chain of its signers, as stored with the key.
 */
public class CertInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private X509Certificate[] chain;

    /**
     * Constructor.
     *
     * @param chain the new certificate first, then its signers up to the root
     */
    public CertInfo(X509Certificate[] chain)
    {
        this.chain = chain;
    }

    /**
     * @return the certificate chain, new certificate first
     */
    public X509Certificate[] getChain()
    {
        return chain;
    }
}
