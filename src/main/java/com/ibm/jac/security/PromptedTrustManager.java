package com.ibm.jac.security;

import com.ibm.jac.gui.ConfigClient;
import com.ibm.jac.utils.CommonLog;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

/**
 * A class that implements X509TrustManager so that initial contact with a congfiguration server
 * may be made even if the certificate is not in the public keystore.
 * The Config tool prompts the user to accept a certificate that is not yet known.
 */
public class PromptedTrustManager implements X509TrustManager {

	private static final String CLASS_NAME =
		PromptedTrustManager.class.getName();
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\nCopyright Northwind Labs 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Labs.\n";

	private static final String revision = "@(#)14  1.6  src/java/com/ibm/jac/security/PromptedTrustManager.java, hc, scm5112, 080212a  12/8/06  03:50:55";

	private ArrayList knownCerts = new ArrayList();
	private String storename;
	private String storepass;
	static Locale locale = Locale.getDefault();
	static ResourceBundle labels =
		ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels", locale);
	/**
	 * The order must match the constants below. showOptionDialog returns the index of the chosen
	 * entry: 0 accept for session, 1 accept forever, 2 reject.
	 */
	public static final Object[] options =
		{
			labels.getString("acceptSession"),
			labels.getString("acceptForever"),
			labels.getString("Reject")};
	
	/**
	 * YES_OPTION, NO_OPTION and CANCEL_OPTION are 0, 1 and 2, matching the option indexes. Closing
	 * the dialog returns -1, which falls into the reject branch.
	 */
	public static final int ACCEPT_ONCE = JOptionPane.YES_OPTION;
	public static final int ACCEPT_FOREVER = JOptionPane.NO_OPTION;
	public static final int REJECT = JOptionPane.CANCEL_OPTION;
	
	public PromptedTrustManager() {
		super();
	}

	
	/**
	 * Initialize the TrustManager.
	 * Loads the keystore containing the all certificates.
	 * 
	 * @param ksname a java.lang.String that gives the name of the keystore to load.  If null, looks for the keystore
	 * in the property "com.ibm.jac.public.keystore".  A default of "public.jks" is used.
	 * @param kspass a java.lang.String that contains the password for the keystore.  If null, looks for the password in
	 * the property "com.ibm.jac.public.keystore_password".  A default of "public" is used.
	 */
	public void init(String ksname, String kspass) throws JACKeyStoreException {
		CommonLog.entry(CLASS_NAME, "init");
		JACKeyStore ks = new JACKeyStore();
		
		if(ksname == null) ksname = System.getProperty("com.ibm.jac.public.keystore", "public.jks");
		if(kspass == null) kspass = System.getProperty("com.ibm.jac.public.keystore_password", "public");
		
		File file = new File(ksname);
		// A missing file is created as an empty keystore with kspass. This lets a later
		// ACCEPT_FOREVER load it and add to it.
		if(file.exists()){
				FileKeyStorage fileKeyStorage = new FileKeyStorage(file);
				ks.load(fileKeyStorage, kspass);
		}else{
			FileKeyStorage fileKeyStorage = new FileKeyStorage(file);
			ks.create(kspass);
			ks.store(fileKeyStorage);
		}
		
		//Populate the certificate list
		HashMap certs = ks.getAllCertMappings();
		// Aliases are dropped because matching relies only on X509Certificate equality.
		Iterator certlist = certs.keySet().iterator();
		while (certlist.hasNext()) {
			String alias = (String) certlist.next();
			X509Certificate cert = (X509Certificate) certs.get(alias);
			knownCerts.add(cert);
		}
		
		//Remember the name and password for later storage of new certificates
		storename = ksname;
		storepass = kspass;
		
		CommonLog.exit(CLASS_NAME, "init");
	}

	private void addTrustedCert(X509Certificate cert)
		throws JACKeyStoreException {
			
		CommonLog.entry(CLASS_NAME, "addTrustedCert(X509Certificate)");
		
		addTrustedCert(cert, false);
		
		CommonLog.exit(CLASS_NAME, "addTrustedCert(X509Certificate)");
	}
	private void addTrustedCert(X509Certificate cert, boolean keep)
		throws JACKeyStoreException {
			
		CommonLog.entry(CLASS_NAME, "addTrustedCert(X509Certificate, boolean)");
			
		String fp = null;
		try {

			// The fingerprint is computed even when keep is false. A digest or encoding failure
			// throws before the certificate reaches knownCerts.
			fp = getMD5Fingerprint(cert);
			// Added before persisting. If storing later throws, this instance still trusts the
			// certificate without prompting again.
			knownCerts.add(cert);
		} catch (NoSuchAlgorithmException nsae) {
			CommonLog.exit(CLASS_NAME, "addTrustedCert(X509Certificate, boolean)");
			throw new JACKeyStoreException(nsae.getMessage());
		} catch (CertificateEncodingException cee) {
			CommonLog.exit(CLASS_NAME, "addTrustedCert(X509Certificate, boolean)");
			throw new JACKeyStoreException(cee.getMessage());
		}
		if(keep){
			JACKeyStore ks = new JACKeyStore();
			File file = new File(storename);
			FileKeyStorage fileKeyStorage = new FileKeyStorage(file);
			ks.load(fileKeyStorage, storepass);
			// The colon-separated fingerprint is the alias, so accepting the same certificate
			// again reuses the same alias.
			ks.storeCert(fp, cert);
			ks.store();
		}
		CommonLog.exit(CLASS_NAME, "addTrustedCert(X509Certificate, boolean)");
	}

	/**
	 * Prompts the user to determine whether or not a new certificate will be accepted.
	 * 
	 * @param cert an X509Certificate to be prompted for
	 * returns result of user's choice:
	 * 0 to accept for this session only
	 * 1 to accept forever
	 * other to reject
	 * @throws Exception if the message cannot be formatted.
	 * 
	 * @see javax.swing.JOptionPane#showOptionDialog
	 */
	public int confirmNewCertificate(X509Certificate cert) throws Exception {
		CommonLog.entry(CLASS_NAME, "confirmNewCertificate");
		//default color for dialog
		JOptionPane optionPane = new JOptionPane();
		Color bg = optionPane.getBackground();

		//message block
		JTextPane textPane = new JTextPane();
		textPane.setContentType("text/html");
		textPane.setPreferredSize(new Dimension(400, 200));
		textPane.setEditable(false);
		textPane.setBackground(bg);

		try {
			//format message block
			textPane.setText(
				"<html><p>"
					+ labels.getString("confirmCert1")
					+ "</p><p><strong>"
					+ labels.getString("attention")
					+ " </strong>"
					+ labels.getString("confirmCert2")
					+ "</p><p>"
					+ labels.getString("confirmCert3")
					+ "</p></html>");
		} catch (Exception e) {
			// If a label is missing, the exception text is shown in place of the message.
			textPane.setText(e.getMessage());
		}

		// create option dialog
		new JOptionPane();
		// The options array sets the three buttons. YES_NO_OPTION does not limit them to two.
		int rc =
			JOptionPane.showOptionDialog(
				null, // null parent
				textPane, // formatted message
				labels.getString("newServerIdentity"), // title
				JOptionPane.YES_NO_OPTION, // button layout
				JOptionPane.WARNING_MESSAGE, // warning type
				null, // no icon
				options, // button captions
				options[2]); // default = reject

		CommonLog.exit(CLASS_NAME, "confirmNewCertificate");
		return rc;
	}
	
	/**
	 * Check whether the supplied certificate chain is trusted.
	 * If the certificate is not trusted or has been rejected, throw an exception.
	 * If the certificate is trusted, and Accept Forever is selected, add the certificate
	 * to the local keystore.
	 * 
	 * @param chain an array of X509Certificate objects (the chain)
	 * @param authType the authentication type used for the transaction (usually RSA).
	 * @throws CertificateException if the certificate is rejected.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType)
		throws CertificateException {
		CommonLog.entry(CLASS_NAME, "checkServerTrusted");
		//Regardless of chain length, we are only concerned with the leaf cert
		X509Certificate cert = chain[0];

		// Certificate equality compares encoded forms, so only a byte-identical certificate skips
		// the prompt.
		if (!knownCerts.contains(cert)) {
			try {
				int rc = confirmNewCertificate(cert);
				switch (rc) {
					case ACCEPT_ONCE :
						addTrustedCert(cert);
						break;
					case ACCEPT_FOREVER :
						addTrustedCert(cert, true);
						break;
					default :
						CommonLog.exit(CLASS_NAME, "checkServerTrusted");
						// The static flag is set before throwing. The catch below rewraps the
						// exception and keeps only its message text.
						ConfigClient.rejectedCertificate = true;
						throw new CertificateException("Certificate Rejected");
				}
			} catch (Exception e) {
				CommonLog.exit(CLASS_NAME, "checkServerTrusted");
				throw new CertificateException(e.getMessage());
			}
		}
		CommonLog.exit(CLASS_NAME, "checkServerTrusted");
	}
	
	/**
	 * Called by JSSE.
	 * Not used for PromtedTrustManager because we don't act as a server.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType)
		throws CertificateException {
		// This accepts any chain without checking, so isClientTrusted always returns true, even
		// for null.
		CommonLog.entryExit(CLASS_NAME, "checkClientTrusted");
	}
	
	/**
	 * Called by JSSE.
	 * Not implemented for PromtedTrustManager because there is no trusted CA list. 
	 */
	public X509Certificate[] getAcceptedIssuers() {
		CommonLog.entryExit(CLASS_NAME, "getAcceptedIssuers");
		// Returns null rather than an empty array.
		return null;
	}

	private String getMD5Fingerprint(X509Certificate cert)
		throws NoSuchAlgorithmException, CertificateEncodingException {
			
		CommonLog.entry(CLASS_NAME, "getMD5Fingerprint");
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] certbytes = cert.getEncoded();
		byte[] digest = md.digest(certbytes);
		String md5fp = toHex(digest);
		CommonLog.exit(CLASS_NAME, "getMD5Fingerprint");
		return md5fp;
	}

	private static final char[] hexc =
		new char[] {
			'0',
			'1',
			'2',
			'3',
			'4',
			'5',
			'6',
			'7',
			'8',
			'9',
			'A',
			'B',
			'C',
			'D',
			'E',
			'F' };
	/**
	 * Two hex digits per byte, with colons between bytes. For example {0x0A, 0xFF} gives "0A:FF",
	 * and a 16-byte MD5 gives 47 characters.
	 */
	private static String toHex(byte[] data) {
		CommonLog.entry(CLASS_NAME, "toHex");
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			if (i != 0)
				sb.append(":");
			// The mask after the shift removes sign extension. (byte)0xFF >> 4 is -1, and & 0x0F
			// turns it into 15, which is 'F'.
			sb.append(hexc[(data[i] >> 4) & 0x0F]);
			sb.append(hexc[data[i] & 0x0F]);
		}
		CommonLog.exit(CLASS_NAME, "toHex");
		return sb.toString();

	}
	
	/**
	 * Check whether the supplied certificate chain is trusted by attempting to test
	 * checkClientTrusted.
	 * 
	 * @param chain an array of X509Certificate objects (the chain)
	 * @return true 	if the certificate is trusted, false otherwise.
	 */
	public boolean isClientTrusted(X509Certificate[] chain)
	{
		CommonLog.entry(CLASS_NAME, "isClientTrusted");
		try{
			checkClientTrusted(chain, null);
		}catch(Exception e){
			CommonLog.exit(CLASS_NAME, "isClientTrusted");
			return false;
		}
		CommonLog.exit(CLASS_NAME, "isClientTrusted");
		return true;
	}

}
