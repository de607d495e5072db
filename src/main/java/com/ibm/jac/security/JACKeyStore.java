/*
 * Wraps a java.security.KeyStore and keeps three in-memory indexes beside it: key-entry aliases
 * mapped to their X.509 certificate chains, trusted-certificate aliases mapped to their
 * certificate, and certificate fingerprints mapped to the certificate. A create or load call
 * builds the KeyStore, records the keystore password and calls getIndex to rebuild all three
 * indexes. Later key and certificate edits change the KeyStore and the matching index together.
 * Keystore bytes move through a KeyStorage object: load parses its content and store writes the
 * serialized KeyStore back into it. The remembered password also serves as the key password
 * whenever a caller passes a null or empty one.
 */
package com.ibm.jac.security;

import com.ibm.jac.TraceLogger;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.FixMessageFormat;
import com.ibm.log.Level;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class JACKeyStore
{
    private static final String CLASS_NAME = "com.ibm.jac.security.JACKeyStore";
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Corp.\n\n" +
        "Copyright Example Corp. 2003, 2006.  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Example Corp.\n";
    /** Revision ID */
    private static final String revision = " @(#)05  1.5  src/java/com/ibm/jac/security/JACKeyStore.java, hc, scm5112, 080212a  12/6/06  04:00:25";

    private TraceLogger log = TraceLogger.getInstance();

    /**
     * Becomes true once create or load runs with a non-null password and is never set back to
     * false; changePassword and storeCert refuse to run while it is false.
     */
    protected boolean secureAccess;
    /**
     * Keystore password as a char array, used to open and store the whole keystore and as the
     * fallback key password. A later create or load with a null password leaves the earlier value
     * in place.
     */
    protected char[]  ks_password = null;
    protected KeyStore  ks = null;
    /**
     * Maps each key-entry alias to its certificate chain, or to null when the KeyStore holds no
     * chain for that entry.
     */
    protected HashMap  key_names = null;
    /**
     * Maps each trusted-certificate alias to its certificate.
     */
    protected HashMap  cert_names = null;
    /**
     * Maps the colon-separated hex string from fingerprintCert to the certificate; a plain
     * HashMap, so lookups must match that string exactly, upper-case digits included.
     */
    protected HashMap  cert_fps = null;

    //
    // keystore storage
    //
    protected KeyStorage keyStorage = null;

    // need to be locale-aware
    static Locale locale =  null;
	/**
	 * Localized labels for the default locale; if the bundle cannot be loaded the exception is
	 * only printed and labels stays null.
	 */
	static ResourceBundle labels = null;

	static {
	    try {
			 locale = Locale.getDefault();
			 labels = ResourceBundle.getBundle("com.ibm.jac.msg.SecurityLabels", locale);
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}

    // set some defaults
    public static final int DEFAULT_KEYSIZE = 2048;
    public static final String DEFAULT_SIGNING_ALGO = "SHA256WITHRSA";
    public static final String DEFAULT_KEY_TYPE = "RSA";
    public static final int DEFAULT_YEARS_VALID = 4;

    /** digits for converting the message digest to string. */
    protected final static char[] hexc = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Constructor.
     * Creates an empty index; the keystore is in unsecure mode until a load or create
     * method is called with a password.
     */
    public JACKeyStore()
    {
		CommonLog.entry(CLASS_NAME, "JACKeyStore");

        // Both alias maps are AliasMaps so lookups ignore case; fingerprints need no case folding.
        key_names = new AliasMap();
        cert_names = new AliasMap();
        cert_fps = new HashMap();
        this.secureAccess = false;
		CommonLog.exit(CLASS_NAME, "JACKeyStore");
    }

    public KeyStorage  getKeyStorage() {
		return this.keyStorage;
    }

    /**
     * Replaces the storage used by the no-storage load and store calls; nothing is reloaded here.
     */
    public void  setKeyStorage(KeyStorage storage) {
		this.keyStorage = storage;
    }

    /**
     * Builds an empty KeyStore of the given type, or the platform default type when it is null;
     * loading from a null stream is how a KeyStore is initialized empty. A non-null password is
     * copied into ks_password and turns on secure access, and getIndex then clears the indexes,
     * which the empty store leaves empty. Any failure is logged and rethrown as
     * JACKeyStoreException.
     */
    public void   create(String type, String pass)
        throws JACKeyStoreException
    {
        if (pass != null) {
            ks_password = new char[pass.length()];
            pass.getChars(0, pass.length(), ks_password, 0);
        }

		if (type == null) {
		    type = KeyStore.getDefaultType();
		}

        try {
            ks = KeyStore.getInstance(type);
            ks.load(null, ks_password);
            if (ks_password!=null) {
                secureAccess = true;
        	}
            getIndex();
        } catch (Exception e) {
            log.error(e);
            throw new JACKeyStoreException(e.getMessage());
        }
    }

    public void   create(String pass)
        throws JACKeyStoreException
    {
	    create(KeyStore.getDefaultType(), pass);
    }

    /**
     * load keystore from the current keystore storage
     */
    public void   load(String type, String pass)
        throws JACKeyStoreException
    {
        // Uses the current storage; if none was set, the three-argument load logs an error and
        // returns without loading.
        this.load(keyStorage, type, pass);
    }


    //
    // reload from the current keystore storage using the default type and the current password
    //
    public void   load()
        throws JACKeyStoreException
    {
		// The remembered password is turned back into a String, so content written to the storage
		// since the last load is reread under the same password.
		String stype = KeyStore.getDefaultType();
		String spass = (ks_password == null) ? null : new String(ks_password); // we need to pass a string
	    load(keyStorage, stype, spass);
    }

    /**
     * load keystore in storage using password to access contents
     * @param storage the storage representing the keystore to load from
     * @param password the password to use to load the keystore
     */
    public void   load(KeyStorage storage, String password)
        throws JACKeyStoreException
    {
	    load(storage, KeyStore.getDefaultType(), password);
    }

    /**
     * load keystore in storage using password to access contents;
     * the storage becomes the current keystore storage.
     * @param storage the storage representing the keystore to load from
     * @param type the keystore type, the default type if null
     * @param pass the password to use to load the keystore
     */
    public void   load(KeyStorage storage, String type, String pass)
        throws JACKeyStoreException
    {
        // The storage becomes current before it is checked, so passing null clears the current
        // storage; the method then logs and returns with ks and the indexes unchanged.
        this.keyStorage = storage;
        if (storage!=null)
	        this.keyStorage = storage;
        else
		    log.warn("passing null as storagwe!");

        if (this.keyStorage == null) {
            log.error("cannot load key storage, it's null!");
            return;
        }


        // A non-null password replaces ks_password; null keeps the previous one, which is then
        // used to open the new content.
        if (pass != null) {
            ks_password = new char[pass.length()];
            pass.getChars(0, pass.length(), ks_password, 0);
        }

		if (type == null) {
		    type = KeyStore.getDefaultType();
		}

        InputStream keystream = null;
        try {
            // ks is replaced before the content is read, so if reading throws afterwards, ks holds
            // the new unloaded instance while the indexes still describe the earlier one.
            ks = KeyStore.getInstance(type);
        } catch (KeyStoreException e) {
            log.error(e);
            throw new JACKeyStoreException(e.getMessage());
        }
        try {
            // The storage content arrives as a byte array, is wrapped in a stream and parsed by
            // KeyStore.load with ks_password; only after that succeeds does getIndex rebuild the
            // indexes.
            keystream = new ByteArrayInputStream(storage.getContent());
            ks.load(keystream, ks_password);
            if (ks_password!=null)
                secureAccess = true;
            getIndex();
        } catch (Exception e) {
            log.error(e);
            throw new JACKeyStoreException(e.getMessage());
        } finally {
            // Closing a ByteArrayInputStream releases nothing, so errors from close are ignored.
            try {
                if (keystream != null) 
	                keystream.close();
			} catch (Exception e){};
        }
    }

    /**
     * store entire current keystore in the current keystore storage,
     * using the current keystore password.
     */
    public void store()
        throws JACKeyStoreException
    {
	    this.store( this.keyStorage, (this.ks_password == null) ? null : new String(this.ks_password));
    }

    /**
     * store entire current keystore in storage, using the current keystore password.
     * @param storage the keystore storage
     */
    public void store(KeyStorage storage)
        throws JACKeyStoreException
    {
	    this.store(storage, (this.ks_password == null) ? null : new String(this.ks_password));
    }

    /**
     * store entire current keystore in storage.
     * @param storage the keystore storage
     * @param password the password protecting the stored keystore
     */
    public void store(KeyStorage storage, String password)
        throws JACKeyStoreException
    {
        // A null storage is only logged. The given storage becomes the current one only when no
        // storage was set before.
        if (storage==null) {
		    log.error("storage null, cannot store keystore!");         return;
        }

	    if (this.keyStorage==null)
	        this.keyStorage = storage;

		CommonLog.entry(CLASS_NAME, "commit(OutputStream)");
		log.debug("commit(os)");

        ByteArrayOutputStream bos = new ByteArrayOutputStream(); // need to access byte array

        try {
            // The KeyStore is serialized into memory and handed over in one setContent call, so if
            // serialization throws the storage is not written. The password given here protects
            // the stored bytes but does not replace ks_password.
            ks.store(bos, password.toCharArray());
            storage.setContent(bos.toByteArray());
        } catch (Exception e){
            CommonLog.exit(CLASS_NAME, "commit(OutputStream)");
            log.error(e);
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "commit(OutputStream)");
    }

    /**
     * Rewrites each indexed key entry under the new password by reading it with the old one and
     * writing it back with its indexed chain, then makes the new password current, so the next
     * store() also protects the whole keystore with it. Keys the old password cannot unlock keep
     * their own password. Trusted certificates carry no password and are not touched. Throws
     * NoKeystorePassword when the keystore was opened without a password.
     */
    public void changePassword(String newPass)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "changePassword");

        char[] new_ks_password = newPass.toCharArray();

        if (!secureAccess) {
           	CommonLog.exit(CLASS_NAME, "changePassword");
            throw new JACKeyStoreException(labels.getString("NoKeystorePassword"));
        }
        try {
	    Iterator i = key_names.keySet().iterator();
	    while (i.hasNext()) {
	        String keyAlias = (String)i.next();
            // The chain comes from key_names, not from the KeyStore, so it is the one last
            // recorded by getIndex, storeKey or updateKey.
            X509Certificate[] keyCertChain = getKeyCertChain(keyAlias);
                try
                {
                        Key key = ks.getKey(keyAlias, ks_password);
                        ks.setKeyEntry(keyAlias, key, new_ks_password, keyCertChain);
                }
                catch (UnrecoverableKeyException e)
                {
                    // just skip key if we can't get it
                }
	    }
            // Set only after the loop ends; a KeyStoreException part way through leaves
            // ks_password at the old value while earlier keys already use the new one.
            ks_password = new_ks_password;
        } catch (KeyStoreException e) {
            CommonLog.stackTrace(e, CLASS_NAME, "changePassword");
            CommonLog.exit(CLASS_NAME, "changePassword");
            throw new JACKeyStoreException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            CommonLog.stackTrace(e, CLASS_NAME, "changePassword");
            CommonLog.exit(CLASS_NAME, "changePassword");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "changePassword");

    }

    /**
     * Rebuilds all three indexes from scratch by walking every alias in ks, so an alias removed
     * from ks disappears from them. Key entries map to their chain, certificate entries are
     * fingerprinted and added to both certificate maps, and any other entry type is only logged.
     * The maps are cleared first, so an exception mid-way leaves them partly filled. Throws
     * KeyStoreNotOpen when no KeyStore exists yet.
     */
    private void getIndex()
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "getIndex");


        if (ks == null) {
			CommonLog.exit(CLASS_NAME, "getIndex");
            throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
        }

        try {
            key_names.clear();
            cert_names.clear();
            cert_fps.clear();
            Enumeration aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String)(aliases.nextElement());
                Certificate base_chain[] = ks.getCertificateChain(alias);

                X509Certificate cert_chain[] = null;

                if (base_chain != null) {
                    // getCertificateChain returns Certificate[], so each element is cast into a
                    // new X509Certificate array; a non-X.509 certificate makes the cast throw,
                    // which surfaces as JACKeyStoreException.
                    cert_chain = new X509Certificate[base_chain.length];
                    for (int i = 0; i < base_chain.length; i++) {
                        cert_chain[i] = (X509Certificate)base_chain[i];
                    }
                }

                if (ks.isKeyEntry(alias)) {
                    key_names.put(alias, cert_chain);
                } else if (ks.isCertificateEntry(alias)) {
                    X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
                    String cert_fp = JACKeyStore.fingerprintCert(cert);
                    cert_fps.put(cert_fp, cert);
                    cert_names.put(alias, cert);
                } else {
	                CommonLog.logMessage(Level.ERROR, CLASS_NAME ,"getIndex", "HCVGB0002I", "com.ibm.jac.msg.SecurityMessages");
                }
            }
        } catch (Exception e) {
            CommonLog.exit(CLASS_NAME, "getIndex");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "getIndex");
    }

    /**
     * Writes each key alias and the subject DN of every certificate in its chain to the trace log
     * at DEBUG_MIN; nothing is returned.
     */
    public void   listKeys()
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "listKeys");

        if (ks == null) {
	        CommonLog.exit(CLASS_NAME, "listKeys");
            throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
        }

        for (Iterator keys = key_names.keySet().iterator(); keys.hasNext();) {
            String name = (String)(keys.next());

            CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "listKeys", "keyName",
                "com.ibm.jac.msg.SecurityLabels", new Object[] {name});

            X509Certificate[] cert_chain = (X509Certificate[])key_names.get(name);
            for (int i = 0; i < cert_chain.length; i++) {
                X509Certificate cert = cert_chain[i];
                CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "listKeys", "dn",
                    "com.ibm.jac.msg.SecurityLabels", new Object[] {cert.getSubjectDN().toString()});
            }
        }
		CommonLog.exit(CLASS_NAME, "listKeys");
    }

    /**
     * Adds or replaces a trusted-certificate entry and records it in both certificate maps;
     * requires an open keystore with a password. The fingerprint is computed before ks is changed,
     * so an encoding error leaves the KeyStore and both maps untouched. Replacing an alias leaves
     * the earlier certificate's fingerprint in cert_fps.
     */
    public void  storeCert(String alias, X509Certificate cert)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "storeCert");

        if (ks == null) {
	        CommonLog.exit(CLASS_NAME, "storeCert");
            throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));

        }
        if (!secureAccess) {
	        CommonLog.exit(CLASS_NAME, "storeCert");
            throw new JACKeyStoreException(labels.getString("NoKeystorePassword"));

        }
        try {
            String cert_fp = JACKeyStore.fingerprintCert(cert);
            ks.setCertificateEntry(alias, cert);
            cert_fps.put(cert_fp, cert);
            cert_names.put(alias, cert);
        } catch (Exception e) {
	        CommonLog.exit(CLASS_NAME, "storeCert");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "storeCert");


    }

    /**
     * generates a keypair for a given key type of a given size.
     * @param type keys type
     * @param keysize size of key
     * @return KeyPair keypair
     * @exception JACKeyStoreException thrown if no alogrithm was found for the given type
     */
    public static KeyPair  generateKeyPair(String type, int keysize)
        throws JACKeyStoreException
    {
		// Static and independent of any keystore; the pair is only returned and nothing here saves
		// it. For example type RSA with keysize 2048 matches DEFAULT_KEY_TYPE and DEFAULT_KEYSIZE.
		// An unknown algorithm name becomes a JACKeyStoreException.
		CommonLog.entry(CLASS_NAME, "generateKeyPair");

        KeyPair keypair = null;
        try {
            KeyPairGenerator keygen = KeyPairGenerator.getInstance(type);
            keygen.initialize(keysize);
            keypair = keygen.generateKeyPair();
        } catch (NoSuchAlgorithmException nsae) {
	        CommonLog.exit(CLASS_NAME, "generateKeyPair");
            throw new JACKeyStoreException(nsae.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "generateKeyPair");
        return keypair;
    }

    public void  storeKey(String alias, Key key, String password, X509Certificate cert)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "storeKey(String, Key, String, X509Certificate)");
        // The single certificate is wrapped as a one-element chain.
        storeKey(alias, key, password, new X509Certificate[] { cert });
		CommonLog.exit(CLASS_NAME, "storeKey(String, Key, String, X509Certificate)");
    }

    /**
     * A null or empty password means the key is protected by ks_password, so storeKey(a, k, "", c)
     * and storeKey(a, k, null, c) behave alike. The entry goes into ks first and into key_names
     * only if that succeeds, so a rejected entry leaves the index unchanged. An existing alias is
     * overwritten.
     */
    public void  storeKey(String alias, Key key, String password, X509Certificate[] cert_chain)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "storeKey(String, Key, String, X509Certificate[])");

        char[] key_password = null;
        if (password == null || password.length() == 0) {
            key_password = ks_password;
        } else {
            key_password = new char[password.length()];
            password.getChars(0, password.length(), key_password, 0);
        }

        try {
            ks.setKeyEntry(alias, key, key_password, cert_chain);
            key_names.put(alias, cert_chain);
        } catch (KeyStoreException e) {
	        CommonLog.exit(CLASS_NAME, "storeKey(String, Key, String, X509Certificate[])");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "storeKey(String, Key, String, X509Certificate[])");
    }

    /**
     * Copies the key to newAlias under the same password and indexed chain, then deletes oldAlias
     * and indexes newAlias; a failure while reading the key changes nothing. The existence check
     * ignores case, so renaming "Foo" to "foo" throws AliasAlreadyDefined because "Foo" is indexed
     * as "foo". Only key aliases are checked, not certificate aliases. UnrecoverableKeyException
     * and NoSuchAlgorithmException reach the caller unwrapped.
     */
    public void  renameKey(String oldAlias, String newAlias, String password)
        throws JACKeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
		CommonLog.entry(CLASS_NAME, "renameKey");

	    if (key_names.containsKey(newAlias)) {
	        CommonLog.exit(CLASS_NAME, "renameKey");
            throw new JACKeyStoreException(new FixMessageFormat(labels
                                           .getString("AliasAlreadyDefined"), locale)
                .format(new Object[] {newAlias}));
	    }

        char[] key_password = null;
        if (password == null || password.length() == 0) {
            key_password = ks_password;
        } else {
            key_password = new char[password.length()];
            password.getChars(0, password.length(), key_password, 0);
        }

        try {
            Key key = ks.getKey(oldAlias, key_password);
            X509Certificate[] chain = getKeyCertChain(oldAlias);
            ks.setKeyEntry(newAlias, key, key_password, chain);
            deleteKey(oldAlias);
            key_names.put(newAlias, chain);

        } catch (KeyStoreException e) {
	        CommonLog.exit(CLASS_NAME, "renameKey");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "renameKey");

    }


    /**
     * Removes the entry from ks and the alias from key_names, letting KeyStoreException through.
     * Only key_names is updated, so a certificate alias deleted this way stays in cert_names and
     * cert_fps.
     */
    public void  deleteKey(String alias) throws KeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "deleteKey");

        ks.deleteEntry(alias);
        key_names.remove(alias);
		CommonLog.exit(CLASS_NAME, "deleteKey");
    }

    /**
     * Replaces the chain of an existing key by reading the key with the given or fallback password
     * and writing it back under the same alias and password. Every failure, a wrong password
     * included, becomes a JACKeyStoreException.
     */
    public void updateKey(String alias, String password, X509Certificate[] cert_chain)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "updateKey");

        char[] key_password = null;
        if (password == null || password.length() == 0) {
            key_password = ks_password;
        } else {
            key_password = new char[password.length()];
            password.getChars(0, password.length(), key_password, 0);
        }
        try {
            Key key = ks.getKey(alias, key_password);
            ks.setKeyEntry(alias, key, key_password, cert_chain);
            key_names.put(alias, cert_chain);

        } catch (Exception e) {
	        CommonLog.exit(CLASS_NAME, "updateKey");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "updateKey");

    }

    /**
     * Pairs the private key from ks with the public key of the first certificate in the indexed
     * chain, taken as the end-entity certificate. For an unknown alias getKey returns null,
     * key_names has no chain either, and NoPublicKeyForAlias is thrown; a key entry indexed with a
     * null chain gives the same error.
     */
    public KeyPair  getKeyPair(String alias, String password)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "getKeyPair");

        KeyPair pair = null;
        PrivateKey privKey = null;
        char[] key_password = null;
        if (password == null || password.length() == 0) {
            key_password = ks_password;
        } else {
            key_password = new char[password.length()];
            password.getChars(0, password.length(), key_password, 0);
        }

        try {
            privKey = (PrivateKey)ks.getKey(alias, key_password);
        } catch (Exception e) {
	        CommonLog.exit(CLASS_NAME, "getKeyPair");
            throw new JACKeyStoreException(e.getMessage());
        }

        X509Certificate[] pubkey_chain = (X509Certificate[])key_names.get(alias);
        if (pubkey_chain == null) {
	        CommonLog.exit(CLASS_NAME, "getKeyPair");
            throw new JACKeyStoreException(new FixMessageFormat(labels
                                           .getString("NoPublicKeyForAlias"), locale)
                .format(new Object[] {alias}));
        }

        X509Certificate endCert = pubkey_chain[0];
        PublicKey pubKey = endCert.getPublicKey();

        pair = new KeyPair(pubKey, privKey);
		CommonLog.exit(CLASS_NAME, "getKeyPair");
        return pair;
    }

    /**
     * KeyStore.getKey returns null when no entry has this name. A wrong password gives
     * UnrecoverableKeyException unwrapped, while other KeyStore failures become
     * JACKeyStoreException.
     */
    public Key  getKey(String keyname, String password)
        throws JACKeyStoreException,
        UnrecoverableKeyException
    {
		CommonLog.entry(CLASS_NAME, "getKey");

        Key key = null;
        char[] key_password = null;
        if (password == null || password.length() == 0) {
            key_password = ks_password;
        } else {
            key_password = new char[password.length()];
            password.getChars(0, password.length(), key_password, 0);
        }

        try {
            key = ks.getKey(keyname, key_password);
        } catch (KeyStoreException e) {
	        CommonLog.exit(CLASS_NAME, "getKey");
            throw new JACKeyStoreException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
	        CommonLog.exit(CLASS_NAME, "getKey");
            throw new JACKeyStoreException(e.getMessage());
        }
		CommonLog.exit(CLASS_NAME, "getKey");
        return key;
    }

    public X509Certificate  getCert(String alias)
    {
		CommonLog.entry(CLASS_NAME, "getCert");

        // Reads the index, not ks, so only trusted-certificate entries are found; null when the
        // alias is absent.
        X509Certificate cert = (X509Certificate)cert_names.get(alias);
		CommonLog.exit(CLASS_NAME, "getCert");
        return cert;
    }

    public Vector  getAllCerts()
    {
		CommonLog.entry(CLASS_NAME, "getAllCerts");

        // The certificates are copied into a new Vector, so callers can change it without touching
        // the index.
        Vector certs = new Vector();
        certs.addAll(cert_names.values());
		CommonLog.exit(CLASS_NAME, "getAllCerts");
        return certs;
    }

    public HashMap  getAllKeyMappings()
    {
		CommonLog.entryExit(CLASS_NAME, "getAllKeyMappings");

        // The live index itself is returned, so changes made by the caller alter what the other
        // methods see.
        return key_names;
    }

    public HashMap  getAllCertMappings()
    {
		CommonLog.entryExit(CLASS_NAME, "getAllCertMappings");

        return cert_names;
    }

    public X509Certificate[]  getKeyCertChain(String keyname)
    {
		CommonLog.entry(CLASS_NAME, "getKeyCertChain");
        X509Certificate[] chain = null;
        // Null both for an unknown alias and for a key entry indexed without a chain.
        chain = (X509Certificate[])key_names.get(keyname);
		CommonLog.exit(CLASS_NAME, "getKeyCertChain");
        return chain;
    }

    public X509Certificate  getCertByFP(String fp)
        throws JACKeyStoreException
    {
		CommonLog.entry(CLASS_NAME, "getCertByFP");

        if (ks == null) {
	        CommonLog.exit(CLASS_NAME, "getCertByFP");
            throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
        }
        // fp must be the exact string fingerprintCert produces.
        X509Certificate cert = (X509Certificate)cert_fps.get(fp);
		CommonLog.exit(CLASS_NAME, "getCertByFP");
        return cert;
    }

    public static String  fingerprintCert(X509Certificate cert)
        throws Exception
    {
		CommonLog.entry(CLASS_NAME, "fingerprintCert");

        // MD5 digest of the DER bytes from getEncoded, formatted by toHex. The same encoded
        // certificate always gives the same string, so it works as a content key in cert_fps. An
        // MD5 digest of 16 bytes becomes 47 characters.
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] certbytes = cert.getEncoded();
        byte[] digest = md.digest(certbytes);
        String md5fp = toHex(digest);
		CommonLog.exit(CLASS_NAME, "fingerprintCert");
        return md5fp;
    }

    public static String  toHex(byte[] data)
    {
		CommonLog.entry(CLASS_NAME, "toHex");

        // Sized at two characters per byte; the colons make the buffer grow past that. An empty
        // array gives an empty string.
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            if (i != 0) {
                sb.append(":");
            }
            // Shifting right by four picks the high four bits and the mask drops the sign
            // extension of negative bytes, so 0xFF gives F then F. Bytes {0x0A, 0xFF} come out as
            // "0A:FF".
            sb.append(JACKeyStore.hexc[(data[i] >> 4) & 0x0f]);
            sb.append(JACKeyStore.hexc[data[i] & 0x0f]);
        }
		CommonLog.exit(CLASS_NAME, "toHex");
        return sb.toString();
    }

	/**
	 * is this a secure keystore i.e. does it have a password set?
	 * @return boolean true, iff this is a secure keystore
	 */
    public boolean  isSecure()
    {
		CommonLog.entryExit(CLASS_NAME, "isSecure");
        return secureAccess;
    }

    /**
     * Map of key store aliases. Like the KeyStore, which lower-cases the aliases
     * it is given, it finds an alias whatever its case.
     */
    static class AliasMap extends HashMap
    {
        /**
         * Keys are folded with Locale.ENGLISH so the result does not depend on the default locale.
         * Only put, get, containsKey and remove fold case, so keySet and iteration return the
         * stored lower-case form: a key stored as "MyKey" is listed as "mykey". A non-String key
         * makes the cast throw ClassCastException.
         */
        public Object put(Object alias, Object value) {
            return super.put(((String)alias).toLowerCase(Locale.ENGLISH), value);
        }

        public Object get(Object alias) {
            return super.get(((String)alias).toLowerCase(Locale.ENGLISH));
        }

        public boolean containsKey(Object alias) {
            return super.containsKey(((String)alias).toLowerCase(Locale.ENGLISH));
        }

        public Object remove(Object alias) {
            return super.remove(((String)alias).toLowerCase(Locale.ENGLISH));
        }
    }
}
