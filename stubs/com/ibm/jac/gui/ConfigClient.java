/*
 * Stand-in for the SCM console's ConfigClient (com.ibm.jac.gui.ConfigClient), the
 * configuration GUI of the SCM server, which is not part of this project.  It holds
 * what the console's security pieces use: the connection to the server (`server`),
 * with the collection key store kept in memory and an authorizer CA key that signs
 * certificate requests; the config session to a collector, which keeps the certificates
 * sent to it; the error dialog; and the flag set when a server certificate is rejected.
 */
package com.ibm.jac.gui;

import com.ibm.jac.CertInfo;
import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.security.JACKeyStoreException;
import com.ibm.jac.security.JACKeyStoreIBM;
import com.ibm.jac.server.aco.InvalidAccessException;
import com.ibm.security.pkcs10.CertificationRequest;

import java.awt.GraphicsEnvironment;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ConfigClient {

	/** Set when the user rejects the certificate of the server being connected to. */
	public static boolean rejectedCertificate = false;

	/** The server this console is connected to, null when not connected. */
	public Server server;

	private Session session;

	/**
	 * Create a console connected to a new server.
	 */
	public ConfigClient() throws JACKeyStoreException {
		server = new Server();
		session = new Session();
	}

	/**
	 * @return the config session to the collector being configured
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * Show an exception to the user (on stderr when there is no display).
	 *
	 * @param e the exception
	 */
	public void jacErrorDialog(Exception e) {
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(e);
		} else {
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The SCM server as the console sees it.
	 */
	public static class Server {

		private byte[] keystore;
		private X509Certificate caCert;
		private KeyPair caKeys;

		/**
		 * A server with no collection key store and a new self-signed authorizer CA.
		 */
		public Server() throws JACKeyStoreException {
			caKeys = JACKeyStore.generateKeyPair(JACKeyStore.DEFAULT_KEY_TYPE, JACKeyStore.DEFAULT_KEYSIZE);
			Date now = new Date();
			caCert = JACKeyStoreIBM.createSelfSignedCert("CN=SCM Authorizer CA", "authorizer", caKeys,
					new Date(now.getTime() - 86400000L), new Date(now.getTime() + 4 * 365 * 86400000L),
					JACKeyStore.DEFAULT_SIGNING_ALGO);
		}

		/**
		 * @return the collection key store file, null if the server has none
		 */
		public byte[] getKeystore() throws InvalidAccessException, RemoteException {
			return keystore == null ? null : (byte[]) keystore.clone();
		}

		/**
		 * @param newks the new collection key store file
		 */
		public void setKeystore(byte[] newks) throws RemoteException {
			keystore = (byte[]) newks.clone();
		}

		/**
		 * Sign a certificate request with the authorizer CA key.
		 *
		 * @param alias the alias of the key the request is for
		 * @param request the DER encoded PKCS#10 request
		 * @return the new certificate and the CA certificate
		 */
		public CertInfo createAuthorizerCert(String alias, byte[] request) throws Exception {
			Date now = new Date();
			X509Certificate cert = JACKeyStoreIBM.signRequest(new CertificationRequest(request),
					new Date(now.getTime() - 86400000L), new Date(now.getTime() + 4 * 365 * 86400000L),
					caCert, caKeys.getPrivate(), JACKeyStore.DEFAULT_SIGNING_ALGO);
			return new CertInfo(new X509Certificate[] { cert, caCert });
		}

		/**
		 * @return the authorizer CA certificate
		 */
		public X509Certificate getCACert() {
			return caCert;
		}
	}

	/**
	 * A config session to a collector.
	 */
	public static class Session {

		private CollectorSecurity collectorSecurity = new CollectorSecurity();

		public CollectorSecurity getCollectorSecurity() {
			return collectorSecurity;
		}
	}

	/**
	 * The security settings of the collector at the other end of a session.
	 */
	public static class CollectorSecurity {

		private Vector certs = new Vector();

		/**
		 * Send a certificate to the collector.
		 *
		 * @param info the certificate and its chain
		 */
		public void addCert(CertInfo info) {
			certs.add(info);
		}

		/**
		 * @return the certificates sent to the collector
		 */
		public Vector getCerts() {
			return certs;
		}
	}
}
