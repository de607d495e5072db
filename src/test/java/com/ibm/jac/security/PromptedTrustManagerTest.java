/*
 * Tests PromptedTrustManager by subclassing it as User, which answers every certificate prompt
 * with a fixed value and counts how often it was asked. connect runs a real TLS handshake over
 * loopback against a one-shot server thread that presents a self-signed certificate created on
 * first use. The tests show that a rejected certificate fails the handshake and sets
 * ConfigClient.rejectedCertificate. They also show that an accept-forever answer is kept in the
 * store file, so a later instance is not asked, and that accept-once lasts only for the instance
 * that got it.
 */
package com.ibm.jac.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.gui.ConfigClient;

import java.io.File;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's prompted trust of server certificates.  The user's answer is given
 * by overriding the dialog.
 */
public class PromptedTrustManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The console user, who answers each prompt the same way. */
	static class User extends PromptedTrustManager {
		/**
		 * The answer returned at every prompt, one of the PromptedTrustManager answer constants.
		 */
		int answer;
		/**
		 * Counts calls to confirmNewCertificate, so a test can tell whether the user was asked at
		 * all.
		 */
		int asked;

		User(int answer) {
			this.answer = answer;
		}

		/**
		 * Replaces the dialog, so no window opens and the answer is always the fixed one.
		 */
		public int confirmNewCertificate(X509Certificate cert) {
			asked++;
			return answer;
		}
	}

	/**
	 * Static, so every connection in both tests presents the same key and certificate.
	 */
	private static KeyPair serverKeys;
	private static X509Certificate serverCert;

	/**
	 * Creates the key pair and certificate on the first call; being synchronized, the null check
	 * and both assignments happen under one lock.
	 */
	private static synchronized X509Certificate serverCert() throws Exception {
		if (serverCert == null) {
			serverKeys = TestCerts.keys();
			serverCert = TestCerts.selfSigned("CN=localhost, O=SCM Server", serverKeys);
		}
		return serverCert;
	}

	/** Connects to a TLS server on loopback that presents the server certificate. */
	private void connect(TrustManager tm) throws Exception {
		X509Certificate cert = serverCert();
		SSLContext serverCtx = SSLContext.getInstance("TLS");
		serverCtx.init(TestCerts.keyManagers(serverKeys, cert), null, null);
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		final SSLServerSocket ss = (SSLServerSocket) serverCtx.getServerSocketFactory()
				.createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread server = new Thread() {
			public void run() {
				// Accepts one client and handshakes; an exception here is expected when the client
				// refuses the certificate, so it is ignored.
				try (SSLSocket s = (SSLSocket) ss.accept()) {
					s.startHandshake();
				} catch (Exception e) {
					// the client rejected us
				}
			}
		};
		server.start();
		SSLContext clientCtx = SSLContext.getInstance("TLS");
		// With null key managers the client presents no certificate, and tm alone decides whether
		// the server is trusted.
		clientCtx.init(null, new TrustManager[] { tm }, null);
		try (SSLSocket s = (SSLSocket) clientCtx.getSocketFactory()
				.createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
			s.startHandshake();
		} finally {
			// Waits at most five seconds for the server thread, then closes the listening socket
			// whether or not the handshake succeeded.
			server.join(5000);
			ss.close();
		}
	}

	/** Job: reject fails the connection; accept for ever stores the certificate in public.jks. */
	@Test
	public void rejectThenAcceptForever() throws Exception {
		String store = new File(tmp.getRoot(), "public.jks").getPath();
		User rejecting = new User(PromptedTrustManager.REJECT);
		rejecting.init(store, "public");
		// The flag is static, so it is reset first to make sure this handshake is what sets it.
		ConfigClient.rejectedCertificate = false;
		try {
			connect(rejecting);
			fail("connected to a rejected server");
		} catch (SSLHandshakeException e) {
			assertTrue(ConfigClient.rejectedCertificate);
		}

		User accepting = new User(PromptedTrustManager.ACCEPT_FOREVER);
		accepting.init(store, "public");
		connect(accepting);
		// Exactly one prompt happened during the handshake.
		assertEquals(1, accepting.asked);

		User later = new User(PromptedTrustManager.REJECT); // a later console session
		later.init(store, "public");
		connect(later);
		// The new instance loads the same file and finds the stored certificate, so it is never
		// asked and its REJECT answer is never used.
		assertEquals(0, later.asked);
	}

	@Test
	public void acceptForTheSessionOnly() throws Exception {
		String store = new File(tmp.getRoot(), "public.jks").getPath();
		X509Certificate[] chain = { serverCert() };
		User user = new User(PromptedTrustManager.ACCEPT_ONCE);
		user.init(store, "public");
		// Called twice directly, without a handshake; the count of one shows the second call
		// reused the accepted certificate.
		user.checkServerTrusted(chain, "RSA");
		user.checkServerTrusted(chain, "RSA");
		assertEquals(1, user.asked);

		User later = new User(PromptedTrustManager.REJECT);
		later.init(store, "public");
		try {
			later.checkServerTrusted(chain, "RSA");
			fail("a certificate accepted for one session was kept");
		} catch (CertificateException e) {
			// A new instance on the same store is asked again and, answering REJECT, throws
			// CertificateException.
			assertEquals(1, later.asked);
		}
	}
}
