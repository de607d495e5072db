/*
 * Checks the client's key set-up and the signature thresholds applied to collector JARs. setUp
 * installs a proxy global client whose getRootDirectory returns the temp root and whose other
 * methods return null. That makes SecurityManager keep public.jks inside the temp folder. The
 * security info is static, so tearDown puts empty lists with zero thresholds back in force once a
 * test has set any.
 */
package com.ibm.scm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.jac.JACException;
import com.ibm.jac.SAMCollectorSecInfo;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.security.JARUnsigner;
import com.ibm.jac.security.JarFixture;
import com.ibm.scm.common.Client;
import com.ibm.scm.common.ClientInterface;

/**
 * Jobs: the client's key set-up (SecurityManager.init) and the collector JAR checks
 * against the provider and authorizer fingerprints and thresholds of the security info.
 */
public class SecurityManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		final String root = tmp.getRoot().getPath();
		// Every method other than getRootDirectory answers null.
		Client.setGlobalClient((ClientInterface)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ClientInterface.class },
				(proxy, method, args) -> method.getName().equals("getRootDirectory") ? root : null));
	}

	/**
	 * Set only by the test that sets security info, so tearDown resets it just in that case.
	 */
	private SecurityManager sm;

	@After
	public void tearDown() throws Exception {
		if (sm != null) {
			// the security info is static: leave none in force for later tests
			sm.setSecurityInfo(SCMMessage.buildSecInfo(new SAMCollectorSecInfo(new ArrayList(), new ArrayList(), 0, 0)));
		}
		Client.setGlobalClient(null);
	}

	@Test
	public void initCreatesClientKeyThenLoadsIt() throws Exception {
		// Neither file exists yet, so the first init must create the client key.
		String store = new File(tmp.getRoot(), "client.jks").getPath();
		SecurityManager sm = new SecurityManager();
		sm.init(store, "clientkey", "client");

		String fp = sm.getFingerprint();
		assertNotNull(fp);
		// init also writes public.jks under the root the proxy returns.
		assertTrue(new File(tmp.getRoot(), "public.jks").exists());
		// The store is read as PKCS12 with the same password, and the certificate under the alias
		// must give the same fingerprint as getFingerprint.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(store), "client".toCharArray());
		assertEquals(fp, JACKeyStore.fingerprintCert((X509Certificate)ks.getCertificate("clientkey")));

		// A second init on the existing store loads the key instead of making a new one, so the
		// fingerprint stays the same.
		SecurityManager second = new SecurityManager();
		second.init(store, "clientkey", "client");
		assertEquals(fp, second.getFingerprint());
	}

	/**
	 * Passes only if verifyCollectorSecurity throws a JACException whose message contains the
	 * given reason.
	 */
	private static void expectRefused(File jar, String why) throws Exception {
		try {
			SecurityManager.verifyCollectorSecurity(jar);
			fail("collector accepted");
		} catch (JACException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(why));
		}
	}

	@Test
	public void collectorNeedsProviderAndAuthorizerSignatures() throws Exception {
		File provider = tmp.newFile("provider.jks");
		File authorizer = tmp.newFile("authorizer.jks");
		String provFp = JACKeyStore.fingerprintCert(
				JarFixture.newKeyStore(provider, "CN=Provider", "IBMKEY", "provpw").getKeyCertChain("IBMKEY")[0]);
		X509Certificate authCert = JarFixture.newKeyStore(authorizer, "CN=Authorizer", "AuthKey", "authpw").getKeyCertChain("AuthKey")[0];
		String authFp = JACKeyStore.fingerprintCert(authCert);
		// One JAR signed by both keys, with the provider key under alias IBMKEY and the authorizer
		// key under AuthKey.
		File jar = JarFixture.newJar(tmp.newFile("Hello.jar"), "collector code");
		JarFixture.sign(jar, provider, "provpw", "IBMKEY");
		JarFixture.sign(jar, authorizer, "authpw", "AuthKey");
		sm = new SecurityManager();
		sm.init(new File(tmp.getRoot(), "client.jks").getPath(), "clientkey", "client");

		// A threshold of one provider and one authorizer, each matching a signer, accepts the JAR.
		sm.setSecurityInfo(SCMMessage.buildSecInfo(new SAMCollectorSecInfo(
				new ArrayList(Arrays.asList(provFp)), new ArrayList(Arrays.asList(authFp)), 1, 1)));
		SecurityManager.verifyCollectorSecurity(jar);

		// The second provider fingerprint signs nothing, so a threshold of 2 finds only 1 match
		// and refuses.
		sm.setSecurityInfo(SCMMessage.buildSecInfo(new SAMCollectorSecInfo(
				new ArrayList(Arrays.asList(provFp, "00:11:22")), new ArrayList(Arrays.asList(authFp)), 2, 1)));
		expectRefused(jar, "requires 2 provider(s), only found 1");

		sm.setSecurityInfo(SCMMessage.buildSecInfo(new SAMCollectorSecInfo(
				new ArrayList(Arrays.asList(provFp)), new ArrayList(Arrays.asList(authFp)), 1, 1)));
		// Removing the authorizer's signature leaves 0 authorizer matches against a threshold of
		// 1.
		Files.write(jar.toPath(), JARUnsigner.removeJARSignature(Files.readAllBytes(jar.toPath()), authCert));
		expectRefused(jar, "requires 1 authorizer(s), only found 0");
	}
}
