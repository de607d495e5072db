/*
 * Sets up the client's SSL identity and trust, and checks collector code against the collector
 * security settings. init loads or creates two keystores (a public one for trusted certificates
 * and a private one holding the client key), and creates a self-signed key if none exists. It then
 * reloads the trusted collectors from the client.security file and builds the SSL socket factories
 * from the key and trust managers. setSecurityInfo and writeSecurityInfo save the settings and
 * trusted fingerprints back to that file, while verifyCollectorSecurity runs the static analyzer
 * against the stored settings. init must run before either socket method, because both factories
 * stay null until it completes.
 */
package com.ibm.scm.client;

import com.ibm.jac.JACException;
import com.ibm.jac.SAMCollectorSecInfo;
import com.ibm.jac.SCMMessage;
import com.ibm.jac.SCMPacket;
import com.ibm.jac.TraceLogger;
import com.ibm.jac.security.ClientSideJARAnalyzer;
import com.ibm.jac.security.ConfigurableKeyManager;
import com.ibm.jac.security.FileKeyStorage;
import com.ibm.jac.security.JACKeyStore;
import com.ibm.jac.security.JACKeyStoreException;
import com.ibm.jac.security.JACKeyStoreIBM;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.log.Level;
import com.ibm.scm.common.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.jar.JarException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

public class SecurityManager {
	
	private static final String CLASS_NAME =
	 		com.ibm.scm.client.SecurityManager.class.getName();
	 	 	
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of Sample Vendor\n\n"
	  + "Copyright Sample Vendor Inc. 2003, 2006.  All Rights Reserved\n\n"
	  + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
	  + "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n";

	  private final static String revision = "@(#)39  1.6  src/java/com/ibm/scm/client/SecurityManager.java, hc, scm5112, 080212a  6/27/06  09:07:36";

	  // Public keystore filename
	  private final static String PUBLIC_KS_FILE = "public.jks";
	  
	  // Public keystore password
	  private final static String PUBLIC_KS_PASS = "public";
	  
	  // client certificate
	  private X509Certificate clientSSLCert;

	  // SSL trust manager
	  private SCMServerTrustManager tm;
	  
	  // SSL key manager
	  private ConfigurableKeyManager km;
	  
	  // client certificate chain
	  private X509Certificate[] chain;
	  
	  // socket factory for creating server sockets
	  private SSLServerSocketFactory serverSocketFactory;
	  
	  // socket factory for creating client sockets
	  private SSLSocketFactory socketFactory;
	  
	  // current collector security configuration
	  private static SAMCollectorSecInfo colSecInfo;
	  
	  // public keystore for trusted certificates
	  private JACKeyStore publicKS;
	  
	  // the code anlyzer
	  private static ClientSideJARAnalyzer analyzer;

	  private static TraceLogger log = TraceLogger.getInstance();
		 
	/**
	 * Init
	 *
	 */
	public SecurityManager () {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "SecurityManager()");
		
		// The certificate and chain stay null until init either loads an existing key or creates
		// one. Until then getFingerprint returns null.
		clientSSLCert = null;
		chain = null;
		tm = new SCMServerTrustManager();
		km = new ConfigurableKeyManager();
		publicKS = new JACKeyStore();
		// The analyzer is static, so each new instance replaces the one used by
		// verifyCollectorSecurity for every caller. That static method therefore needs at least
		// one instance to have been constructed first.
		analyzer = new ClientSideJARAnalyzer();
		
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "SecurityManager()");
	}
    
    /**
     * 	Retrieves the fingerprint of the client certificate
     */
    public String getFingerprint() {
    	CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "getFingerprint()");
    	String fp = null;
		// Returns null both when no certificate has been loaded yet and when fingerprinting fails,
		// because the failure is only traced.
		if (clientSSLCert != null) {
			try {
				fp = JACKeyStore.fingerprintCert(clientSSLCert);
			} catch (Exception e) {
				CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME,
				 		"getFingerprint()");
			}
		}
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "getFingerprint()");
    	return fp;
    }
    
	/**
	 * Initialize the client to use SSL
	 * 
	 * @param storename the file name of the client's keystore
	 * @param keyname the alias of the client's key in the keystore
	 * 		is used to uniquely identify the key in the keystore
	 * @param password the password for the keystore
	 * @throws Exception if cannot be initialized
	 */
	public void init(String storename, String keyname, String password) 
			throws Exception {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, 
				"init(String, String, String)");
		
		JACKeyStoreIBM ks;
		File private_file;
		File publicKSFile;
		Key key;
		SSLContext context;
		
		// The public and private keystores are prepared in that order, and both exist on disk
		// before the key lookup runs. A missing file is created and stored empty, so a first run
		// leaves both files behind.
		ks = new JACKeyStoreIBM();
		private_file = new File(storename);
		publicKSFile = new File(
				Client.getRootDirectory() + File.separator + PUBLIC_KS_FILE);
		key = null;
		try {
			// Create the Public keystore
			CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, 
					"init(String, String, String)", "creatingPublicKeystore",
					"com.ibm.jac.msg.ClientLabels");
			if (publicKSFile.exists()){
				FileKeyStorage fileStorage = new FileKeyStorage(publicKSFile);
				// An existing public keystore is loaded with the fixed password and written back
				// at once through the storage it was loaded from.
				publicKS.load(fileStorage, PUBLIC_KS_PASS);
				publicKS.store();
			}else{
				FileKeyStorage fileStorage = new FileKeyStorage(publicKSFile);
				publicKS.create(PUBLIC_KS_PASS);
				publicKS.store(fileStorage);
			}
			log.debug("client keystore setup done...");
			CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, 
					"init(String, String, String)", "publicKeystoreCreated",
					"com.ibm.jac.msg.ClientLabels");			
			// create the private keystore
			CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, 
					"init(String, String, String)","creatingClientKeystore",
					"com.ibm.jac.msg.ClientLabels");
			if (private_file.exists()) {
				FileKeyStorage privateFileStorage = new FileKeyStorage(private_file);
				ks.load(privateFileStorage, password);
			} else {
				FileKeyStorage privateFileStorage = new FileKeyStorage(private_file);
				ks.create(password);
				ks.store(privateFileStorage);
			}
			CommonLog.logMessage(SCMClient.msgLogger, Level.INFO, CLASS_NAME, 
					"init(String, String, String)","clientKeystoreCreated",
					"com.ibm.jac.msg.ClientLabels");
			// A null result means the alias is not in the keystore. A new self-signed key is then
			// made, and the private keystore is written to its file so the same key is found on
			// the next start.
			key = loadSSLKey(ks, keyname, password);
			// no key in the keystore yet, so create one
			if (key == null) {
				log.debug("NO key found, creation new one...");
				key = createSSLKey(ks, keyname, password);
				ks.store(new FileKeyStorage(private_file));
				log.debug("key created: " + key);
			}
		} catch (Exception e) {
			CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME,
					"init(String, String, String)");
			// Every failure while preparing the keystores is traced and then rethrown unchanged,
			// so init stops before any socket factory is built.
			throw e;
		}
		// This runs after the key is ready and before the SSL context is initialised, so the trust
		// manager already holds the saved collector fingerprints when the factories are created.
		loadSecurityInfo();
		km.setKey(keyname, key, chain);
		
		context = null;
	    try {
			// If the default providers do not offer the "SSL" protocol, the IBM JSSE provider is
			// tried. A failure there propagates out of init.
			context = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException e) {
			Provider provider = new IBMJSSEProvider();
			context = SSLContext.getInstance("SSL", provider);
		}
		context.init(new X509KeyManager[]{km},
				new TrustManager[]{tm}, null);
		
		serverSocketFactory = context.getServerSocketFactory();
		socketFactory = context.getSocketFactory();
		
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME,
				"init(String, String, String)");
	}
	
	public SSLServerSocket getServerSocket(int port, int backlog,
				InetAddress addr) throws IOException {
		
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, 
				"getServerSocket(int, int, InetAddress)");
		SSLServerSocket socket = null;
		// A null address uses the two-argument factory call, which binds the port on all local
		// addresses; otherwise only the given address is bound.
		if (addr == null) {
			socket = (SSLServerSocket)serverSocketFactory.createServerSocket(
					port, backlog);
		} else {
			socket = (SSLServerSocket)serverSocketFactory.createServerSocket(
					port, backlog, addr);
		}
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, 
				"getServerSocket(int, int, InetAddress)");
		return socket;
	}

	public Socket getSocket(InetAddress addr, int port) throws IOException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME,
				"getSocket(InetAddress addr, int port)");
		
		// Uses the client key and the collector trust manager set up by init.
		Socket socket = socketFactory.createSocket(addr, port);
		
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME,
				"getSocket(InetAddress addr, int port)");
		return socket;
	}
	
	/**
	 * Set the collector security info the this class.
	 *  
	 * @param info
	 * @throws IOException
	 */
	public void setSecurityInfo(SCMPacket info) throws IOException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME,
				"setSecurityInfo(SCMPacket)");
		// The parsed settings go into the static field shared by all instances and are saved to
		// disk at once, so a later loadSecurityInfo sees them.
		colSecInfo = SCMMessage.parseSecInfo(info);
		writeSecurityInfo();
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME,
				"setSecurityInfo(SCMPacket)");
	}
	
	/**
	 * Utility method to write security information to a file and
	 * store the accepted certificates in the public keystore
	 * @throws IOException
	 */
	private void writeSecurityInfo() throws IOException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "writeSecurityInfo()");
		// The file holds the collector settings plus the fingerprints the trust manager currently
		// trusts. It replaces any earlier client.security in the root directory.
		SCMPacket packet = SCMClientMessage.buildClientSecurity(
				colSecInfo, tm.getTrustedFingerprints(), null);

		FileOutputStream fos = new FileOutputStream(
				Client.getRootDirectory() + File.separator +
				"client.security");
		try {
			fos.write(packet.encode());
		} finally {
			fos.close();
		}
		// Each accepted issuer certificate is stored in the public keystore under its own
		// fingerprint, so loadSecurityInfo can look it up later. A certificate that fails is
		// traced and skipped, and the loop moves on to the rest.
		X509Certificate[] certs = tm.getAcceptedIssuers();
		for (int i=0;i< certs.length;i++){
			try {
				publicKS.storeCert(JACKeyStore.fingerprintCert(certs[i]), 
						certs[i]);
			} catch (JACKeyStoreException e) {
				CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME,
					"writeSecurityInfo()");
			} catch (Exception e) {
				CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME,
					"writeSecurityInfo()");
			}
		}
		try {
			// A failure to save the public keystore is traced but not thrown. Only errors writing
			// the security file reach the caller.
			publicKS.store();
		} catch (JACKeyStoreException e) {
			CommonLog.stackTrace(SCMClient.traceLogger, e, CLASS_NAME,
				"writeSecurityInfo()");
		}
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "writeSecurityInfo()");
	}
	/**
	 * Utility method to load security information and accepted
	 * certificates from the security file.
	 * @throws IOException
	 */
	public void loadSecurityInfo() throws IOException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, "loadSecurityInfo()");
		
		File secfile = new File(Client.getRootDirectory() 
				+ File.separator + "client.security");
		// When the file is missing, colSecInfo and the trust manager keep whatever they already
		// held.
		if (secfile.exists()) {
			BufferedReader in = new BufferedReader(new FileReader(secfile));
			try {
				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null) {
					// readLine drops the line terminators, so the lines are joined with nothing
					// between them before parsing.
					sb.append(line);
				}
				SCMPacket packet = SCMMessage.parse(sb.toString());
				
				// get the collector security information
				SCMPacket secInfo = packet.getSubpacket("secinfo");
				if (secInfo != null) {
					// The settings are replaced only when the file has a "secinfo" subpacket;
					// otherwise the earlier static value stays.
					colSecInfo = SCMMessage.parseSecInfo(secInfo);
				}
				
				// get the collectors from which it has accepted commands
				SCMPacket servers = packet.getSubpacket("servers");
				if (servers != null) {
					ArrayList fps = servers.getSubpackets("fingerprint");
					if (fps != null) {
						for (Iterator i = fps.iterator(); i.hasNext(); ) {
							String fp = ((SCMPacket) i.next()).getBody();
							// Empty or missing fingerprint bodies are skipped.
							if (fp != null && fp.length() > 0) {
								X509Certificate cert=null;
								try {
									cert = publicKS.getCertByFP(fp);
								} catch (JACKeyStoreException e1) {
									CommonLog.stackTrace(SCMClient.traceLogger, e1, CLASS_NAME,
							 				"loadSecurityInfo()");
								}
								// A fingerprint whose certificate is in the public keystore is
								// trusted together with that certificate. Otherwise only the
								// fingerprint is registered, which also happens when the keystore
								// lookup fails.
								if (cert != null)
									tm.addTrustedCert(fp, cert);
								else
									tm.addTrustedFingerprint(fp);
							}
						}
					}
				}
			} finally {
				in.close();
			}
		}
		
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME, "loadSecurityInfo()");
	}
	
	/**
	 * Check to see if the ssl key already exists in the keystore.
	 * 
	 * @throws UnrecoverableKeyException
	 */
	private Key loadSSLKey(JACKeyStore ks, String keyname, String password) throws 
		UnrecoverableKeyException, JACKeyStoreException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME,
				"loadSSLKey(JACKeyStore, String, String)");
		
		Key key;
		HashMap keys;
		
		key = null;
		keys = ks.getAllKeyMappings();
		// The key is read only if the alias is already mapped, so a missing alias yields null
		// rather than an exception. A found key also sets the chain and client certificate, which
		// init passes to the key manager; the first chain entry is taken as the client
		// certificate.
		if (keys.containsKey(keyname)) {
			key = ks.getKey(keyname, password);
			chain = ks.getKeyCertChain(keyname);
			clientSSLCert = chain[0];
		}

		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME,
				"loadSSLKey(JACKeyStore, String, String)");
		return key;
	}
	
	/**
	 * Creates and stores the SSL key in the keystore
	 * This key is the self signed certificate for SSL communication
	 * for listening on the collector command port
	 * 
	 * @throws UnrecoverableKeyException
	 * @throws JACKeyStoreException
	 */
	private Key createSSLKey(JACKeyStoreIBM ks, String keyname, String password) throws
		UnrecoverableKeyException, JACKeyStoreException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME,
				"createSSLKey(JACKeyStore, String, String)");
		
		Key key;
		
		// create the self signed cert
		key = null;
		String hostname = null;
		String hostIP = null;
		// If the local host cannot be resolved, the exception is ignored and placeholder text
		// below takes the place of the name and address.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
			hostIP = addr.getHostAddress();
		} catch (Exception e) {
			;
		}
		
		if (hostname == null)
			hostname = "Unknown Host Name";
		if (hostIP == null)
			hostIP = "Unknown Host Address";
		
		Random random = new Random();

		long uuid = random.nextLong();
		// A negative random value is flipped to its magnitude, so the number placed in the name
		// normally carries no minus sign.
		if(uuid < 0 )
			uuid *= -1;
		

		String hostDN ="CN="+hostname + ":" + hostIP + ":" + uuid;

			clientSSLCert =ks.createSelfSignedCert(hostDN,keyname,password);
			// A self-signed certificate is its own chain, so the chain holds just that one entry.
			chain = new X509Certificate[] {clientSSLCert};
			// Saves the keystore after the new key is added. init then also writes it to the
			// private keystore file.
			ks.store();

			key = ks.getKey(keyname, password);

		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME,
				"createSSLKey(JACKeyStore, String, String)");
		return key;
	}
	
	/**
	 * Verifies the security information on a runtime
	 * @param filename
	 * @throws JarException
	 * @throws SignatureException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JACException
	 */
	public static void verifyCollectorSecurity(File filename) 
		throws JarException, SignatureException, NoSuchAlgorithmException, 
		IOException, JACException {
		CommonLog.entry(SCMClient.traceLogger, CLASS_NAME, 
				"verifyCollectorSecurity(File)");
		Client.log("      Analyzing: " + filename.toString());
		// Analysis runs on every file, but the requirements are checked only when collector
		// settings were received or loaded. With no settings, only the analysis step runs.
		// Failures from either step reach the caller.
		analyzer.analyze(filename);
		Client.log("        Verifying...");
		if (colSecInfo != null)
			analyzer.verifyRequirements(colSecInfo);
		CommonLog.exit(SCMClient.traceLogger, CLASS_NAME,
				"verifyCollectorSecurity(File)");
	}
 }
