/*
 * Checks the key store bootstrap end to end: run feeds the inputs to main through a replaced
 * standard input. The test then opens both written stores as PKCS12, checks the certificate chain,
 * and rereads server.ini in the directory's parent. A second run, one second later, must leave
 * four entries, one of them a server.jks- backup.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: JACKeyStoreBootstrap reads directory, name and the two passwords from standard input,
 * writes master.jks and server.jks (masterCert -> authCert -> sslCert) and encodes the
 * passwords of ../server.ini; a second run backs the old key stores up.
 */
public class JACKeyStoreBootstrapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void run(File dir) {
		InputStream oldIn = System.in;
		// Input lines in order: directory, name scm1, master password, server password; the final
		// newline ends the last line.
		System.setIn(new ByteArrayInputStream((dir.getPath() + "\nscm1\nmasterpw\nserverpw\n").getBytes(StandardCharsets.US_ASCII)));
		try {
			JACKeyStoreBootstrap.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave later tests reading this input.
			System.setIn(oldIn);
		}
	}

	@Test
	public void writesKeyStoresWithChainAndEncodesPasswords() throws Exception {
		File dir = tmp.newFolder("keys");
		// Sits in the temporary root, the parent of dir, where the bootstrap looks for server.ini.
		File ini = new File(tmp.getRoot(), "server.ini");
		Files.write(ini.toPath(), "db.password=dbpw\n".getBytes(StandardCharsets.US_ASCII));

		run(dir);

		KeyStore server = KeyStore.getInstance("PKCS12");
		server.load(new FileInputStream(new File(dir, "server.jks")), "serverpw".toCharArray());
		Certificate[] chain = server.getCertificateChain("sslCert");
		assertEquals(3, chain.length);
		assertEquals("CN=scm1 SSL Certificate", ((X509Certificate)chain[0]).getSubjectX500Principal().getName());
		assertEquals("CN=scm1 Master Certificate", ((X509Certificate)chain[2]).getSubjectX500Principal().getName());
		// verify throws unless each certificate is signed by the next one's key, so the chain runs
		// from SSL leaf to master root.
		chain[0].verify(chain[1].getPublicKey());
		chain[1].verify(chain[2].getPublicKey());
		for (int i = 0; i < chain.length; i++) {
			assertEquals("SHA256withRSA", ((X509Certificate)chain[i]).getSigAlgName());
			assertEquals(2048, ((java.security.interfaces.RSAPublicKey)chain[i].getPublicKey()).getModulus().bitLength());
		}
		KeyStore master = KeyStore.getInstance("PKCS12");
		master.load(new FileInputStream(new File(dir, "master.jks")), "masterpw".toCharArray());
		// The master store's certificate must be the same certificate as the root of the server
		// chain.
		assertEquals(chain[2], master.getCertificateChain("masterCert")[0]);
		assertEquals("db.password=" + Base64.encodeString("###dbpw", false) + "\n",
			new String(Files.readAllBytes(ini.toPath()), StandardCharsets.US_ASCII));

		Thread.sleep(1000); // backups are named by the second
		run(dir);
		String[] names = dir.list();
		// Two stores plus two backups; only the server backup's name is checked, and the joined
		// names become the failure message.
		assertEquals(4, names.length);
		assertTrue(String.join(",", names), String.join(",", names).contains("server.jks-"));
	}
}
