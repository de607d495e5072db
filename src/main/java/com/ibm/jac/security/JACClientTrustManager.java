package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A very simple X509 TrustManager. It only requires that the peer sends a
 * certificate chain; the chain itself is not validated.
 * 
 */
public class JACClientTrustManager implements X509TrustManager, Serializable {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\nCopyright Example Vendor Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n";
	private static final String revision = " @(#)04  1.2  src/java/com/ibm/jac/security/JACClientTrustManager.java, hc, scm5112, 080212a  6/27/06  09:22:16";
	private static final String CLASS_NAME = "com.ibm.jac.security.JACClientTrustManager";

	private static final long serialVersionUID = 1L;

	/**
	 * Accepts the certificate chain provided by the peer if it is present.
	 * 
	 * @param chain -
	 *            the certificate chain sent by the peer, the immediate
	 *            certificate at the front.
	 * @param authType -
	 *            the key exchange algorithm used, e.g. "RSA", "RSA_EXPORT",
	 *            "DHE_DSS", etc.
	 * @throws CertificateException if no certificate chain was sent
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		CommonLog.entry(CLASS_NAME, "checkClientTrusted");
		// Only presence is checked: a null or empty array, or a null first entry, is rejected. The
		// rest of the chain and authType are never read.
		if (chain == null || chain.length == 0 || chain[0] == null) {
			CommonLog.exit(CLASS_NAME, "checkClientTrusted");
			throw new CertificateException("Error:  No certificate chain sent by client");
		} else {
			// any chain that is present is accepted
			CommonLog.exit(CLASS_NAME, "checkClientTrusted");
			return;
		}
	}

	/**
	 * Accepts the certificate chain provided by the server if it is present.
	 * 
	 * @param chain -
	 *            the certificate chain sent by the peer, the immediate
	 *            certificate at the front.
	 * @param authType -
	 *            the key exchange algorithm used, e.g. "RSA", "RSA_EXPORT",
	 *            "DHE_DSS", etc.
	 * @throws CertificateException if no certificate chain was sent
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		CommonLog.entryExit(CLASS_NAME, "checkServerTrusted");
		// Servers are held to the same rule as clients, and a rejection carries the client message
		// text.
		checkClientTrusted(chain, authType);
	}

	/**
	 * No accepted issuers are listed.
	 * 
	 * @return always an empty array
	 */
	public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		CommonLog.entryExit(CLASS_NAME, "getAcceptedIssuers");
		// Always a new empty array, so no issuer names are offered to the peer.
		return new X509Certificate[0];
	}

	/**
	 * Checks that a client is trusted per this trust managers definition.
	 * 
	 * @param chain -
	 *            the certificate chain sent by the client, the immediate
	 *            certificate at the front.
	 */
	public boolean isClientTrusted(X509Certificate[] chain) {
		CommonLog.entry(CLASS_NAME, "isClientTrusted");
		try {
			// authType is passed as null because the check never reads it.
			checkClientTrusted(chain, null);
			CommonLog.exit(CLASS_NAME, "isClientTrusted");
			return true;
		} catch (Exception e) {
			CommonLog.exit(CLASS_NAME, "isClientTrusted");
			return false;
		}
	}

	/**
	 * Checks that a server is trusted per this trust managers definition.
	 * 
	 * @param chain -
	 *            the certificate chain sent by the server, the immediate
	 *            certificate at the front.
	 */
	public boolean isServerTrusted(X509Certificate[] chain) {
		CommonLog.entry(CLASS_NAME, "isServerTrusted");
		try {
			checkServerTrusted(chain, null);
			CommonLog.exit(CLASS_NAME, "isServerTrusted");
			return true;
		} catch (Exception e) {
			CommonLog.exit(CLASS_NAME, "isServerTrusted");
			return false;
		}
	}
}
