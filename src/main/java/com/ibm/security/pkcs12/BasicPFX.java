package com.ibm.security.pkcs12;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.pkcs7.ContentInfo;
import com.ibm.security.pkcs7.Data;
import com.ibm.security.pkcs7.DigestInfo;
import com.ibm.security.pkcs7.EncryptedContentInfo;
import com.ibm.security.pkcs7.EncryptedData;
import com.ibm.security.pkcs7.EnvelopedData;
import com.ibm.security.pkcs7.SignedData;
import com.ibm.security.pkcs8.EncryptedPrivateKeyInfo;
import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.pkcsutil.PKCSAttribute;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSDerObject;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.pkcsutil.PKCSOID;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class represents a PFX inside a PKCS#12 file.  It provides methods to 
 * apply password-integrity protection and password-privacy protection, filters 
 * for retrieving objects from the PFX, and methods to determine the friendly 
 * name(s) of its items.
 */
abstract class BasicPFX extends PKCSDerObject {

	/**
	 * 3 is the only version encode writes and decode accepts.
	 */
	private BigInteger version = BigInteger.valueOf(3);
	ContentInfo authSafe;
	MacData macData;
	
	// verifiedContents is set once verifyMac has succeeded.
	AuthenticatedSafe authSafeContents;
	AuthenticatedSafe verifiedContents;

abstract ContentInfo protectWithPasswordPrivacy(byte[] content, String hashAlg, String encAlgOid, char[] password) throws NoSuchAlgorithmException, PKCSException, IOException;
/**
 * Verifies the MAC.
 *
 * @param	password	password
 *
 */
boolean verifyMac(char[] password) throws IOException
{
	// A PFX without MacData, such as one built on SignedData, never verifies.
	if (macData == null) return false;
	
	DigestInfo mac = macData.getMac();
	byte[] expected = mac.getDigest();
	AlgorithmId alg = mac.getDigestAlgorithm();
	byte[] salt = macData.getSalt();
	int iterations = macData.getIterations();

   	byte[] bout = null;

	try
	{
		// Any exception is reported as a failed verification rather than thrown. This includes an
		// authSafe that is not Data and a MAC algorithm that computeMac rejects.
		Data authdata = (Data)authSafe.getContent();
		bout = authdata.getData();

		byte[] actual = computeMac(bout, alg.getName(), password, salt, iterations);

		// Values of differing length fail before the byte comparison, e.g. a 16-byte MD5 value
		// against a 20-byte SHA-1 value.
		if (expected.length != actual.length)
			return false;
		for (int i=0; i<expected.length; i++)
			if (expected[i] != actual[i])
				return false;	
	}
	catch (Exception e)
	{
		return false;
	}

	// Now there's a verified AuthenticatedSafe instance.
	verifiedContents = new AuthenticatedSafe(bout);
	
	return true;	
}
/**
 * Prints a short description of contents of this PFX to a <code>String</code>.
 *
 * @return 	description of contents of this object	
 *
 */
public String toString()
{
	String s = "";
	s += "PFX:";
	s += "\r\n\tversion: " + version;

	s += "\r\n\tauthsafe: ";
	if (authSafe == null)
		s += "null";
	else
		s += "\r\n" + authSafe.toString();

	s += "\r\n\tmacdata: ";
	if (macData == null)
		s+= "null";
	else
		s += "\r\n" + macData.toString();

   	return s;
}
/**
 * Returns version number.
 *
 * @return      version number
 */
int getVersion()
{
	return version.intValue();
}
private SafeBag[] getSafeBagsByOid(ObjectIdentifier oid, 
								   char[] onlyWithThisPassword, 
								   PrivateKey onlyWhenThisPrivateKey, 
								   Certificate onlyWhenThisCertificate,
								   boolean includeDummySafeBags)
									throws IOException
{
	Vector vector = new Vector();	
	SafeBag[] safeBags = collectSafeBags(onlyWithThisPassword, 
										 onlyWhenThisPrivateKey, 
										 onlyWhenThisCertificate,
										 includeDummySafeBags);
	// A null result from collectSafeBags is treated as no bags. This method likewise returns null,
	// not an empty array, when nothing matches the OID.
	if (safeBags == null)
	{
		safeBags = new SafeBag[0];
	}
	for (int j=0; j<safeBags.length; j++)
	{
		if ((safeBags[j].getObjectIdentifier()).equals(oid))
			vector.add(safeBags[j]);
	}
	if (vector.size() == 0)
		return null;
	SafeBag[] filteredBags = new SafeBag[vector.size()];
	for (int j=0; j<vector.size(); j++)
		filteredBags[j] = (SafeBag)vector.elementAt(j);
	return filteredBags;
}								   
/**
 * Gets the EncryptedPrivateKeyInfos (ShroudedKeyBags) with the given friendly name 
 * from the PFX.  If no such ShroudedKeyBags exist, null will be returned.  If more 
 * than one is found, which to use must be decided by the user.
 *
 * @return an array of EncryptedPrivateKeyInfo's or null if none is found
 * @param password The password that was used to protect the 
 * SafeBags.   If no password was used this value may be <code>null</code>.
 * @param friendlyName the friendly name to look for
 *
 */
EncryptedPrivateKeyInfo[] getShroudedKeysByFriendlyName(char[] password, String friendlyName) 
																throws PKCSException
{
	Vector v1 = getBagsByFriendlyName(password, friendlyName);
	if (v1.size() == 0)
		return null;
	Vector v3 = new Vector();
	for (int j=0; j<v1.size(); j++)
	{
		if (((SafeBag)v1.elementAt(j)).getObjectIdentifier().equals(PKCSOID.SHROUDEDKEYBAG_OID))
			v3.add(v1.elementAt(j));
	}
	if (v3.size() == 0)
		return null;
	EncryptedPrivateKeyInfo[] epki = new EncryptedPrivateKeyInfo[v3.size()];
	for (int j=0; j<v3.size(); j++)
	{
		SafeBag sb = (SafeBag)v3.elementAt(j);
		ShroudedKeyBag skb = null;
		try
		{
			// Unlike the unfiltered getters, a bag that does not decode here aborts the whole
			// lookup with a PKCSException.
			skb = new ShroudedKeyBag(sb.getValue());
		}
		catch (IOException exc)
		{
			throw new PKCSException(exc, "Error extracting ShroudedKeyBags from PFX (" + 
										 exc.toString() + ")");
		}
		epki[j] = (EncryptedPrivateKeyInfo)skb.getValue();
	}
	return epki;
}
/**
 * Gets array of EncryptedPrivateKeyInfos (ShroudedKey's) from PFX.  If no 
 * private keys exist, null will be returned.  If more than one, which to use 
 * must be discerned by the user.
 *
 * @return an array of EncryptedPrivateKeyInfos
 * @param password The password that was used to protect the SafeBags where 
 * necessary
 *
 */
EncryptedPrivateKeyInfo[] getShroudedKeys(char[] password,
										   PrivateKey onlyWhenThisPrivateKey,
										   Certificate onlyWhenThisCertificate,
										   boolean includeDummySafeBags)
										   			throws PKCSException, IOException
{
	SafeBag[] safeBags = getSafeBagsByOid(PKCSOID.SHROUDEDKEYBAG_OID, 
								   			   password,
								   			   onlyWhenThisPrivateKey,
								   			   onlyWhenThisCertificate,
								   			   includeDummySafeBags);
	if (safeBags == null)
		return null;
	// The array has one slot per matching bag, so callers must allow for null slots left by
	// undecodable bags.
	EncryptedPrivateKeyInfo[] epki = new EncryptedPrivateKeyInfo[safeBags.length];
	for (int j=0; j<safeBags.length; j++)
	{
		byte[] bout = safeBags[j].getValue();
		try
		{
			epki[j] = new EncryptedPrivateKeyInfo(bout);
		}
		catch (IOException exc)
		{
			// undecodable entries are left null
		}
	}
	return epki;
}
/**
 * Gets array of SafeContents objects from collection of SafeBags.  If no 
 * SafeContentsBags exist, null will be returned.
 *
 * @return an array of SafeContents
 * @param password The password that was used to protect the SafeBags where 
 * necessary
 *
 */
SafeContents[] getSafeContents(char[] password,
										   PrivateKey onlyWhenThisPrivateKey,
										   Certificate onlyWhenThisCertificate,
										   boolean includeDummySafeBags)
										   			throws PKCSException, IOException
{
	SafeBag[] safeBags = getSafeBagsByOid(PKCSOID.SAFECONTENTSBAG_OID, 
								   			   password,
								   			   onlyWhenThisPrivateKey,
								   			   onlyWhenThisCertificate,
								   			   includeDummySafeBags);
	if (safeBags == null)
		return null;
	SafeContents[] contents = new SafeContents[safeBags.length];
	for (int j=0; j<safeBags.length; j++)
	{
		byte[] bout = safeBags[j].getValue();
		try
		{
			contents[j] = new SafeContents(bout);
		}
		catch (IOException exc)
		{
			// undecodable entries are left null
		}
	}
	return contents;
}
Vector getBagsByFriendlyName(char[] onlyWithThisPassword, String friendlyName) 
																throws PKCSException
{
	SafeBag[] safeBags;
	try
	{
		// Dummy bags are excluded and no key or certificate is passed, so bags inside
		// EnvelopedData are never searched by friendly name.
		safeBags = getSafeBags(onlyWithThisPassword, 
				   						  null,
										  null,
										  false);
	}
	catch (IOException exc)
	{
		throw new PKCSException(exc, "Error extracting SafeBags from PFX (" + 
									 exc.toString() + ")");
	}
	if (safeBags == null)
		safeBags = new SafeBag[0];
	PKCSAttributes attrs;
	PKCSAttribute attr;
	Vector v = new Vector();
	for (int j=0; j<safeBags.length; j++)
	{
		attrs = safeBags[j].getAttributes();
		if (attrs != null)
		{
			attr = (PKCSAttribute)attrs.getAttribute(
							PKCSOID.FRIENDLY_NAME_OID);
			if (attr != null)
			{
				String x=null;
				try
				{
					// A value that is not a String or fails to decode is skipped. A null
					// friendlyName matches nothing, and the result is an empty Vector, never null.
					x = (String)attr.getAttributeValue();
					if (x.equals(friendlyName))
						v.add(safeBags[j]);
				}
				catch (Exception exc)
				{
				}
			}
		}
	}
	return v;
}
/**
 * Gets array of SafeBags from constituent ContentInfos AuthenticatedSafe.  If 
 * no SafeBags can be decoded, null will be returned.
 *
 * @return an array of SafeBags
 * @param password The password that was used to protect the SafeBags where 
 * necessary
 *
 */
SafeBag[] getSafeBags(char[] password,
					   PrivateKey onlyWhenThisPrivateKey, 
					   Certificate onlyWhenThisCertificate,
					   boolean includeDummySafeBags) 
													throws PKCSException, IOException
{
	return collectSafeBags(password,
						   onlyWhenThisPrivateKey,
						   onlyWhenThisCertificate,
						   includeDummySafeBags);
}
PrivateKeyInfo[] getPrivateKeysByFriendlyName(char[] password, String friendlyName) 
																		throws PKCSException
{
	Vector v1 = getBagsByFriendlyName(password, friendlyName);
	if (v1.size() == 0)
		return null;
	Vector v3 = new Vector();
	for (int j=0; j<v1.size(); j++)
	{
		if (((SafeBag)v1.elementAt(j)).getObjectIdentifier().equals(PKCSOID.KEYBAG_OID))
			v3.add(v1.elementAt(j));
	}
	if (v3.size() == 0)
		return null;
	PrivateKeyInfo[] pki = new PrivateKeyInfo[v3.size()];
	for (int j=0; j<v3.size(); j++)
	{
		SafeBag sb = (SafeBag)v3.elementAt(j);
		KeyBag kb = null;
		try
		{
			kb = new KeyBag(sb.getValue());
		}
		catch (IOException exc)
		{
			throw new PKCSException(exc, "Error extracting KeyBags from PFX (" + 
										 exc.toString() + ")");
		}
		pki[j] = (PrivateKeyInfo)kb.getValue();
	}
	return pki;
}
/**
 * Gets array of PrivateKeyInfos (KeyBags) from collection of SafeBags.  If no 
 * KeyBags exist, null will be returned.
 *
 * @param encryptionPassword The password that was used to protect the SafeBags where 
 * necessary
 * @return an array of PrivateKeyInfos
 *
 */
PrivateKeyInfo[] getPrivateKeys(char[] encryptionPassword, 
								PrivateKey onlyWhenThisPrivateKey,
								Certificate onlyWhenThisCertificate,
								boolean includeDummySafeBags) 
													throws PKCSException, IOException
{
	SafeBag[] safeBags = getSafeBagsByOid(PKCSOID.KEYBAG_OID, 
										  encryptionPassword,
										  onlyWhenThisPrivateKey,
										  onlyWhenThisCertificate,
										  includeDummySafeBags);
	if (safeBags == null)
		return null;
	PrivateKeyInfo[] privateKeys = new PrivateKeyInfo[safeBags.length];		
	for (int j=0; j<safeBags.length; j++)
	{
		byte[] bout = safeBags[j].getValue();
		try
		{
			privateKeys[j] = new PrivateKeyInfo(bout);
		}
		catch (IOException exc)
		{
			// undecodable entries are left null
		}
	}
	return privateKeys;
}
// Returns array of ContentInfo's, which is where we go to find our safeBags.	
private ContentInfo[] getContentInfos() throws IOException
{
	// Contents that passed verifyMac come first, since they are the exact bytes the MAC was
	// checked over. Failing that, the authSafe is parsed afresh on every call. Only when there is
	// no authSafe are the in-memory contents from addContentToAuthSafe used. With none of the
	// three an empty array is returned, so callers never get null here.
	if (verifiedContents != null)
	{
		return verifiedContents.getContentInfos();		
	}

	if (authSafe != null)
	{
		Data data;
		if (authSafe.getContentType().equals(PKCSOID.DATA_OID))
			data = (Data)authSafe.getContent();
		else
		{
			// The constructors and decode admit only Data or SignedData, so any authSafe that is
			// not Data is read as SignedData and its encapsulated Data is used.
			data = (Data)((SignedData)authSafe.getContent()).
						 getEncapsulatedContentInfo().
						 	getContentInfo().
						 		getContent();
		}
		AuthenticatedSafe as = new AuthenticatedSafe(data.getData());
		return as.getContentInfos();
	}
	if (authSafeContents != null)
		return authSafeContents.getContentInfos();
	else
		return new ContentInfo[]{ };
}
/**
 * Return MacData object.
 *
 * @return MacData object
 *
 */
MacData getMacData()
{
	if (macData == null)
		return null;
	return (MacData)macData.clone();
}
/**
 * Returns array of all distinct "friendly names" in this instance of PFX, or 
 * null if there are none.
 *
 * @param encryptionPassword This password is used to decrypt any encrypted ContentInfo 
 * objects that can be decrypted.
 * @return array of friendly names
 *
 */
String[] getFriendlyNames(char[] encryptionPassword) throws PKCSException
{
	Vector v = new Vector();

	SafeBag[] safeBags = null;
	try
	{
		safeBags = getSafeBags(encryptionPassword, 
				   						  null,
										  null,
										  false);
	}
	catch (IOException exc)
	{
		throw new PKCSException(exc, "Error extracting SafeBags from PFX (" + 
										exc.toString() + ")");
	}
	if (safeBags == null)
		safeBags = new SafeBag[0];
	PKCSAttributes attrs;
	PKCSAttribute attr;
	for (int j=0; j<safeBags.length; j++)
	{
		attrs = safeBags[j].getAttributes();
		if (attrs != null)
		{
			attr = (PKCSAttribute)attrs.getAttribute(
							PKCSOID.FRIENDLY_NAME_OID);
			if (attr != null)
			{
				Object x;
				try
				{
					x = attr.getAttributeValue();
				}
				catch (IOException exc)
				{
					continue;
				}
				// Names are deduplicated with equals and kept in order of first appearance. Null
				// is returned when no bag carries a friendly name.
				if (!v.contains(x))
					v.add(x);
			}
		}
	}
	
	String[] s = null;
	if (v.size() > 0)
	{
		s = new String[v.size()];
		for (int j=0; j<v.size(); j++)
			s[j] = (String)v.elementAt(j);
	}
	return s;
}
/**
 * Gets an array of certificates with the given friendly name from the "cert" 
 * type SafeBags in this PFX.  SafeBags with object id CertBag or CertTypes 
 * are searched.  Encrypted SafeBags will be retrieved using given password.
 *
 * @return an array of certificates or null if none found
 * @param password The password that was used to protect the SafeBags where 
 * necessary
 * @param friendlyName the friendly name to look for
 *
 */
Certificate[] getCertificatesByFriendlyName(char[] password, String friendlyName) 
																			throws PKCSException
{
	Vector v1 = getBagsByFriendlyName(password, friendlyName);
	if (v1.size() == 0)
		return null;
	Vector v3 = new Vector();
	for (int j=0; j<v1.size(); j++)
	{
		ObjectIdentifier oid = ((SafeBag)v1.elementAt(j)).getObjectIdentifier();
		// Both the CertBag and the CertTypes OIDs count as certificate bags in the friendly-name
		// lookup.
		if (oid.equals(PKCSOID.CERTBAG_OID) || oid.equals(PKCSOID.CERT_TYPES_OID))
			v3.add(v1.elementAt(j));
	}
	if (v3.size() == 0)
		return null;
	Certificate[] certs = new Certificate[v3.size()];
	for (int j=0; j<v3.size(); j++)
	{
		SafeBag sb = (SafeBag)v3.elementAt(j);
		CertBag cb = null;
		try
		{
			cb = new CertBag(sb.getValue());
		}
		catch (IOException exc)
		{
			throw new PKCSException(exc, "Error extracting CertBags from PFX (" + exc.toString() + ")");
		}
		certs[j] = (Certificate)cb.getValue();
	}
	return certs;
}
/**
 * Gets an array of certificates from the "cert" type SafeBags in this PFX.  
 * These might include both leaf certs and other certs.  All SafeBags with object 
 * id X509CertBag, SDSICertBag and CertBag will be searched for certificates to 
 * return.  Encrypted SafeBags will be retrieved using given password.
 *
 * @return an array of certificates or null if none found
 * @param password The password that was used to protect the SafeBags where 
 * necessary
 *
 */
Certificate[] getCertificates(char[] password,
							  PrivateKey onlyWhenThisPrivateKey, 
							  Certificate onlyWhenThisCertificate,
							  boolean includeDummySafeBags) 
										  	 	throws PKCSException, IOException

{
	HexDumpEncoder hd = new HexDumpEncoder();

	SafeBag[] safeBagsX509 = getSafeBagsByOid(PKCSOID.X509CERTBAG_OID, 
										      password,
										      onlyWhenThisPrivateKey, 
										      onlyWhenThisCertificate,
										      includeDummySafeBags);
	
	SafeBag[] safeBagsSdsi = getSafeBagsByOid(PKCSOID.SDSICERTBAG_OID, 
										      password,
										      onlyWhenThisPrivateKey, 
										      onlyWhenThisCertificate,
										      includeDummySafeBags);
	
	SafeBag[] safeBagsCert = getSafeBagsByOid(PKCSOID.CERTBAG_OID, 
										      password,
										      onlyWhenThisPrivateKey, 
										      onlyWhenThisCertificate,
										      includeDummySafeBags);

	if (safeBagsX509 == null && safeBagsSdsi == null && safeBagsCert == null)
		return null;
	
	int x=0;
	int s=0;
	int c=0;
	if (safeBagsX509 != null)
		x = safeBagsX509.length;
	if (safeBagsSdsi != null)
		s = safeBagsSdsi.length;
	if (safeBagsCert != null)
		c = safeBagsCert.length;

	// The result holds X509 bags, then SDSI bags, then CertBag bags. All three kinds are parsed as
	// CertBag, and a decode failure propagates as an IOException.
	SafeBag[] sb = new SafeBag[x+s+c];	
	
	int k=0;
	if (safeBagsX509 != null)
	{
		System.arraycopy(safeBagsX509, 0, sb, k, safeBagsX509.length);
		k += safeBagsX509.length;
	}
	if (safeBagsSdsi != null)
	{
		System.arraycopy(safeBagsSdsi, 0, sb, k, safeBagsSdsi.length);	
		k += safeBagsSdsi.length;
	}
	if (safeBagsCert != null)
	{
		System.arraycopy(safeBagsCert, 0, sb, k, safeBagsCert.length);	
	}
	Certificate[] certificates = new Certificate[sb.length];
	for (int j=0; j<sb.length; j++)
	{
		byte[] bout = sb[j].getValue();
		CertBag cb = new CertBag(bout);
		certificates[j] = (Certificate)cb.getValue();
	}	

	return certificates;
}	
/**
 * Gets an array of CRLs from the CRL type SafeBags in this PFX.  All SafeBags 
 * with object id X509CRLBag or CRLBag are searched for CRLs to return.  
 * Encrypted SafeBags will be retrieved using given password.
 *
 * @param password The password that was used to protect the SafeBags where 
 * necessary
 * @return an array of CRLs or null if none found
 *
 */
CRL[] getCrls(char[] password,
			  PrivateKey onlyWhenThisPrivateKey, 
				          Certificate onlyWhenThisCertificate,
			 	  boolean includeDummySafeBags) 
												 throws PKCSException, IOException

{
	SafeBag[] safeBagsX509 = getSafeBagsByOid(PKCSOID.X509CRLBAG_OID, 
										      password,
										      onlyWhenThisPrivateKey, 
										      onlyWhenThisCertificate,
										      includeDummySafeBags);
	SafeBag[] safeBagsCrl = getSafeBagsByOid(PKCSOID.CRLBAG_OID, 
										      password,
										      onlyWhenThisPrivateKey, 
										      onlyWhenThisCertificate,
										      includeDummySafeBags);

	// if no CRLs found at all
	if (safeBagsX509 == null && safeBagsCrl == null)
	{
		return null;
	}
	
	// else create safeBags array
	int x = 0;
	int c = 0;
	if (safeBagsX509 != null)
		x = safeBagsX509.length;
	if (safeBagsCrl != null)
		c = safeBagsCrl.length;
	SafeBag[] sb = new SafeBag[x+c];
	
	int k=0;
	if (safeBagsX509 != null)
	{
		System.arraycopy(safeBagsX509, 0, sb, k, safeBagsX509.length);
		k += safeBagsX509.length;
	}
	if (safeBagsCrl != null)
	{
		System.arraycopy(safeBagsCrl, 0, sb, k, safeBagsCrl.length);	
		k += safeBagsCrl.length;
	}

	// load array of CRL objects...
	CRL[] crls = new CRL[sb.length];
	for (int j=0; j<sb.length; j++)
	{	
		byte[] bout = sb[j].getValue();
		// CrlBag is given the bag's own OID, since both X509CRLBag and CRLBag bags land in this
		// array.
		CrlBag cb = new CrlBag(sb[j].getObjectIdentifier(), bout);
		crls[j] = (CRL)cb.getValue();
	}		
	return crls;
}	
// Filters and collects SafeBags from the given "AuthenticatedSafe"	
private SafeBag[] collectSafeBags(char[] encryptionPassword,
								  PrivateKey onlyWhenThisPrivateKey, 
								  Certificate onlyWhenThisCertificate,
								  boolean includeDummySafeBags) 
																			throws IOException
{
	HexDumpEncoder hd = new HexDumpEncoder();
	Vector v = new Vector();
	ContentInfo[] contentInfos = getContentInfos();
	for (int j=0; j<contentInfos.length; j++)
	{
		// With includeDummySafeBags set, plain Data contents are skipped and only encrypted or
		// enveloped contents contribute bags.
		if (contentInfos[j].getContentType().equals(PKCSOID.DATA_OID))
		{
			if (!includeDummySafeBags)
			{
				byte[] contents = ((Data)contentInfos[j].getContent()).getData();
				SafeBag[] sb = (new SafeContents(contents)).getSafeBags();
				for (int k=0; k<sb.length; k++)
				{
					v.add(sb[k]);
				}
			}
		}
		else if (contentInfos[j].getContentType().equals(PKCSOID.ENCRYPTED_DATA_OID))
		{
			try
			{
				EncryptedData ed = (EncryptedData)contentInfos[j].getContent();
				EncryptedContentInfo ec = ed.getEncryptedContent();	
				AlgorithmId algId = ec.getContentEncryptionAlgorithm();
				byte[] encrypted = ec.getEncryptedContent();

				// PBE parameters: salt and iteration count
				String oid = algId.getName();
				byte[] paramsBytes = algId.getParameters();
				// The PBE parameters are read as a SEQUENCE holding the salt OCTET STRING followed
				// by the iteration count INTEGER, in that order.
				DerValue params = new DerValue(paramsBytes);
				DerValue[] paramsA = new DerValue[2];
				paramsA[0] = params.getData().getDerValue();
				paramsA[1] = params.getData().getDerValue();
				byte[] salt = paramsA[0].getOctetString();
				int iterations = paramsA[1].getInteger().intValue();

				PBEParameterSpec pbeps = new PBEParameterSpec(salt, iterations);
				AlgorithmParameters aps = AlgorithmParameters.getInstance("PBE");
				aps.init(pbeps);

				PBEKeySpec eks = new PBEKeySpec(encryptionPassword);
				// The one algorithm name from the AlgorithmId serves both the key factory and the
				// cipher, so the provider must know it under that name.
				SecretKey key = SecretKeyFactory.getInstance(oid).generateSecret(eks);

				Cipher cipher = Cipher.getInstance(oid);
				cipher.init(Cipher.DECRYPT_MODE, key, aps);

				// Any failure, including a wrong or null password or an unknown algorithm, lands
				// in the catch below and drops this content silently. A wrong password therefore
				// shows up as fewer bags, not as an exception.
				byte[] decrypted = cipher.doFinal(encrypted);
				SafeBag[] sb = (new SafeContents(decrypted)).getSafeBags();
				for (int k=0; k<sb.length; k++)
				{
					v.add(sb[k]);
				}
			}
	        catch (Exception exc)
			{
				// cannot decrypt - skipping
			}
		}
		else if (contentInfos[j].getContentType().equals(PKCSOID.ENVELOPED_DATA_OID))
		{
			// EnvelopedData is only read when both a private key and a certificate are given
			if (onlyWhenThisPrivateKey != null && onlyWhenThisCertificate != null)
			{
				// Decryption failure skips this content silently, as in the password-encrypted
				// case.
				try
				{
					EnvelopedData envData = (EnvelopedData)contentInfos[j].getContent();
					ContentInfo decryptedContentInfo = envData.decrypt(onlyWhenThisPrivateKey, onlyWhenThisCertificate);
					byte[] contents = ((Data)decryptedContentInfo.getContent()).getData();
					SafeBag[] sb = (new SafeContents(contents)).getSafeBags();
					for (int k=0; k<sb.length; k++)
					{
						v.add(sb[k]);
					}
				}
		        catch (Exception exc)
				{
					// cannot decrypt - skipping
				}
			}
		}
	}
	// An empty result is reported as null, not as an empty array, and every caller in this class
	// tests for that.
	if (v.size() == 0)
		return null;
	SafeBag[] safeBags = new SafeBag[v.size()];
	for (int j=0; j<v.size(); j++)
	{
		safeBags[j] = (SafeBag)v.elementAt(j);
	}
	return safeBags;
}
/**
 * Returns AuthSafe.
 *
 * @return       AuthSafe
 *
 */
ContentInfo getAuthSafe()
{
	return authSafe;
}
/**
 * Compares this object against the specified object.
 * The results are <code>true</code> if the two objects
 * represent the same PFX, and <code>false</code> otherwise.
 *
 * @param	  obj     the object to compare with this object.
 * @return     <code>true</code> if each object represents 
 				the same PFX, <code>false</code> otherwise.
 *
 */
public boolean equals(Object obj)
{
	// Equality is judged by DER encoding, so two separately built PFX objects with identical bytes
	// are equal.
	if (obj instanceof BasicPFX)
		return this.sameEncoding((BasicPFX)obj);
	else
		return false;
}
/**
 * Returns true if the two DER encodings are byte-identical (presumably this 
 * means they contain the same data).
 *
 */
boolean sameEncoding(BasicPFX pfx)
{
	// same instance
	if (pfx == this)
		return true;

	DerValue v1 = null;
	DerValue v2 = null;
	// Any encoding failure makes the two unequal, such as a Data authSafe without MacData on
	// either side. The same-instance check above runs first.
	try
	{
		ByteArrayOutputStream bos1 = new DerOutputStream();
		ByteArrayOutputStream bos2 = new DerOutputStream();
		this.encode(bos1);
		v1 = new DerValue(bos1.toByteArray());

		pfx.encode(bos2);
		v2 = new DerValue(bos2.toByteArray());
	}
	catch(Exception exc)
	{
		return false;
	}

	if (!v1.equals(v2))
		return false;

	return true;
}
/**
 * Encode this PFX object.
 *
 * @param out the <code>OutputStream</code> on which to write the
 *            DER encoding.
 */
public void encode(OutputStream out) throws IOException
{
	if (authSafe == null)
			throw new IOException("No data to encode.");
	// A Data authSafe may only be written together with its MAC, whereas a SignedData authSafe is
	// written without MacData.
	if (authSafe.getContentType().equals(PKCSOID.DATA_OID) && macData == null)
				throw new IOException("Integrity protection must be applied before encoding.");

	DerOutputStream content = new DerOutputStream();
	DerOutputStream ostream = new DerOutputStream();
	content.putInteger(version);
	authSafe.encode(content);
	if (macData != null)
		macData.encode(content);
	// The output is SEQUENCE { version, authSafe, macData if present }.
	ostream.write(DerValue.tag_Sequence, content);

	out.write(ostream.toByteArray());
}
/**
 * Parses a PFX.
 *
 * @param der the DER value to decode.
 */
protected void decode (DerValue der) throws IOException
{
	if (der.getTag() != DerValue.tag_Sequence)
		throw new IOException("PFX parsing error, not a SEQUENCE.");

	// This local shadows the field and is compared against it, so 3 is the only version accepted.
	BigInteger version = der.getData().getInteger();
	if (!this.version.equals(version))
		throw new IOException("Invalid version: " + version + ". Must be 3.");

	DerValue bigSequence2 = der.getData().getDerValue();

	authSafe = new ContentInfo(bigSequence2.toByteArray());
	ObjectIdentifier oid = authSafe.getContentType();
	if (!oid.equals(PKCSOID.SIGNED_DATA_OID) && !oid.equals(PKCSOID.DATA_OID))
		throw new IOException("Content type must be Data or SignedData");
	
	// A SignedData PFX must end right after the authSafe. A Data PFX must be followed by exactly
	// one MacData and nothing else, and a missing MacData fails while it is being read.
	if (oid.equals(PKCSOID.SIGNED_DATA_OID))
	{
		if (der.getData().available() != 0)
			throw new IOException("PFX parsing error - data overrun, bytes = " +
								  der.getData().available());
	}
	else
	{
		DerValue optional = der.getData().getDerValue();
		macData = new MacData(optional.toByteArray());

		if (der.getData().available() != 0)
			throw new IOException("PFX parsing error - data overrun, bytes = " +
								  der.getData().available());
	}
}
// Calculates the MAC on a blob of data using a password char[].
private byte[] computeMac(byte[] bytes, String alg, char[] password, byte[] macSalt, 
						  int iterations)
				throws NoSuchAlgorithmException, PKCSException
{
	// The digest is picked by substring of the upper-cased algorithm name, testing MD2 before MD5
	// before SHA, with SHA and 20 bytes as the default. A name containing none of the three is
	// rejected. For example, "SHA1" contains neither MD2 nor MD5, so it keeps SHA with 20 bytes,
	// while "HmacMD5" gives MD5 with 16 bytes.
	String hash = "SHA";
	int hashlen = 20;	
	String upperAlg = alg.toUpperCase();
	if (upperAlg.indexOf("MD2") != -1)
	{
		hash = "MD2";
		hashlen = 16;
	}
	else if (upperAlg.indexOf("MD5") != -1)
	{
		hash = "MD5";
		hashlen = 16;
	}
	else if (upperAlg.indexOf("SHA") == -1)
	{
		throw new IllegalArgumentException("Unsupported MAC algorithm: " + alg + 
										   ".  Digest algorithm must be one of SHA, MD2 or MD5.");
	}

	// diversifier 3 selects MAC key material
	byte[] macKey = PKCS12.genKey(
							(byte) 3, 
							hash, 
							password, 
							macSalt, 
							iterations, 
							hashlen);

	javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(macKey, alg);
   
    Mac mac;
    // genKey must be given "SHA", but the HMAC name needs "SHA1", so the rename happens only after
    // the key is derived. The resulting names are HmacSHA1, HmacMD5 or HmacMD2.
    if (hash.toUpperCase().indexOf("SHA") != -1)
    	hash = "SHA1";
    try
   	{
		mac = Mac.getInstance("Hmac" + hash);
   	}
	catch (Exception exc)
	{
		throw new PKCSException(exc, "Unable to instantiate HMAC (" + exc.toString() + ")");
	}

	try
	{
		mac.init(key, null);
	}
	catch (Exception exc)
	{
		throw new PKCSException(exc, "Unable to initialize HMAC (" + exc.toString() + ")");
	}

	mac.update(bytes, 0, bytes.length);

	byte[] result = mac.doFinal();
	return result;
}
// Builds the authSafe from the AuthenticatedSafe contents, then computes the MAC 
// over it and stores it as MacData.
synchronized void applyMac(char[] password, int iterations) 
		throws IOException, NoSuchAlgorithmException, PKCSException
{
	// Iteration counts of zero or below are raised to 1, so the stored MacData always has at least
	// one iteration.
	if (iterations <= 0) iterations = 1;
	
	// The authSafe is rebuilt from authSafeContents before hashing, so the MAC covers everything
	// added so far, and authSafeContents must already have been set by addContentToAuthSafe.
	// Content added after this call is not covered until applyMac runs again.
	authSafe = authSafeContents.toContentInfo();	
	byte[] authSafeBytes = ((Data)authSafe.getContent()).getData();

	// generate salt
	byte[] macSalt = new byte[20];
	java.security.SecureRandom val = null;
    try 
    {
		// If the IBMSecureRandom algorithm is not available, the platform default SecureRandom is
		// used instead.
		val = java.security.SecureRandom.getInstance("IBMSecureRandom");
    }
    catch (java.security.NoSuchAlgorithmException exc) 
    {
        val = new java.security.SecureRandom();
    }
    // This fresh 20-byte seed replaces the array allocated above.
    macSalt = val.generateSeed(20);

	// The MAC is always SHA1 here, which computeMac turns into a 20-byte key and HmacSHA1.
	String alg = "SHA1";
	
	byte[] bout = computeMac(authSafeBytes, alg, password, macSalt, iterations);
	DigestInfo macI = new DigestInfo(alg, null, bout);
	macData = new MacData(macI, macSalt, iterations);
}	
synchronized void addSafeBagsWithPasswordPrivacy(SafeBag[] safeBags, 
												 String encAlgOid, 
												 char[] password)
			throws PKCSException, IOException, NoSuchAlgorithmException
{
	SafeContents contents = new SafeContents(safeBags);
	byte[] bout = contents.encode();
	// The contents are password-encrypted with "SHA" as the hash name before being appended.
	ContentInfo contentInfo = protectWithPasswordPrivacy(bout, "SHA", encAlgOid, password);
	addContentToAuthSafe(contentInfo);
}
synchronized void addContentToAuthSafe(ContentInfo contentInfo)
		throws IOException
{
	ContentInfo[] contentInfo1 = new ContentInfo[]{ contentInfo };
	// The first call creates the AuthenticatedSafe, and later calls keep the instance returned by
	// addContentInfo. The authSafe field is not changed here; applyMac rebuilds it.
	if (authSafeContents == null)
		authSafeContents = new AuthenticatedSafe(contentInfo1);
	else
		authSafeContents = authSafeContents.addContentInfo(contentInfo1); 
}
BasicPFX(byte[] derdata) throws IOException
{
	decode(derdata);
}
BasicPFX(String filename, boolean verifyMac) throws IOException
{
	super(filename, verifyMac);
}
BasicPFX(ContentInfo authSafe, MacData macData)
{
	ObjectIdentifier oid = authSafe.getContentType();
	// These are the same rules decode applies: only Data or SignedData is accepted, and Data
	// requires MacData.
	if (!oid.equals(PKCSOID.SIGNED_DATA_OID) && !oid.equals(PKCSOID.DATA_OID))
		throw new IllegalArgumentException("Content type must be Data or SignedData.");
	if (oid.equals(PKCSOID.DATA_OID) && macData == null)
		throw new IllegalArgumentException("MacData value must be specified for password-integrity mode (content type Data).");
	this.authSafe = authSafe;
	this.macData = macData;
}
BasicPFX()
{
}
}
