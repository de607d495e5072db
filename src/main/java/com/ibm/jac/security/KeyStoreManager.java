package com.ibm.jac.security;

import com.ibm.jac.CertInfo;
import com.ibm.jac.JACException;
import com.ibm.jac.gui.ConfigClient;
import com.ibm.jac.gui.common.PasswordPromptDialog;
import com.ibm.jac.server.aco.InvalidAccessException;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * This class manages the collection keystore file.  Generally a single instance
 * of this class should be created for a session, and when a keystore operation
 * is required refresh() is called, which empties the internal
 *  JKS cache and loads the latest server-side keystore.  Then operations can be
 * performed on the local copy of the JKS.  Then commit() is called to update 
 * the changes on the server.
 * <p>
 * This class also defines a few methods used for operations that involve more than
 * simply storing and retrieving the certificates, such as requesting a new certificate
 *  or creating the new keystore.
 */

public class KeyStoreManager {
	
	private static final String CLASS_NAME = KeyStoreManager.class.getName();
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n\nCopyright Northwind Labs 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Labs.\n";
	private static final String revision = " @(#)13  1.4  src/java/com/ibm/jac/security/KeyStoreManager.java, hc, scm5112, 080212a  12/8/06  03:46:51";
	
	JACKeyStoreIBM ks;

	byte[] rawKS;
	ByteArrayOutputStream baos;
	HashMap keys;
	HashMap certs;
	boolean secure;
	ConfigClient configParent;
	Locale locale = Locale.getDefault();
	ResourceBundle labels =
		ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels", locale);

	/**
	 * Construct a new KeyStoreManager with a parent (the configuration client).
	 * 
	 * @param parent The parent configuration client.
	 */
	public KeyStoreManager(ConfigClient parent) {
		CommonLog.entry(CLASS_NAME, "KeyStoreManager");
		ks = null;
		rawKS = null;
		baos = new ByteArrayOutputStream();
		configParent = parent;
		keys = new HashMap();
		certs = new HashMap();
		secure = false;
		CommonLog.exit(CLASS_NAME, "KeyStoreManager");
	}

	/**
	 * Commits the changed keylist back to the server.
	 * 
	 * @throws JACKeyStoreException if there is a problem storing the
	 * key list.
	 * @throws RemoteException
	 * @throws SQLException
	 */
	public void commit() throws JACKeyStoreException, RemoteException, SQLException {
		CommonLog.entry(CLASS_NAME, "commit()");
		if (configParent == null || configParent.server == null) {
			CommonLog.exit(CLASS_NAME, "commit()");
			throw new JACKeyStoreException(labels.getString("NotConnected"));
		}
		baos.reset();
		ByteArrayKeyStorage storage = new ByteArrayKeyStorage();
		ks.store(storage);
		byte[] newks = null;
		try {
			newks = storage.getContent();
		} catch (JACException e) {
			throw new JACKeyStoreException(e);
		}
		configParent.server.setKeystore(newks);
		CommonLog.exit(CLASS_NAME, "commit()");
	}

	/**
	 * Commits the changed keylist to the specified OutputStream.
	 * 
	 * @param out a java.io.OutputStream
	 * @throws JACKeyStoreException if there is a problem storing the key list.
	 */
	public void commit(OutputStream out) throws JACKeyStoreException {
		CommonLog.entry(CLASS_NAME, "commit(OutputStream)");
		if (ks != null) {
			ByteArrayKeyStorage storage = new ByteArrayKeyStorage();
			ks.store(storage);
			try {
				storage.writeToStream(out);
			} catch (JACException e) {
				throw new JACKeyStoreException(e);
			}
		}
		CommonLog.exit(CLASS_NAME, "commit(OutputStream)");
	}
	
	/**
	 * Refreshes the local cache of certificates and private keys. 
	 * The current password is discarded (the keystore is no longer secure)
	 */
	public void refresh() throws RemoteException, SQLException {
		CommonLog.entry(CLASS_NAME, "refresh");
		keys.clear();
		rawKS = null;
		ks = null;
		if (configParent == null || configParent.server == null)
			rawKS = null;
		else {
			try {
				rawKS = configParent.server.getKeystore();
			} catch (InvalidAccessException iae) {
				rawKS = null;
			}
		}
		if (rawKS != null) {
			ks = new JACKeyStoreIBM();
			secure = false;
			try {
				ks.load(new ByteArrayKeyStorage(rawKS), null);
				keys = ks.getAllKeyMappings();
			} catch (JACKeyStoreException e) {
				CommonLog.stackTrace(e, CLASS_NAME, "refresh");
				ks = null;
				rawKS = null;
			}
		}
		CommonLog.exit(CLASS_NAME, "refresh");
	}

	/**
	 * The caller supplies a password to decrypt the KeyStore
	 * 
	 * @param password java.lang.String
	 * @throws JACKeyStoreException if passed an incorrect password.
	 */
	public void reloadSecure(String password) throws JACKeyStoreException {
		CommonLog.entry(CLASS_NAME, "reloadSecure");
		JACKeyStoreIBM newKS = null;

		newKS = new JACKeyStoreIBM();
		newKS.load(new ByteArrayKeyStorage(rawKS), password);
		ks = newKS;

		secure = true;
		CommonLog.exit(CLASS_NAME, "reloadSecure");
	}
	
	/**
	 * @return true if the keystore is currently loaded and usable.
	 */
	public boolean isKeyStoreLoaded() {
		CommonLog.entry(CLASS_NAME, "isKeyStoreLoaded");
		if (ks != null) {
			CommonLog.exit(CLASS_NAME, "isKeyStoreLoaded");
			return true;
		}
		CommonLog.exit(CLASS_NAME, "isKeyStoreLoaded");
		return false;
	}

	/**
	 * @return A sorted ArrayList containing the aliases in the keystore.
	 */
	public ArrayList getKeyNames() {
		CommonLog.entry(CLASS_NAME, "getKeyNames");
		ArrayList keynames = new ArrayList(keys.keySet());
		Collections.sort(keynames);
		CommonLog.exit(CLASS_NAME, "getKeyNames");
		return keynames;
	}
	
	/**
	 * @return true if the keystore is in "secure" mode.
	 */
	public boolean isSecure() {
		CommonLog.entryExit(CLASS_NAME, "isSecure");
		return secure;
	}

	/**
	 * Create the keystore file stored on the server.
	 * 
	 * @param pass The keystore password.
	 * @throws RemoteException
	 * @throws JACKeyStoreException
	 * @throws SQLException
	 */
	public void createKeyStore(String pass) throws RemoteException, JACKeyStoreException, SQLException {
		CommonLog.entry(CLASS_NAME, "createKeyStore");
		ks = new JACKeyStoreIBM();
		ks.create(pass);
		commit();
		refresh();
		CommonLog.exit(CLASS_NAME, "createKeyStore");
	}

	/**
	 * Delete the keystore on the server and clear the keylist cache.
	 * 
	 * @throws RemoteException
	 * @throws SQLException
	 * @throws JACKeyStoreException
	 */
	public void deleteKeyStore() throws RemoteException, SQLException, JACKeyStoreException {
		CommonLog.entry(CLASS_NAME, "deleteKeyStore");
		if (configParent == null || configParent.server == null) {
			CommonLog.exit(CLASS_NAME, "deleteKeyStore");
			throw new JACKeyStoreException(labels.getString("NotConnected"));
		}
		byte[] newks = new byte[0];
		configParent.server.setKeystore(newks);
		refresh();
		CommonLog.exit(CLASS_NAME, "deleteKeyStore");
	}
	
	/**
	 * Create a new private key
	 * 
	 * @param name the X500 DN of the user
	 * @param alias the alias of the new private key
	 * @param pass the password of the new private key 
	 */
	public CertInfo createKey(String name, String alias, String pass)
	  throws IOException, Exception {
	  	
	  	CommonLog.entry(CLASS_NAME, "createKey");
		
		if(configParent == null || configParent.server == null){
				CommonLog.exit(CLASS_NAME, "createKey"); 
				throw new JACKeyStoreException(labels.getString("NotConnected"));
		}
	  	        

        //Create a new key in the local copy of the KeyStore
        ks.createKey(name,alias,pass);
        
		// Make the CertificateRequest over to the Authorizer, result will be a CertInfo
		CertInfo info = configParent.server.createAuthorizerCert(alias, ks.generateRequest(name,alias,pass).encode());
		
        //Send the new certificate to the Collector over this config session
        configParent.getSession().getCollectorSecurity().addCert(info);

		ks.updateKey(alias, pass, info.getChain());
		
		commit();
		
		CommonLog.exit(CLASS_NAME, "createKey"); 
		return info;
	}

	/**
	 * Get the certificate chain associated with a key alias.
	 *
	 * @param alias the alias of the private key. 
	 */
	public X509Certificate[] getCertChain(String alias) {
		CommonLog.entry(CLASS_NAME, "getCertChain");
		X509Certificate[] chain = ks.getKeyCertChain(alias);
		CommonLog.exit(CLASS_NAME, "getCertChain");
		return chain;
	}
	
	/**
	 * Get a Key from the keystore with no prompting.
	 * This method uses the keystore immedately if it is loaded.
	 * @param alias the name of the key
	 * @return the Private key if available
	 * @throws com.ibm.jac.security.JACKeyStoreException
	 * @throws java.security.UnrecoverableKeyException
	 */
	public Key getKey(String alias) throws UnrecoverableKeyException, JACKeyStoreException {
		CommonLog.entryExit(CLASS_NAME, "getKey(String)");
		return getKey(alias, null);
	}

	//Get a Key from the keystore.
	//The gui is prompted for a password if the key cannot be opened without one.
	public Key getKey(Component parent, String alias) {
		CommonLog.entry(CLASS_NAME, "getKey(Component, String)");
		Key key = null; //extract private key
		try {
			try {
				key = getKey(alias, null);
				// try without password
			} catch (UnrecoverableKeyException e) {
				PasswordPromptDialog ppd =
					new PasswordPromptDialog(
						labels.getString("keyPassword"),
						labels.getString("keyPassword"));
				// then prompt if failed
				if (ppd.show(parent)) {
					key = getKey(alias, ppd.getPassword());
				}
			}
		} catch (UnrecoverableKeyException e) {
			new JOptionPane();
			JOptionPane.showMessageDialog(
				parent,
				new FixMessageFormat(labels.getString("failedToOpenKey"), locale)
					.format(new Object[] { e.getMessage()}),
				labels.getString("keystoreError"),
				JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			configParent.jacErrorDialog(e);
		}
		CommonLog.exit(CLASS_NAME, "getKey(Component, String)");
		return key;
	}

	//The caller supplies a password to decrypt the Key
	//@param password java.lang.String
	public Key getKey(String alias, String password) throws UnrecoverableKeyException, JACKeyStoreException {
		CommonLog.entry(CLASS_NAME, "getKey(String, String)");

		Key key = null; //extract private key

		key = ks.getKey(alias, password); //extract private key

		CommonLog.exit(CLASS_NAME, "getKey(String, String)");
		return key;
	}

	/**
	 * Reload the keylist from the server.  Prompts the user for a password, and
	 * creates a decrypted keylist.
	 * 
	 * @param parent the parent gui element
	 */
	public boolean reloadSecure(Component parent) {
		Locale locale = Locale.getDefault();

		ResourceBundle labels =
			ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels", locale);
		CommonLog.entry(CLASS_NAME, "reloadSecure(Component)");
		boolean rc = false;
		PasswordPromptDialog ppd =
			new PasswordPromptDialog(
				labels.getString("keyPassword"),
				labels.getString("enterKeystorePassword"));
		if (ppd.show(parent)) {
			try {
				reloadSecure(ppd.getPassword());
				rc = true;
			} catch (JACKeyStoreException e) {
				new JOptionPane();
				JOptionPane.showMessageDialog(
					parent,
					new FixMessageFormat(
							labels.getString("failedToOpenKeystore"),
							locale)
							.format(new Object[] { e.getMessage()}),
					labels.getString("keystoreError"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
		CommonLog.exit(CLASS_NAME, "reloadSecure(Component)");
		return rc;
	}

	public void renameKey(String oldAlias, String newAlias, String password)
		throws NoSuchAlgorithmException, UnrecoverableKeyException, JACKeyStoreException, RemoteException, SQLException {
		CommonLog.entry(CLASS_NAME, "renameKey");

		try {
			ks.renameKey(oldAlias, newAlias, password);

			commit();

		} catch (NoSuchAlgorithmException e) {
			CommonLog.stackTrace(e, CLASS_NAME, "renameKey");
			throw e;
		} catch (UnrecoverableKeyException e) {
			CommonLog.stackTrace(e, CLASS_NAME, "renameKey");
			throw e;
		} catch (JACKeyStoreException e) {
			CommonLog.stackTrace(e, CLASS_NAME, "renameKey");
			throw e;
		} catch (RemoteException e) {
			CommonLog.stackTrace(e, CLASS_NAME, "renameKey");
			throw e;
		} catch (SQLException e) {
			CommonLog.stackTrace(e, CLASS_NAME, "renameKey");
			throw e;
		}

		CommonLog.exit(CLASS_NAME, "renameKey");
	}

	/**
	 * Deletes a key from the keystore
	 * 
	 * @param alias the alias of the key to delete.
	 * @throws KeyStoreException
	 * @throws RemoteException
	 * @throws JACKeyStoreException
	 * @throws SQLException
	 */
	public void deleteKey(String alias)
		throws
			KeyStoreException,
			RemoteException,
			JACKeyStoreException,
			SQLException {
		
		CommonLog.entry(CLASS_NAME, "deleteKey");

		ks.deleteKey(alias);

		commit();
		CommonLog.exit(CLASS_NAME, "deleteKey");
	}

	/**
	 * @param alias the key alias to save the new key under
	 * @param key the private key to change the password on
	 * @param newPass the new password for the key
	 * @throws JACKeyStoreException
	 * @throws RemoteException 
	 * @throws SQLException 
	 */
	public void changeKeyPassword(
		String alias,
		Key key,
		String newPass)
		throws JACKeyStoreException, RemoteException, SQLException {
			
		CommonLog.entry(CLASS_NAME, "changeKeyPassword");
			
		X509Certificate[] chain = ks.getKeyCertChain(alias);
		
		ks.storeKey(alias, key, newPass, chain);
		
		commit();
		
		CommonLog.exit(CLASS_NAME, "changeKeyPassword");
		
	}

	/**
	 * Change the password protecting the keystore.  Changes the in-memory password
	 * and then calls commit().
	 * @param password the new keystore password
	 */
	public void changeKeyStorePassword(String password) throws JACException {
		CommonLog.entry(CLASS_NAME, "changeKeyStorePassword");
		try {
			ks.changePassword(password);
			commit();
		} catch (Exception e) {
			CommonLog.exit(CLASS_NAME, "changeKeyStorePassword");
			
			throw new JACException(e);
		}
		CommonLog.exit(CLASS_NAME, "changeKeyStorePassword");
	}

}
