package com.ibm.jac.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.security.pkcs10.CertificationRequest;

/**
 * Job: JACKeyStoreIBM.generateRequest then signRequest issue a certificate signed by
 * a CA key in the store; then the rules they rest on: a reloaded store finds aliases
 * whatever their case, a key's public key is the one of its chain's first certificate,
 * a wrong key password fails, loading another store forgets the old aliases, and a
 * store that cannot be written fails.
 */
public class JACKeyStoreIBMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requestSignedByCaVerifiesAndSurvivesReload() throws Exception {
		File caFile = tmp.newFile("ca.jks");
		JACKeyStoreIBM ca = JarFixture.newKeyStore(caFile, "CN=Test CA", "CaKey", "capw");
		X509Certificate caCert = ca.getKeyCertChain("CaKey")[0];
		File subFile = tmp.newFile("sub.jks");
		JACKeyStoreIBM sub = JarFixture.newKeyStore(subFile, "CN=Sub", "SubKey", "subpw");

		// The request is made with SubKey's key, so the issued certificate must carry that public
		// key, as checked below.
		CertificationRequest req = sub.generateRequest("CN=Sub, O=Example", "SubKey", "subpw");
		// Re-parsing req.encode() makes signRequest work on the request as received in encoded
		// form, not on the in-memory object.
		X509Certificate cert = ca.signRequest(new CertificationRequest(req.encode()), "CaKey", "capw");

		cert.verify(caCert.getPublicKey());
		// getName() gives the RFC 2253 form, with no space after the comma.
		assertEquals("CN=Sub,O=Example", cert.getSubjectX500Principal().getName());
		assertEquals(caCert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		// The issued certificate's authority key identifier must equal the CA's subject key
		// identifier.
		assertEquals(JACKeyStoreIBM.getSKID(caCert), JACKeyStoreIBM.getAKID(cert));
		assertEquals(sub.getKeyCertChain("SubKey")[0].getPublicKey(), cert.getPublicKey());

		// store the issued chain, reload: the key is found by its mixed-case alias and a new
		// request from it is signed with the key of the chain's first certificate
		sub.updateKey("SubKey", "subpw", new X509Certificate[] { cert, caCert });
		sub.store();
		JACKeyStoreIBM reloaded = new JACKeyStoreIBM();
		reloaded.load(new FileKeyStorage(subFile), "subpw");
		assertArrayEquals(new X509Certificate[] { cert, caCert }, reloaded.getKeyCertChain("SubKey"));
		ca.signRequest(reloaded.generateRequest("CN=Sub", "SubKey", "subpw"), "CaKey", "capw").verify(caCert.getPublicKey());

		try {
			ca.signRequest(req, "CaKey", "wrongpw");
			fail("signed with a wrong key password");
		} catch (JACKeyStoreException expected) {
			// A wrong key password is reported with this fixed message.
			assertEquals("The signing key cannot be read from the key store.", expected.getMessage());
		}

		// loading another store forgets the aliases of the first
		reloaded.load(new FileKeyStorage(caFile), "capw");
		// Aliases come back lower-cased: "CaKey" is found as "cakey". None of sub.jks's aliases
		// remain.
		assertEquals(Collections.singleton("cakey"), reloaded.getAllKeyMappings().keySet());

		// a store that cannot be written is an error
		try {
			// The parent directory does not exist, so storing must throw JACKeyStoreException.
			reloaded.store(new FileKeyStorage(new File(tmp.getRoot(), "missing/ca.jks")));
			fail("stored into a missing directory");
		} catch (JACKeyStoreException expected) {
		}
	}
}
