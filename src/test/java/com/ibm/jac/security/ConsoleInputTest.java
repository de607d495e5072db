package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Test;

/**
 * Timed console input, and the trust manager that only asks for a chain.
 */
public class ConsoleInputTest {

	private final InputStream stdin = System.in;

	@After
	public void restoreStdin() {
		System.setIn(stdin);
	}

	/** Job: a line typed within the time limit is returned. */
	@Test
	public void typedLineIsReturned() throws Exception {
		final PipedOutputStream keyboard = new PipedOutputStream();
		System.setIn(new PipedInputStream(keyboard));
		Thread user = new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
					keyboard.write("yes\n".getBytes());
					keyboard.flush();
				} catch (Exception e) {
					// the test fails on the missing line
				}
			}
		};
		user.start();
		long start = System.currentTimeMillis();
		assertEquals("yes", new TimedInput().getInput(10000));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	/** Job: nothing typed gives null, the caller's cue to use its default. */
	@Test
	public void timeoutGivesNull() throws Exception {
		System.setIn(new PipedInputStream(new PipedOutputStream())); // the reader ends when interrupted
		assertNull(new TimedInput().getInput(300));
	}

	/** Job: JACClientTrustManager accepts any chain that is present, and nothing else. */
	@Test
	public void clientTrustManagerNeedsAChain() throws Exception {
		X509Certificate[] chain = { TestCerts.selfSigned("CN=Collector", TestCerts.keys()) };
		JACClientTrustManager tm = new JACClientTrustManager();
		tm.checkClientTrusted(chain, "RSA");
		tm.checkServerTrusted(chain, "RSA");
		assertTrue(tm.isClientTrusted(chain));
		assertFalse(tm.isServerTrusted(new X509Certificate[0]));
		assertFalse(tm.isClientTrusted(new X509Certificate[] { null }));
		try {
			tm.checkClientTrusted(null, "RSA");
			fail("accepted no chain");
		} catch (CertificateException e) {
			// expected
		}
	}
}
