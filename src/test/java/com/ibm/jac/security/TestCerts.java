/*
 * Builds key pairs, certificates and TLS key managers for the security tests. selfSigned and
 * signed go through JACKeyStoreIBM, so their certificates carry key identifiers. plain builds a
 * certificate directly with the JDK's internal X.509 classes and adds no extensions. Every
 * certificate's validity starts one day before now.
 */
package com.ibm.jac.security;

import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.security.pkcs10.CertificationRequestInfo;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.x509.X500Name;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Key pairs and certificates for the tests.
 */
class TestCerts {

	/**
	 * Milliseconds in one day, used to set the validity windows.
	 */
	static final long DAY = 86400000L;

	static KeyPair keys() throws Exception {
		// Each call generates a new 1024-bit RSA pair, so no two certificates share a key unless a
		// caller passes the same pair.
		return JACKeyStore.generateKeyPair("RSA", 1024);
	}

	/** A self-signed CA certificate with key identifiers, as JACKeyStoreIBM makes them. */
	static X509Certificate selfSigned(String dn, KeyPair kp) throws Exception {
		Date now = new Date();
		// Valid from one day before now until 365 days after.
		return JACKeyStoreIBM.createSelfSignedCert(dn, "ca", kp, new Date(now.getTime() - DAY),
				new Date(now.getTime() + 365 * DAY), "SHA256WITHRSA");
	}

	/** A certificate for subject's key issued by signer, with key identifiers. */
	static X509Certificate signed(String dn, KeyPair subject, X509Certificate signer, PrivateKey signerKey)
			throws Exception {
		// The request carries the subject's public key and is signed with the subject's private
		// key before the signer issues it.
		CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn), subject.getPublic(),
				new PKCSAttributes());
		CertificationRequest req = new CertificationRequest(info, subject.getPrivate(), "SHA256WITHRSA");
		Date now = new Date();
		// Issued for 300 days from now, which ends before the 365 days of a selfSigned issuer.
		return JACKeyStoreIBM.signRequest(req, new Date(now.getTime() - DAY), new Date(now.getTime() + 300 * DAY),
				signer, signerKey, "SHA256WITHRSA");
	}

	/** A certificate without extensions, so without key identifiers. */
	static X509Certificate plain(String subject, PublicKey key, String issuer, PrivateKey signerKey)
			throws Exception {
		X509CertInfo info = new X509CertInfo();
		Date now = new Date();
		info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		// A random non-negative serial below 2^64.
		info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(new BigInteger(64, new java.util.Random())));
		info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
		// Subject and issuer are set by name only, so the issuer name need not belong to the key
		// that signs.
		info.set(X509CertInfo.SUBJECT, new sun.security.x509.X500Name(subject));
		info.set(X509CertInfo.ISSUER, new sun.security.x509.X500Name(issuer));
		info.set(X509CertInfo.KEY, new CertificateX509Key(key));
		info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(now.getTime() - DAY),
				new Date(now.getTime() + 365 * DAY)));
		X509CertImpl cert = new X509CertImpl(info);
		// Signs with signerKey whatever the issuer name says; the tree test uses this to sign the
		// orphan with a key whose certificate has another name.
		cert.sign(signerKey, "SHA256withRSA");
		return cert;
	}

	/** Key managers that present cert with its key, as a TLS peer. */
	static KeyManager[] keyManagers(KeyPair kp, X509Certificate cert) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with null input creates an empty store in memory.
		ks.load(null, null);
		// The fixed password pw protects the entry and is given again to the factory, which must
		// use the same one to read the key.
		ks.setKeyEntry("key", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "pw".toCharArray());
		return kmf.getKeyManagers();
	}
}
