/*
 * Runs SCMClient's constructor in this JVM, with SCMHOME pointed at a temp folder. It then reads
 * the client.pref written there through Preferences keyed by ClientPref. The first test checks the
 * defaults written on a first start and that start() refuses with no server. The second checks
 * that a legacy [JAC] file is migrated. SCMHOME is a JVM-wide property, so it is restored after
 * each test.
 */
package com.ibm.scm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.scm.common.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start of the agent in this JVM (SCMClient's constructor and start()): a first
 * start writes client.pref with defaults and the lock file and, with no server
 * set, aborts; a legacy ClientJAC [JAC] file is migrated.
 */
public class ClientPrefsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test instance is built, before a test sets SCMHOME.
	 */
	private final String oldHome = System.getProperty("SCMHOME");

	@After
	public void restoreHome() {
		if (oldHome == null)
			System.clearProperty("SCMHOME");
		else
			System.setProperty("SCMHOME", oldHome);
	}

	/**
	 * Parses a pref file with the ClientPref definitions, so get and getInt read the keys by those
	 * names.
	 */
	private static Preferences load(File f) throws Exception {
		Preferences prefs = new Preferences(ClientPref.class);
		FileInputStream in = new FileInputStream(f);
		prefs.load(in);
		in.close();
		return prefs;
	}

	@Test
	public void firstStartWritesDefaultsAndAbortsWithoutServer() throws Exception {
		File home = tmp.newFolder("client");
		System.setProperty("SCMHOME", home.getPath());

		new SCMClient();

		assertTrue(new File(home, "lock").exists());
		String text = new String(Files.readAllBytes(new File(home, "client.pref").toPath()));
		assertTrue(text.contains("[server]") && text.contains("server.port=1951") && text.contains("client.port=1950"));
		// The server entry is written empty, and with no server set start() is expected to return
		// false.
		assertEquals("", load(new File(home, "client.pref")).get(ClientPref.SERVER));
		assertFalse(SCMClient.start());
	}

	@Test
	public void legacyJacPreferencesAreMigrated() throws Exception {
		File home = tmp.newFolder("client");
		System.setProperty("SCMHOME", home.getPath());
		File pref = new File(home, "client.pref");
		// Worked example: jac_host becomes SERVER and export_port 2950 becomes CLIENT_PORT.
		// flusher_sleep_time 60000 becomes FLUSH_INTERVAL 60, and max_queue_size becomes
		// QUEUE_MAX. The original text is kept unchanged as client.pref.OLD, and CLIENT_TYPE comes
		// out as push.
		String legacy = "[JAC]\njac_host=scm.example.com\nexport_port=2950\nflusher_sleep_time=60000\nmax_queue_size=50\n";
		Files.write(pref.toPath(), legacy.getBytes());

		new SCMClient();

		assertEquals(legacy, new String(Files.readAllBytes(new File(home, "client.pref.OLD").toPath())));
		Preferences prefs = load(pref);
		assertEquals("scm.example.com", prefs.get(ClientPref.SERVER));
		assertEquals(2950, prefs.getInt(ClientPref.CLIENT_PORT));
		assertEquals(60, prefs.getInt(ClientPref.FLUSH_INTERVAL));
		assertEquals(50, prefs.getInt(ClientPref.QUEUE_MAX));
		assertEquals("push", prefs.get(ClientPref.CLIENT_TYPE));
	}
}
