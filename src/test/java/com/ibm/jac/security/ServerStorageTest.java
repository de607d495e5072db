/*
 * Exercises two server storage paths. A JACKeyStore is stored into a Keystore record through
 * DBKeyStorage, found again by name through KeystoreHome, loaded with its password and then
 * emptied. EncodedProperties.getServerInstance merges server.ini with the global properties from
 * DBPropertiesHome, and each setProperty is checked against the source that holds its key.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.server.DBPropertiesHome;
import com.ibm.jac.server.Keystore;
import com.ibm.jac.server.KeystoreHome;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's key stores in Keystore records, and its properties from server.ini and the database.
 */
public class ServerStorageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job: a key store is stored into a Keystore record and loaded back from it. */
	@Test
	public void keyStoreThroughKeystoreRecords() throws Exception {
		X509Certificate cert = TestCerts.selfSigned("CN=Master", TestCerts.keys());
		JACKeyStore ks = new JACKeyStore();
		ks.create("storepass");
		ks.storeCert("master", cert);
		// A new Keystore record named server with no contents yet; storing into it is what lets
		// findByName return it below.
		ks.store(new DBKeyStorage(new Keystore("server", null)));

		JACKeyStore loaded = new JACKeyStore();
		// Loading needs the same password that create was given.
		loaded.load(new DBKeyStorage(KeystoreHome.findByName("server")), "storepass");
		assertEquals(cert, loaded.getCert("master"));

		// emptyKeystore leaves a record with zero-length contents rather than removing it, because
		// findByName still returns it afterwards.
		new DBKeyStorage(KeystoreHome.findByName("server")).emptyKeystore();
		assertEquals(0, KeystoreHome.findByName("server").getKeystore().length);
	}

	/** Job: server.ini and the global properties merge, and each change is saved where its key lives. */
	@Test
	public void propertiesMergeAndSave() throws Exception {
		File ini = tmp.newFile("server.ini");
		// mail.host appears in both the file and the global properties, to show which source wins.
		Files.write(ini.toPath(), "# server settings\nserver.port=9443\nldap.password=secret\nmail.host=file\n"
				.getBytes("ISO-8859-1"));
		Map global = new HashMap();
		global.put("mail.host", "localhost");
		global.put("report.days", "30");
		DBPropertiesHome.setGlobalProperties(global);

		EncodedProperties props = EncodedProperties.getServerInstance(ini.getPath());
		Properties merged = props.getProperties();
		assertEquals("9443", merged.getProperty("server.port"));
		assertEquals("secret", merged.getProperty("ldap.password"));
		// The result is localhost, not file: for a key present in both sources the global property
		// wins.
		assertEquals("localhost", merged.getProperty("mail.host"));
		assertEquals("30", merged.getProperty("report.days"));
		// Building the instance also rewrites the clear-text password in the file into encoded
		// form.
		assertTrue(new String(Files.readAllBytes(ini.toPath()), "ISO-8859-1").contains("ldap.password=IyMj"));

		// report.days exists only in the database, ldap.password only in the file, and
		// unmanaged.key in neither.
		props.setProperty("report.days", "60");
		props.setProperty("ldap.password", "changed");
		props.setProperty("unmanaged.key", "x");
		merged = props.getProperties();
		// The database value changed, so setProperty wrote report.days back to the global
		// properties.
		assertEquals("60", DBPropertiesHome.getGlobalProperties().get("report.days"));
		assertEquals("changed", merged.getProperty("ldap.password"));
		// A key that exists in neither source is not added by setProperty.
		assertEquals(null, merged.getProperty("unmanaged.key"));
		// The clear text of the new password does not appear in the file after the change.
		assertTrue(!new String(Files.readAllBytes(ini.toPath()), "ISO-8859-1").contains("changed"));
	}
}
