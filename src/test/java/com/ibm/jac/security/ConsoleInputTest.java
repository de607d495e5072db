package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Test;

/**
 * Timed console input, and the trust manager that only asks for a chain.
 */
public class ConsoleInputTest {

	/**
	 * Captured at construction so each test can restore it after replacing System.in.
	 */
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
					// The delay makes getInput wait for the line rather than find it already
					// there.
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
		// Well under the 10 s limit: the line ends the wait at once instead of the timeout.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	/** Job: nothing typed gives null, the caller's cue to use its default. */
	@Test
	public void timeoutGivesNull() throws Exception {
		System.setIn(new PipedInputStream(new PipedOutputStream())); // the reader ends when interrupted
		// 300 ms with nobody writing must give null.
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
		// An empty chain is refused like a missing one.
		assertFalse(tm.isServerTrusted(new X509Certificate[0]));
		// A chain whose only entry is null counts as no chain.
		assertFalse(tm.isClientTrusted(new X509Certificate[] { null }));
		try {
			tm.checkClientTrusted(null, "RSA");
			fail("accepted no chain");
		} catch (CertificateException e) {
			// expected
		}
	}

	/** A key manager that presents a self-signed certificate for dn. */
	private static KeyManager[] keyManagers(String dn) throws Exception {
		KeyPair kp = TestCerts.keys();
		return TestCerts.keyManagers(kp, TestCerts.selfSigned(dn, kp));
	}

	/** Whether a TLS server that needs client auth through JACClientTrustManager accepts this client. */
	private static boolean serverAccepts(KeyManager[] client) throws Exception {
		TrustManager[] tms = { new JACClientTrustManager() };
		SSLContext serverCtx = SSLContext.getInstance("TLS");
		serverCtx.init(keyManagers("CN=localhost"), tms, null);
		final SSLServerSocket ss = (SSLServerSocket) serverCtx.getServerSocketFactory()
				.createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ss.setNeedClientAuth(true);
		// accept gives up after 10 s, so a client that never connects cannot hang the test.
		ss.setSoTimeout(10000);
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<Boolean> server = pool.submit(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try (SSLSocket s = (SSLSocket) ss.accept()) {
					s.startHandshake();
					// True only when the handshake gave the server a client certificate.
					return s.getSession().getPeerCertificates().length > 0;
				} catch (javax.net.ssl.SSLException e) {
					// A failed handshake counts as refusal.
					return false;
				}
			}
		});
		SSLContext clientCtx = SSLContext.getInstance("TLS");
		// The client checks the server through the same manager, which takes its self-signed
		// certificate.
		clientCtx.init(client, tms, null);
		try (SSLSocket s = (SSLSocket) clientCtx.getSocketFactory()
				.createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
			s.startHandshake();
			// The server's verdict decides, whether or not the client saw the handshake fail.
			return server.get(10, TimeUnit.SECONDS);
		} catch (javax.net.ssl.SSLException e) {
			return server.get(10, TimeUnit.SECONDS);
		} finally {
			// In finally, so the thread and port are freed even when a timeout or failure ends the
			// call.
			pool.shutdownNow();
			ss.close();
		}
	}

	/** Job: a TLS server checking clients through JACClientTrustManager takes one with a chain, not one without. */
	@Test
	public void tlsServerNeedsClientChain() throws Exception {
		assertTrue(serverAccepts(keyManagers("CN=Collector")));
		// Passes null key managers, so no certificate made by this test is offered.
		assertFalse(serverAccepts(null));
	}
}
