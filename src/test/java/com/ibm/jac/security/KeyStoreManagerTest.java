/*
 * Drives KeyStoreManager over a ConfigClient console. A store is created and opened with its
 * password, then a key is created, renamed, re-passworded and deleted, with refresh showing what
 * the server holds after each step. Other cases cover a wrong store password, deleting the store,
 * a server that refuses access, and calls made after the console's server is set to null. Those
 * calls must fail with the NotConnected text.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.CertInfo;
import com.ibm.jac.gui.ConfigClient;
import com.ibm.jac.server.aco.InvalidAccessException;

import java.security.Key;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The console's key store manager against a stand-in server.
 */
public class KeyStoreManagerTest {

	/**
	 * Expected message of calls made without a server, looked up by key so the asserts follow
	 * whatever the bundle says.
	 */
	private static final String NOT_CONNECTED =
		ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels").getString("NotConnected");

	/** Job: fetch, open, create a key the server signs, rename, change passwords, delete, commit. */
	@Test
	public void keyStoreFullCycle() throws Exception {
		ConfigClient console = new ConfigClient();
		KeyStoreManager ksm = new KeyStoreManager(console);
		ksm.createKeyStore("storepass");
		ksm.reloadSecure("storepass");

		CertInfo info = ksm.createKey("CN=Collector Signer", "signer", "keypass");
		X509Certificate[] chain = info.getChain();
		// The new leaf must be signed by the server's CA key; verify throws otherwise.
		chain[0].verify(console.server.getCACert().getPublicKey());
		// The created key's CertInfo also becomes the first certificate of the session's collector
		// security.
		assertEquals(info, console.getSession().getCollectorSecurity().getCerts().get(0));

		ksm.refresh(); // what the server now holds
		assertEquals(Arrays.asList(new String[] { "signer" }), ksm.getKeyNames());
		// After refresh the store is reopened before chains or keys are read from it.
		ksm.reloadSecure("storepass");
		assertEquals(Arrays.asList(chain), Arrays.asList(ksm.getCertChain("signer")));

		ksm.renameKey("signer", "authkey", "keypass");
		Key key = ksm.getKey("authkey", "keypass");
		ksm.changeKeyPassword("authkey", key, "newkeypass");
		ksm.changeKeyStorePassword("newstorepass");

		ksm.refresh();
		assertEquals(Arrays.asList(new String[] { "authkey" }), ksm.getKeyNames());
		ksm.reloadSecure("newstorepass");
		// The key read under the new store and key passwords equals the one read before both
		// changes.
		assertEquals(key, ksm.getKey("authkey", "newkeypass"));

		ksm.deleteKey("authkey");
		ksm.refresh();
		assertTrue(ksm.getKeyNames().isEmpty());
	}

	@Test
	public void wrongPasswordLeavesTheStoreUnopened() throws Exception {
		KeyStoreManager ksm = new KeyStoreManager(new ConfigClient());
		ksm.createKeyStore("storepass");
		try {
			ksm.reloadSecure("guess");
			fail("opened with a wrong password");
		} catch (JACKeyStoreException e) {
			// A failed open leaves the manager not secure instead of half-open.
			assertFalse(ksm.isSecure());
		}
	}

	@Test
	public void noKeyStoreWhenDeletedOrAccessRefused() throws Exception {
		KeyStoreManager ksm = new KeyStoreManager(new ConfigClient());
		ksm.createKeyStore("storepass");
		assertTrue(ksm.isKeyStoreLoaded());
		ksm.deleteKeyStore();
		assertFalse(ksm.isKeyStoreLoaded());

		ConfigClient refusing = new ConfigClient();
		// Overrides only getKeystore; refresh must absorb the refusal and end with no store
		// loaded.
		refusing.server = new ConfigClient.Server() {
			public byte[] getKeystore() throws InvalidAccessException {
				throw new InvalidAccessException("not an administrator");
			}
		};
		ksm = new KeyStoreManager(refusing);
		ksm.refresh();
		assertFalse(ksm.isKeyStoreLoaded());
	}

	@Test
	public void serverCallsNeedAConnection() throws Exception {
		ConfigClient console = new ConfigClient();
		KeyStoreManager ksm = new KeyStoreManager(console);
		ksm.createKeyStore("storepass");
		ksm.reloadSecure("storepass");
		ksm.createKey("CN=Collector Signer", "signer", "keypass");
		try {
			ksm.renameKey("signer", "authkey", "guess");
			fail("renamed with a wrong key password");
		} catch (UnrecoverableKeyException e) {
			// A wrong key password throws UnrecoverableKeyException and leaves the key under its
			// old name and password.
			assertTrue(ksm.getKey("signer", "keypass") != null);
		}
		// From here each server call (rename, commit, createKey) fails with NotConnected, although
		// the store is still open locally.
		console.server = null;
		try {
			ksm.renameKey("signer", "authkey", "keypass");
			fail("renamed without a server");
		} catch (JACKeyStoreException e) {
			assertEquals(NOT_CONNECTED, e.getMessage());
		}
		try {
			ksm.commit();
			fail("committed without a server");
		} catch (JACKeyStoreException e) {
			assertEquals(NOT_CONNECTED, e.getMessage());
		}
		try {
			ksm.createKey("CN=x", "x", "keypass");
			fail("created a key without a server");
		} catch (JACKeyStoreException e) {
			assertEquals(NOT_CONNECTED, e.getMessage());
		}
	}
}
