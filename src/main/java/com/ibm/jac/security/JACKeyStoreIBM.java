package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;
import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.security.pkcs10.CertificationRequestInfo;
import com.ibm.security.pkcs7.SubjectKeyIdentifier;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AuthorityKeyIdentifierExtension;
import com.ibm.security.x509.BasicConstraintsExtension;
import com.ibm.security.x509.CertificateAlgorithmId;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.CertificateIssuerName;
import com.ibm.security.x509.CertificateSerialNumber;
import com.ibm.security.x509.CertificateSubjectName;
import com.ibm.security.x509.CertificateValidity;
import com.ibm.security.x509.CertificateVersion;
import com.ibm.security.x509.CertificateX509Key;
import com.ibm.security.x509.GeneralNames;
import com.ibm.security.x509.KeyIdentifier;
import com.ibm.security.x509.KeyUsageExtension;
import com.ibm.security.x509.PKIXExtensions;
import com.ibm.security.x509.SerialNumber;
import com.ibm.security.x509.SubjectKeyIdentifierExtension;
import com.ibm.security.x509.X500Name;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

public class JACKeyStoreIBM extends JACKeyStore {
    
	private static final String CLASS_NAME = "com.ibm.jac.security.JACKeyStoreIBM";
	
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of Examplesoft\n" +
	    "\n" +
	    "Copyright Examplesoft Inc. 2003, 2006.  All Rights Reserved\n" +
	    "\n" +
	    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	    "restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n";
	
	private static final String revision = 
		" @(#)08  1.2  src/java/com/ibm/jac/security/JACKeyStoreIBM.java, hc, scm5112, 080212a  6/27/06  09:22:28";

	/**
	 * Constructor
	 */
	public JACKeyStoreIBM() {
		CommonLog.entryExit(CLASS_NAME, "JACKeyStoreIBM");
	}
	
/**
 * createSelfSignedCert.
 * 
 * @return Certificate
 * @param String dname in X500 format
 * @param KeyPair keypair new keypair
 * @param notBefore cert validity start date
 * @param notAfter cert validity end date
 * @param String signAlgo, usually "SHA256WITHRSA"
 */
public static X509Certificate createSelfSignedCert(String dname, String alias, KeyPair keypair,
	 Date notBefore, Date notAfter, String signAlgo) throws JACKeyStoreException {
		 
  CommonLog.entry(CLASS_NAME, "createSelfSignedCert(String, String, KeyPair, Date, Date, String)");
	
	X509Certificate cert = null;

  try {	 
  	X500Name dn = new X500Name(dname);
    PublicKey pubKey = keypair.getPublic();
    PrivateKey privKey = keypair.getPrivate();

    // Create a certification request

    PKCSAttributes attrs = new PKCSAttributes();
    CertificationRequestInfo info = new CertificationRequestInfo(dn,pubKey,attrs);
    CertificationRequest certreq = new CertificationRequest(info,privKey,signAlgo);

    // Self sign the certification request with its own private key

    cert = selfSignRequest(certreq,privKey,notBefore,notAfter,signAlgo);
  } catch (Exception e) {
  	e.printStackTrace();
    CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, KeyPair, Date, Date, String)");
    throw new JACKeyStoreException(e.getMessage());
  }

  CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, KeyPair, Date, Date, String)");
  return cert;
}

/**
 * createKey creates keypairs , certificates
 *
 * @param dn is a string containing DN in X500 format
 * @param alias is the alias string for this new key certificate
 * @param password is the password to protect this new key
 */
public void createKey(String dn, String alias, String password) throws JACKeyStoreException {

  CommonLog.entry(CLASS_NAME, "createKey");
	
  if (ks == null) {
    CommonLog.exit(CLASS_NAME, "createKey");
    throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
  }

  if (secureAccess != true) {
    CommonLog.exit(CLASS_NAME, "createKey");
    throw new JACKeyStoreException(labels.getString("NoKeystorePassword"));
  }

  // Set validty date interval

  GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

  now.add(Calendar.HOUR, -25);
  Date notBefore = now.getTime();
  notBefore = now.getTime();
  now.add(Calendar.YEAR, 4);
  Date notAfter = now.getTime();
    
  try {
  	KeyPair keypair = generateKeyPair(DEFAULT_KEY_TYPE, DEFAULT_KEYSIZE);
    X509Certificate cert = createSelfSignedCert(dn, alias, keypair, notBefore, notAfter,DEFAULT_SIGNING_ALGO);
    storeKey(alias,keypair.getPrivate(),password,new X509Certificate[] { cert });
  } catch (Exception e) {
    CommonLog.exit(CLASS_NAME, "createKey");
    throw new JACKeyStoreException(e.getMessage());	
  }

  CommonLog.exit(CLASS_NAME, "createKey");
}
/**
 * createSelfSignedCert.
 * 
 * @return Certificate
 * @param String DN in X500 format
 * @param Private Key Alias
 * @param Private Key Password
 */
public X509Certificate createSelfSignedCert(String dn, String alias,  String keyPasswd) throws JACKeyStoreException{
		 
  CommonLog.entry(CLASS_NAME, "createSelfSignedCert(String, String, String)");
	
  if (ks == null) {
    CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String");
    throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
  }

  if (secureAccess != true) {
    CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String");
    throw new JACKeyStoreException(labels.getString("NoKeystorePassword"));
  }

  // Generate keypair
  KeyPair keypair = generateKeyPair(DEFAULT_KEY_TYPE, DEFAULT_KEYSIZE);

		 
  // Set validty date interval
  GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
  now.add(Calendar.HOUR, -25);
  Date notBefore = now.getTime();
  now.add(Calendar.YEAR, 4);
  Date notAfter = now.getTime();
    
  // create self signed certificate
  
  X509Certificate cert = createSelfSignedCert(dn, alias, keypair, notBefore, notAfter, DEFAULT_SIGNING_ALGO);

  storeKey(alias,keypair.getPrivate(),null,new X509Certificate[] { cert });

  CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String");
  return cert;	  	  
}
/**
 * createSelfSignedCert.
 * 
 * @return Certificate
 * @param String DN in X500 format
 * @param String Certificate Alias
 * @param Private Key Alias
 * @param Private Key Password
 */
public X509Certificate createSelfSignedCert(String dn, String alias,  
	String keyAlias,  
	String keyPasswd) throws JACKeyStoreException {
		 
  CommonLog.entry(CLASS_NAME, "createSelfSignedCert(String, String, String, String)");
  PrivateKey signing_key;
	
  if (ks == null) {
    CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String, String)");
    throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
  }

  if (secureAccess != true) {
    CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String, String)");
    throw new JACKeyStoreException(labels.getString("NoKeystorePassword"));
  }

  // Set validty date interval
  GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
  now.add(Calendar.HOUR, -25);
  Date notBefore = now.getTime();
  now.add(Calendar.YEAR, 4);
  Date notAfter = now.getTime();


  // get the keypair stored under keyAlias
  KeyPair keypair = getKeyPair(keyAlias,keyPasswd);
		 

  // get the certificate chain
  X509Certificate[] signing_cert_chain = getKeyCertChain(keyAlias);
	  
  // get the last certificate in the chain
  X509Certificate signing_cert = signing_cert_chain[0];	  

  // get the private key
  try {
    signing_key = (PrivateKey)getKey(keyAlias, keyPasswd);
  } catch (UnrecoverableKeyException e){
    CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String, String)");
    throw new JACKeyStoreException(e.getMessage());
  }
  
  X509Certificate cert = createSelfSignedCert(dn, alias, keypair, notBefore, notAfter, DEFAULT_SIGNING_ALGO);
  storeCert(alias, cert);
  CommonLog.exit(CLASS_NAME, "createSelfSignedCert(String, String, String, String)");
  return cert;	  	  
}	/**
 * Generate a new CertificationRequest
 *
 * @param dname is a string with the subject in X500 format
 * @param alias is the alias of the keypair for the request
 * @param password is the password of the keypair
 * @return a new CertificationRequest
 */
public CertificationRequest generateRequest(String dname, String alias, String password)
  throws JACKeyStoreException {
	
  CommonLog.entry(CLASS_NAME, "generateRequest");
	
	CertificationRequest certreq = null;
	
  if (ks == null) {
  	CommonLog.exit(CLASS_NAME, "generateRequest");
    throw new JACKeyStoreException(labels.getString("KeyStoreNotOpen"));
  }
  
  try {	 
  	X500Name dn = new X500Name(dname);

    KeyPair keypair = getKeyPair(alias, password);

    PublicKey pubKey = keypair.getPublic();
    PrivateKey privKey = keypair.getPrivate();

    PKCSAttributes attrs = new PKCSAttributes();
    CertificationRequestInfo info = new CertificationRequestInfo(dn,pubKey,attrs);
    certreq = new CertificationRequest(info,privKey,DEFAULT_SIGNING_ALGO);

  } catch (Exception e) {
  	CommonLog.exit(CLASS_NAME, "generateRequest");
    throw new JACKeyStoreException(e.getMessage());
  }

  CommonLog.exit(CLASS_NAME, "generateRequest");
  return certreq;
}
public static X509Certificate 
selfSignRequest(CertificationRequest req, 
  PrivateKey key,
	Date notBefore,
  Date notAfter, 
  String signAlgo)
throws Exception {

  X509CertImpl tbs_cert;

  CommonLog.entry(CLASS_NAME, "selfSignRequest");
	
  // Check to see if the self signed request is valid

  if (req == null) {
    CommonLog.exit(CLASS_NAME, "selfSignRequest");
  	throw new Exception("Null request");
  }
  try {
  	req.verify();
  } catch (SignatureException se) {
    CommonLog.exit(CLASS_NAME, "selfSignRequest");
  	throw new Exception("Request signature is invalid");
  } catch (NoSuchAlgorithmException nsae) {
    CommonLog.exit(CLASS_NAME, "selfSignRequest");
  	throw new Exception("Request algo is unsupported");
  }
	
  // Now we have the valid self signed passed in 'req'
  // Set up the X509CertInfo object from the request
  X509CertInfo info = new X509CertInfo();
  CertificationRequestInfo reqinfo = req.getCertRequestInfo();
  info.set("algorithmID", new CertificateAlgorithmId(req.getSignatureAlgorithm()));
  info.set("version",new CertificateVersion(2));
  info.set("key", new CertificateX509Key(reqinfo.getSubjectPublicKeyInfo()));
  info.set("subject", new CertificateSubjectName(reqinfo.getSubjectName()));
  info.set("issuer", new CertificateIssuerName(reqinfo.getSubjectName()));
  info.set("serialNumber", new CertificateSerialNumber(1));
  info.set("validity",new CertificateValidity(notBefore,notAfter));
  
  // Set the extensions
  MessageDigest md = MessageDigest.getInstance("SHA1");
  byte[] signerKeyBytes = reqinfo.getSubjectPublicKeyInfo().getEncoded();
  byte[] akidDigest = md.digest(signerKeyBytes);
  
  KeyIdentifier signerSKID = new KeyIdentifier(akidDigest);
  GeneralNames issuerNames = new GeneralNames();
  issuerNames.add(reqinfo.getSubjectName());
  SerialNumber issuerSN = new SerialNumber(1);
  AuthorityKeyIdentifierExtension akid = new AuthorityKeyIdentifierExtension(signerSKID,issuerNames,issuerSN);
  
  byte[] subjectKeyBytes = req.getCertRequestInfo().getSubjectPublicKeyInfo().getEncoded();
  byte[] skidDigest = md.digest(subjectKeyBytes);
  SubjectKeyIdentifierExtension skid = new SubjectKeyIdentifierExtension(skidDigest);
  KeyUsageExtension ku_ext = new com.ibm.security.x509.KeyUsageExtension();
  ku_ext.set("digital_signature", new Boolean(true));
  ku_ext.set("non_repudiation", new Boolean(true));
  ku_ext.set("key_encipherment", new Boolean(true));
  ku_ext.set("data_encipherment", new Boolean(true));
  ku_ext.set("key_agreement", new Boolean(true));
  ku_ext.set("key_certsign", new Boolean(true));
  ku_ext.set("crl_sign", new Boolean(true));
  ku_ext.set("encipher_only", new Boolean(false));
  ku_ext.set("decipher_only", new Boolean(false));
  BasicConstraintsExtension bc_ext = new BasicConstraintsExtension(true, 0);
  bc_ext.delete("path_len");
  CertificateExtensions exts = new CertificateExtensions();
  exts.set(akid.getName(), akid);
  exts.set(skid.getName(), skid);
  exts.set(ku_ext.getName(), ku_ext);
  exts.set(bc_ext.getName(), bc_ext);
  info.set("extensions", exts);
  tbs_cert = new X509CertImpl(info);
  tbs_cert.sign(key,signAlgo);

  CommonLog.exit(CLASS_NAME, "selfSignRequest");
  return tbs_cert;
}


/**
 * Generate a new issuerCertificate object
 *
 * @param req is a signed certificate request
 * @param alias is the parent CA key label in the keystore
 * @param password is the password of the parent CA key
 * @return a new certificate object
 * @see "RFC 2459"
 */
public X509Certificate signRequest (CertificationRequest req,
	 String alias,
	 String password) throws JACKeyStoreException {
	 	
  CommonLog.entry(CLASS_NAME, "signRequest(CertificationRequest, String, String)");

  X509Certificate cert = null;
  
  String signAlgo = DEFAULT_SIGNING_ALGO;
  
  GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

  now.add(Calendar.HOUR, -25);
  Date notBefore = now.getTime();
  now.add(Calendar.YEAR, 4);
  Date notAfter = now.getTime();
  
  cert = signRequest(req,notBefore,notAfter,alias,password,signAlgo);

  CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, String, String)");
  return cert;
}	

/**
 * Generate a new issuerCertificate object, i.e. a certificate meant to be used 
 * for signing
 *
 * @param req is a signed certificate request
 * @param certAlias is the signing certificate's alias
 * @param keyAlias is name under which the corresponding signing key_passwd is stored 
 * @param keyPassword is the password for the signing key_passwd
 * @return a new certificate object
 * @see "RFC 2459"
 */
public X509Certificate signRequest (CertificationRequest req,
	  String certAlias,
	  String keyAlias,
	  String keyPassword)
	  throws JACKeyStoreException {
	 
  CommonLog.entry(CLASS_NAME, "signRequest(CertificationRequest, String, String, String)");

  X509Certificate cert = null;
	 
  String signAlgo = DEFAULT_SIGNING_ALGO;
		  
  GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

  now.add(Calendar.HOUR, -25);
  Date notBefore = now.getTime();
  now.add(Calendar.YEAR, 4);
  Date notAfter = now.getTime();
  
  cert = signRequest(req,notBefore,notAfter,certAlias,keyAlias,keyPassword,signAlgo);

  CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, String, String, String)");
  return cert;
}

/**
 * Generate a new issuerCertificate object, i.e. a certificate meant to be used 
 * for signing
 *
 * @param req is a signed certificate request
 * @param notBefore is the starting instance of the certificate validity period
 * @param notAfter is the ending instance of the certificate validity period
 * @param alias is the parent CA key label in ks keystore
 * @param password is the alias's certificate parent password
 * @param signAlgo is the signature algorithm to use
 * @return a new certificate object
 * @see "RFC 2459"
 */
public X509Certificate signRequest (CertificationRequest req,
	 Date notBefore,
	 Date notAfter,
	 String alias,
	 String password,
	 String signAlgo) throws JACKeyStoreException {
	 	
  CommonLog.entry(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, String, String, String)");

  X509Certificate signingCert;
  PrivateKey key;
	
  try {
    // get the certificate chain for the alias
    X509Certificate[] signingChain = getKeyCertChain(alias);
    // get the leaf certificate
    signingCert = signingChain[0];
    // get the private key for the alias
    key = (PrivateKey)getKey(alias, password);
  } catch (Exception e){
    CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, String, String, String)");
    throw new JACKeyStoreException(labels.getString("FailedToGetSigningKey"));
  }

  X509Certificate cert = signRequest(req,notBefore,notAfter,signingCert,key,signAlgo);

  CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, String, String, String)");
  return cert;
}
/**
 * This method generates a new Certificate object using information from
 * the passed in Certificate Request, this class's keystore and the
 * passed in date interval
 * 
 * @param  req is a signed certificate request
 * @param notBefore is the starting instance of the certificate validity period
 * @param notAfter is the ending instance of the certificate validity period
 * @param certAlias is the signing certificate's alias
 * @param keyAlias is the signing certificate's private key alias
 * @param keyPassword is the signing certificate's private key password
 * @param signAlgo is the signature algorithm to use
 * @return a new certificate object
 * @see "RFC 2459"
 */
public X509Certificate signRequest (CertificationRequest req,
	 Date notBefore,
	 Date notAfter,
	 String certAlias,
	 String keyAlias,
	 String keyPassword,
	 String signAlgo
	 ) throws JACKeyStoreException {
	 	
  CommonLog.entry(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, String, String, String, String)");
	
  X509Certificate signingCert = getCert(certAlias);
  PrivateKey key;
	 	
	
  try {
    // get the private key
    key = (PrivateKey)getKey(keyAlias, keyPassword);
  } catch (Exception e){
    CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, String, String, String, String)");
    throw new JACKeyStoreException("Failed to get the signing key");
  }

  X509Certificate cert = signRequest(req,notBefore,notAfter,signingCert,key,signAlgo);

  CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, String, String, String, String)");
  return cert;		  
}

/**
 * static method to generate a new Certificate object directly
 *
 * @param req is a signed certificate request
 * @param notBefore is the starting instance of certificate validity period
 * @param notAfter is the ending instance of certificate validity period
 * @param signingCert is the certificate to be used for signing
 * @param key is the private key of signingCert, the new certificate will be signed with
 * @param signAlgo is the signature algorithm to use
 * @return a new certificate object
 * @see "RFC 2459"
 */
public static X509Certificate signRequest (CertificationRequest req,
	 Date notBefore,
	 Date notAfter,
	 X509Certificate signingCert,
  	 PrivateKey key,
  	 String signAlgo)
  throws JACKeyStoreException {
	 	
  CommonLog.entry(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, X509Certificate, PrivateKey, String)");

  X509CertImpl tbs_cert = null;
	
  // Check that signing cert is valid
	
  try {
    signingCert.checkValidity();
  } catch (Exception e) {
    CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, X509Certificate, PrivateKey, String)");
    throw new JACKeyStoreException(labels.getString("SigningCertNotValid"));
  }

  try {
	
    // Check to see if the request is valid

    if (req == null) {
      throw new Exception("Null request");
    }
    req.verify();
    CertificationRequestInfo req_info = req.getCertRequestInfo();
		
    // Set the start and end dates
    // The end date is capped at the signing certificate's expiration date


    GregorianCalendar now_cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    now_cal.add(Calendar.HOUR, -25);
    Date now = now_cal.getTime();
		
    Date requested_not_before = notBefore;
    Date requested_not_after = notAfter;
			
    Date signing_cert_not_after = signingCert.getNotAfter();
		
    if (requested_not_before.before(now)) {
	    requested_not_before = now;
    }
		
    if (requested_not_after.after(signing_cert_not_after)) {
	  requested_not_after = signing_cert_not_after;
    }
		
	// Check if end date is before the start date

    if (requested_not_after.before(requested_not_before)) {
      CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, X509Certificate, PrivateKey, String)");
      throw new JACKeyStoreException(labels.getString("StartLaterThanEnd"));
    }
		
    CertificateValidity validity_dates = new CertificateValidity(requested_not_before, requested_not_after);
	    
	// Set up the X509CertInfo object from the request
    X509CertInfo final_info = new X509CertInfo();

    final_info.set("algorithmID", new CertificateAlgorithmId(req.getSignatureAlgorithm()));

    final_info.set("version",new CertificateVersion(2));
	
    // Set the extensions
    MessageDigest md = MessageDigest.getInstance("SHA1");
    KeyIdentifier signerSKID = null;
    byte[] signerSKIDBytes = signingCert.getExtensionValue("2.5.29.14");
    if (signerSKIDBytes != null) {
      SubjectKeyIdentifier ski = new SubjectKeyIdentifier(signerSKIDBytes);
      signerSKID=new KeyIdentifier(new DerValue(ski.getIdentifier()));
    }
    else {
      byte[] signerKeyBytes = signingCert.getPublicKey().getEncoded();
      byte[] akidDigest = md.digest(signerKeyBytes);
      signerSKID = new KeyIdentifier(akidDigest);
    }  
  
    com.ibm.security.x509.X500Name issuerName = new X500Name(signingCert.getSubjectDN().getName());
    GeneralNames issuerNames = new GeneralNames();
    issuerNames.add(issuerName);
    SerialNumber issuerSN = new SerialNumber(signingCert.getSerialNumber());
    AuthorityKeyIdentifierExtension akid = new AuthorityKeyIdentifierExtension(signerSKID,issuerNames,issuerSN);
    byte[] subjectKeyBytes = req.getCertRequestInfo().getSubjectPublicKeyInfo().getEncoded();
    byte[] skidDigest = md.digest(subjectKeyBytes);
    SubjectKeyIdentifierExtension skid = new SubjectKeyIdentifierExtension(skidDigest);
    KeyUsageExtension ku_ext = new com.ibm.security.x509.KeyUsageExtension();
    ku_ext.set("digital_signature", new Boolean(true));
    ku_ext.set("non_repudiation", new Boolean(true));
    ku_ext.set("key_encipherment", new Boolean(true));
    ku_ext.set("data_encipherment", new Boolean(true));
    ku_ext.set("key_agreement", new Boolean(true));
    ku_ext.set("key_certsign", new Boolean(true));
    ku_ext.set("crl_sign", new Boolean(true));
    ku_ext.set("encipher_only", new Boolean(false));
    ku_ext.set("decipher_only", new Boolean(false));
    BasicConstraintsExtension bc_ext = new BasicConstraintsExtension(true, 0);
    bc_ext.delete("path_len");
    CertificateExtensions exts = new CertificateExtensions();
    exts.set(akid.getName(), akid);
    exts.set(skid.getName(), skid);
    exts.set(ku_ext.getName(), ku_ext);
    exts.set(bc_ext.getName(), bc_ext);
    final_info.set("extensions", exts);
    final_info.set("key", new CertificateX509Key(req_info.getSubjectPublicKeyInfo()));
    final_info.set("subject", new CertificateSubjectName(req_info.getSubjectName()));
    final_info.set("issuer", new CertificateIssuerName(new X500Name(signingCert.getSubjectDN().getName())));
    
	// Use a random 32-bit serial number
	Random r = new Random();
	BigInteger serial = new BigInteger(32,r);
    final_info.set("serialNumber", new CertificateSerialNumber(serial.abs()));

    final_info.set("validity",validity_dates);
    tbs_cert = new X509CertImpl(final_info);
    tbs_cert.sign(key,signAlgo);	
  }
  catch (Exception e) {
    CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, X509Certificate, PrivateKey, String)");
    throw new JACKeyStoreException(e.getMessage());
  }

  CommonLog.exit(CLASS_NAME, "signRequest(CertificationRequest, Date, Date, X509Certificate, PrivateKey, String)");
  return tbs_cert;
}
/**
 * This static method gets a Certificate's Authority Key ID
 * 
 * @param  cert is an instance of X509Certificate
 * @return the AKID as a String
 * @see "RFC 2459"
 */
public static String getAKID(X509Certificate cert) throws IOException {
	
  CommonLog.entry(CLASS_NAME,"getAKID");	
	
  byte[] extBytes =
    cert.getExtensionValue( PKIXExtensions.AuthorityKey_Id.toString() );
  
  if (extBytes == null) 
  {
    CommonLog.exit(CLASS_NAME,"getAKID");
    return null;
  }
  
  DerInputStream din = new DerInputStream( extBytes );
  byte[] next = din.getOctetString();
  din = new DerInputStream( next );

	DerValue[] nextArray = din.getSequence( 3 );

	din = nextArray[0].getData();
	
  next = din.toByteArray();
  
  CommonLog.exit(CLASS_NAME,"getAKID");
  return toHex(next);
}
/**
 * This static method gets a Certificate's Subject Key ID
 * 
 * @param  cert is an instance of X509Certificate
 * @return the SKID as a String
 * @see "RFC 2459"
 */
public static String getSKID(X509Certificate cert) throws IOException {

  CommonLog.entry(CLASS_NAME,"getSKID");	

  byte[] extBytes =
    cert.getExtensionValue( PKIXExtensions.SubjectKey_Id.toString() );
  
  if (extBytes == null) 
  {
    CommonLog.exit(CLASS_NAME,"getSKID");
    return null;
  }
  
  DerInputStream din = new DerInputStream( extBytes );
  byte[] next = din.getOctetString();
  din = new DerInputStream( next );
  next = din.getOctetString();

  CommonLog.exit(CLASS_NAME,"getSKID");
  return toHex(next);
}
}
