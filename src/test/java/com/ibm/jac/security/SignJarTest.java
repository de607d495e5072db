/*
 * Creates a key store with one self-signed key and a small JAR, then runs signJar's main with the
 * store, password, alias, input and output paths. It opens the output with JDK verification turned
 * on and checks the entry's signer, the kept Main-Class attribute and the signature file.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: signJar signs a JAR with a key of a key store, so that the JDK's JAR verifier accepts it.
 */
public class SignJarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void signedJarVerifies() throws Exception {
		File ks = new File(tmp.getRoot(), "signer.jks");
		JarFixture.newKeyStore(ks, "CN=Collector Signer", "SignerKey", "storepw");
		File in = JarFixture.newJar(tmp.newFile("in.jar"), "class bytes");
		File out = new File(tmp.getRoot(), "out.jar");

		signJar.main(new String[] { ks.getPath(), "storepw", "SignerKey", in.getPath(), out.getPath() });

		// The true argument turns on verification, so a bad signature makes reading the entry
		// fail.
		JarFile jar = new JarFile(out, true);
		JarEntry entry = jar.getJarEntry("com/example/Hello.class");
		// getCodeSigners is only filled in after the entry's bytes have been read to the end.
		jar.getInputStream(entry).readAllBytes();
		assertNotNull("entry is signed", entry.getCodeSigners());
		X509Certificate signer = (X509Certificate)entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0);
		assertEquals("CN=Collector Signer", signer.getSubjectX500Principal().getName());
		assertEquals("com.example.Hello", jar.getManifest().getMainAttributes().getValue("Main-Class"));
		// The signature file is named from the alias upper-cased and cut to eight characters, so
		// SignerKey becomes SIGNERKEY and then SIGNERKE.
		assertNotNull(jar.getEntry("META-INF/SIGNERKE.SF"));
		jar.close();
	}
}
