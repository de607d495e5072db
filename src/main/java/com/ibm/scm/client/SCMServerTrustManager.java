/*
 * Accepts TLS peers by matching the first certificate of the presented chain against fingerprints
 * held in memory. A fingerprint list can be preloaded with addTrustedFingerprint, and the first
 * certificate that passes is stored with addTrustedCert. Once any certificate is stored, only
 * chains whose first certificate has a stored fingerprint pass. The client and server checks share
 * this state, and isClientTrusted and isServerTrusted wrap them as boolean results.
 */
package com.ibm.scm.client;

import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.utils.CommonLog;
import com.ibm.scm.common.Client;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.net.ssl.X509TrustManager;

public class SCMServerTrustManager implements X509TrustManager {

    private static final String CLASS_NAME = SCMServerTrustManager.class.getName();

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" + "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n"
	    + "US Government Users Restricted Rights - Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    private static final String revision = " @(#)36  1.2  src/java/com/ibm/scm/client/SCMServerTrustManager.java, hc, scm5112, 080212a  6/27/06  09:07:32";

    /**
     * Maps each accepted fingerprint to its certificate; it is empty until the first successful
     * check and supplies getAcceptedIssuers.
     */
    private Hashtable trustedCerts;

    /**
     * Preloaded fingerprints that restrict which certificate may be accepted first; an empty list
     * lets any first certificate through.
     */
    private ArrayList trustedFingerprints;

    public SCMServerTrustManager() {
	CommonLog.entryExit(SCMClient.traceLogger, CLASS_NAME, "SCMServerTrustManager()");

	trustedCerts = new Hashtable();
	trustedFingerprints = new ArrayList();
    }

    /**
     * Skips duplicates, so repeated calls with the same fingerprint keep a single entry.
     */
    public void addTrustedFingerprint(String fp) {
	final String METHOD_NAME = "addTrustedFingerprint(String)";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	if (!trustedFingerprints.contains(fp)) {
	    trustedFingerprints.add(fp);
	    Client.log("Server Trust Manager: added fingerprint: " + fp);
	}
	CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
    }

    /**
     * Records the fingerprint in the list as well, so the list covers every certificate held in
     * the map.
     */
    public void addTrustedCert(String fp, X509Certificate cert) {
	final String METHOD_NAME = "addTrustedCert(String, X509Certificate)";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	addTrustedFingerprint(fp);
	trustedCerts.put(fp, cert);
	Client.log("Server Trust Manager: added trusted certificate: " + cert.getSubjectDN().getName());
	CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
    }

    /**
     * Cases: a stored fingerprint passes; an unknown one is rejected if any certificate is already
     * stored; otherwise it is stored unless a non-empty preloaded list lacks it. Example: with
     * both empty, certificate A is stored on the first call, and a later chain starting with B
     * fails.
     */
    public void checkTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	final String METHOD_NAME = "checkTrusted(X509Certificate[], String";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);

	try {
	    // if no certs have been loaded,
	    // this is the first time we've connected,
	    // so save the cert we get to trustedCerts
	    boolean priorContact = !trustedCerts.isEmpty();
	    X509Certificate cert = chain[0];
	    String md5fp = JACKeyStore.fingerprintCert(cert);

	    if ((!trustedCerts.containsKey(md5fp))) {

		if (priorContact) {
		    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
		    throw new CertificateException("Untrusted server!  " + cert.getSubjectDN().toString() + "  (" + md5fp + ")");
		} else {
		    if (trustedFingerprints.size() != 0) {
			if (!trustedFingerprints.contains(md5fp)) {
			    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
			    throw new CertificateException("Untrusted server!  " + cert.getSubjectDN().toString() + "  ("
				    + md5fp + ")");
			} else {
			    addTrustedCert(md5fp, cert);
			}
		    } else {
			addTrustedCert(md5fp, cert);
		    }
		}
	    }
	}
	catch (Exception e) {
	    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	    // Any failure, including an empty chain or the rejections above, reaches callers as a
	    // CertificateException that carries only the message.
	    throw new CertificateException(e.getMessage());
	}
	CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
    }

    /**
     * Checks client certificate for validity
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	// Client and server checks run the same logic against the same state, so whichever certificate
	// passes first fixes the accepted set for both.
	final String METHOD_NAME = "checkClientTrusted(X509Certificate[], String)";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	checkTrusted(chain, authType);
	CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
    }

    /**
     * Checks server certificate for validity
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	final String METHOD_NAME = "checkServerTrusted(X509Certificate[], String)";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	checkTrusted(chain, authType);
	CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change which first
     * certificates are accepted.
     */
    public ArrayList getTrustedFingerprints() {
	return trustedFingerprints;
    }

    /**
     * Returns a list of accepted issuers
     */
    public X509Certificate[] getAcceptedIssuers() {
	// toArray never returns null, so the result is an empty array until a certificate has been
	// stored.
	final String METHOD_NAME = "getAcceptedIssuers()";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	X509Certificate[] certs = null;
	Collection issuers = trustedCerts.values();
	Object[] o = issuers.toArray();
	if (o != null) {
	    certs = new X509Certificate[o.length];
	    for (int i = 0; i < o.length; i++) {
		certs[i] = (X509Certificate) o[i];
	    }
	}
	CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	return certs;
    }

    /**
     * Passes a null authType, which checkTrusted never reads, and turns any exception into false.
     */
    public boolean isClientTrusted(X509Certificate[] arg0) {
	final String METHOD_NAME = "isClientTrusted(X509Certificate[])";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	try {
	    checkClientTrusted(arg0, null);
	    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	    return true;
	}
	catch (Exception e) {
	    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	    return false;
	}

    }

    public boolean isServerTrusted(X509Certificate[] arg0) {
	final String METHOD_NAME = "isServerTrusted(X509Certificate[])";
	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	try {
	    checkServerTrusted(arg0, null);
	    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	    return true;
	}
	catch (Exception e) {
	    CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, METHOD_NAME);
	    return false;
	}

    }
}
