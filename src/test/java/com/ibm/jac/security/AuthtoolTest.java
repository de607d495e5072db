package com.ibm.jac.security;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: authtool -verify lists the signers and fails unsigned or tampered JARs;
 * authtool -auth co-signs a JAR in place after asking for the password and a Y.
 */
public class AuthtoolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PrintStream oldOut, oldErr;
	private InputStream oldIn;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private File ini, signed;

	@Before
	public void setUp() throws Exception {
		oldOut = System.out;
		oldErr = System.err;
		oldIn = System.in;
		File provider = tmp.newFile("provider.jks");
		// The alias IBMKEY is the required signer named in the ini below.
		JACKeyStoreIBM providerKs = JarFixture.newKeyStore(provider, "CN=Provider", "IBMKEY", "provpw");
		File authorizer = tmp.newFile("authorizer.jks");
		JarFixture.newKeyStore(authorizer, "CN=Authorizer", "AuthKey", "authpw");
		// public key store with the provider's certificate, required on every collector
		JACKeyStore pub = new JACKeyStore();
		pub.create("pubpw");
		// Only the provider's certificate goes in, not its private key.
		pub.storeCert("IBMKEY", providerKs.getKeyCertChain("IBMKEY")[0]);
		File pubFile = new File(tmp.getRoot(), "public.jks");
		pub.store(new FileKeyStorage(pubFile), "pubpw");
		// Everything before the first dot of the path names the store's password key:
		// /tmp/j1/public for /tmp/j1/public.jks.
		String pubName = pubFile.getPath().substring(0, pubFile.getPath().indexOf('.'));

		ini = new File(tmp.getRoot(), "authtool.ini");
		FileWriter w = new FileWriter(ini);
		w.write("collector.verify.public.keystores=" + pubFile.getPath() + "\n");
		w.write("collector.verify.public.keystores." + pubName + ".password=pubpw\n");
		w.write("collector.verify.required_signers=IBMKEY\n");
		w.write("authtool.private.keystore=" + authorizer.getPath() + "\n");
		w.write("authtool.authkey=AuthKey\n");
		w.close();

		signed = JarFixture.newJar(tmp.newFile("signed.jar"), "collector code");
		JarFixture.sign(signed, provider, "provpw", "IBMKEY");
		// Autoflush, and both streams into one buffer, so the assertions see output and errors in
		// the order written.
		PrintStream ps = new PrintStream(out, true);
		System.setOut(ps);
		System.setErr(ps);
	}

	@After
	public void tearDown() {
		System.setOut(oldOut);
		System.setErr(oldErr);
		System.setIn(oldIn);
	}

	@Test
	public void verifyListsSignersAndFailsUnsignedOrTampered() throws Exception {
		File unsigned = JarFixture.newJar(tmp.newFile("unsigned.jar"), "collector code");
		File tampered = tmp.newFile("tampered.jar");
		ZipInputStream zin = new ZipInputStream(new FileInputStream(signed));
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(tampered));
		// Every entry, the manifest and signature files included, is copied as is except the
		// class.
		for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
			byte[] b = zin.readAllBytes();
			zout.putNextEntry(new ZipEntry(e.getName()));
			// Only the class contents change, so the signature files still hold the old digest.
			zout.write(e.getName().endsWith(".class") ? "collector CODE".getBytes(StandardCharsets.US_ASCII) : b);
		}
		zin.close();
		zout.close();

		authtool.main(new String[] { "-verify", "-authini", ini.getPath(), signed.getPath(), unsigned.getPath(), tampered.getPath() });

		String log = out.toString();
		// The newline and two spaces are the exact layout of authtool's signer listing.
		assertTrue(log, log.contains(signed.getPath() + " verified.\n  Signed by: IBMKEY (CN=Provider)"));
		assertTrue(log, log.contains("Failed to verify " + unsigned.getPath() + ": Required signature not found"));
		// The altered class no longer matches the digest in the signed manifest.
		assertTrue(log, log.contains("Failed to verify " + tampered.getPath() + ": SHA1 digest error"));
	}

	@Test
	public void authCoSignsInPlace() throws Exception {
		// The first line answers the password prompt, the second the confirmation.
		System.setIn(new LineInputStream("authpw\nY\n"));
		authtool.main(new String[] { "-auth", "-authini", ini.getPath(), signed.getPath() });
		// Drops the -auth output so only the verify run is checked.
		out.reset();

		authtool.main(new String[] { "-verify", "-authini", ini.getPath(), signed.getPath() });

		String log = out.toString();
		assertTrue(log, log.contains("Signed by: IBMKEY (CN=Provider)"));
		// The co-signer appears beside the provider, so signing added a signature rather than
		// replacing one.
		assertTrue(log, log.contains("Signed by: CN=Authorizer (CN=Authorizer)"));
	}

	/** Standard input as a terminal gives it: one line per read, since authtool reads it with two readers. */
	static class LineInputStream extends InputStream {
		private final byte[] data;
		private int pos;

		LineInputStream(String text) {
			data = text.getBytes(StandardCharsets.US_ASCII);
		}

		public int read() {
			// The bytes are ASCII, so none turns negative and reads as -1.
			return (pos < data.length) ? data[pos++] : -1;
		}

		/**
		 * Stops after a newline so one buffered reader cannot take the Y meant for the other.
		 */
		public int read(byte[] b, int off, int len) {
			if (pos >= data.length) {
				return -1;
			}
			int n = 0;
			while (n < len && pos < data.length) {
				b[off + n++] = data[pos];
				if (data[pos++] == '\n') {
					break;
				}
			}
			return n;
		}
	}
}
