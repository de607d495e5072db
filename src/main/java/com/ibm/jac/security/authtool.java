package com.ibm.jac.security;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Command-line tool that verifies collector JARs or policy archives and, with -auth, signs each
 * one that verifies once the user confirms.
 */
public class authtool
{
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Software\n\n" + 
	"Copyright Acme Software 2003, 2006.  All Rights Reserved\n\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n";
	private static final String revision = " @(#)18" +
	"  1.3  src/java/com/ibm/jac/security/authtool.java, hc, scm5112, 080212a  6/27/06  09:21:09 ";
	private JARVerifier verifier = new JARVerifier();
	private JARSigner signer = new JARSigner();
	private HashMap knownCerts = new HashMap();
	private Hashtable requiredCerts = new Hashtable();
	private ArrayList requiredAliases = new ArrayList();
	public static final String USAGE = "Usage:  authtool <-auth|-verify> [-policy] [-authini <inifile>] ...";
	
	public authtool()
	{
		// Every signPolicy call passes this alias list.
		requiredAliases.add(new String("IBMKEY"));
		verifier.setVerbose(false);
	}
	
	/**
	 * Verify a JAR file.
	 * 
	 * @return True if the file verifies.
	 */
	public boolean verify(String filename)
	{
		boolean success = false;
		try
		{
			verifier.verify(filename);
			success = true;
			System.out.println("");
			System.out.println(filename + " verified.");
			
			Hashtable certs = verifier.getAllCertsSeen();
			Enumeration certlist = certs.keys();
						
			while(certlist.hasMoreElements())
			{
				String key = (String)certlist.nextElement();
				X509Certificate cert = (X509Certificate)certs.get(key);
				System.out.println("  Signed by: " + key + " (" + cert.getSubjectDN().toString() + ")");
			}
			System.out.println("");
		}
		catch(Exception e)
		{
			success = false;
			System.err.println("Failed to verify " + filename + ": " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Verify the collector JARs inside a policy.
	 * 
	 * @param filename The name of the policy.
	 * @returns True if the policy verifies.
	 */
	public boolean verifyPolicy(String filename)
	{
		boolean success = false;
		System.out.println("Verifying policy: " + filename + "\n");
		
		try
		{
			ZipInputStream zin = new ZipInputStream(new FileInputStream(filename));
			
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
			{
				String entryName = entry.getName().toUpperCase();
				// The name is upper-cased, so "collectors/a.jar" matches too, and any depth under
				// COLLECTORS/ counts.
				if ((entryName.startsWith("COLLECTORS/") && entryName.endsWith(".JAR")))
				{
						System.out.println("Verifying: " + entry.getName());
						byte temp[] = new byte[4096];
						int bytesIn = 0;
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						
						// read returns -1 at the end of the current entry, so the whole entry is
						// buffered in memory before verification.
						while((bytesIn = zin.read(temp, 0, 4096)) >= 0)
						{
							out.write(temp, 0, bytesIn);
						}
						
						byte jarBuf[] = out.toByteArray();

						// Verify collector signatures
						verifier.verify(jarBuf);
						
						System.out.println("");
						System.out.println(entry.getName() + " verified.");
						
						Hashtable certs = verifier.getAllCertsSeen();
						Enumeration certlist = certs.keys();
									
						while(certlist.hasMoreElements())
						{
							String key = (String)certlist.nextElement();
							X509Certificate cert = (X509Certificate)certs.get(key);
							System.out.println("  Signed by: " + key + " (" + cert.getSubjectDN().toString() + ")");
						}
						System.out.println("");
				}
			}
	
			// A policy with no collector JARs still verifies.
			System.out.println(filename + " verified.");
			
			success = true;
		}
		catch(Exception e)
		{
			success = false;
			System.err.println("Failed to verify " + filename + ": " + e.getMessage());
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Ask the user whether to authorize.
	 * 
	 * @returns True if the user chose to authorize.
	 */
	public boolean requestAuth()
	{
		String authString = null;
		boolean doAuth = false;
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		try
		{
			while(authString == null)
			{
				System.out.print(" Authorize? (Y/n) => ");
				authString = in.readLine();

				// readLine returns null at end of input; the exception that follows is caught, so
				// the answer counts as no.
				if (authString.equalsIgnoreCase("Y"))
				{
					System.out.println("Authorizing");
					doAuth = true;
				}
				else if (authString.equalsIgnoreCase("N"))
				{
					System.out.println("Skipping");
					doAuth = false;
				}
				else
				{
					System.err.println("  Please answer 'Y' or 'N'");
					authString = null;
				}
			}
		}
		catch(Exception e)
		{
			doAuth = false;
		}	
	
		return doAuth;
	}
	
	/**
	 * Load required signer certificates.
	 * 
	 * @returns True if successful.
	 */
	public boolean loadRequiredSignerPublicCerts()
	{
		
		// Look for required signer certificates
		String signerList = System.getProperty("collector.verify.required_signers", null);
		
		// If required_signers or the keystore list is absent, the required set stays empty but is
		// still passed to the verifier.
		if (signerList != null)
		{
	
			// Look for the public certificate keystores
			String keystores = System.getProperty("collector.verify.public.keystores", null);
							
			if (keystores != null)
			{
				StringTokenizer st = new StringTokenizer(keystores, ",");
				while(st.hasMoreTokens())
				{
					try
					{
						String store = st.nextToken().trim();
						// The password property comes from the name up to the first dot:
						// "signers.jks" reads
						// "collector.verify.public.keystores.signers.password".
						int dot = store.indexOf('.');
						String storename = dot >= 0 ? store.substring(0, dot) : store;
						String storepass = System.getProperty("collector.verify.public.keystores." + storename + ".password", null);

						JACKeyStore ks = new JACKeyStore();
						File file = new File(store);
						ks.load(new FileKeyStorage(file), storepass);			
						
						// A later keystore replaces an earlier mapping for the same alias.
						knownCerts.putAll(ks.getAllCertMappings());
					}
					catch(JACKeyStoreException e)
					{
						e.printStackTrace();
						// One keystore that fails to load fails the whole load.
						return false;
					}
				}
				
				// Generate set of required signer certificates
				st = new StringTokenizer(signerList, ",");
				while(st.hasMoreTokens())
				{
					String alias = st.nextToken().trim();
					// The lookup uses the lower-cased alias, while the required set keeps the
					// alias as written.
					X509Certificate cert = (X509Certificate)knownCerts.get(alias.toLowerCase());
					
					if (cert == null)
					{
						System.err.println("No certificate found with alias: " + alias);
						return false;
					}
					requiredCerts.put(alias, cert);
				}
			}
		}		
		
		verifier.setRequiredCerts(requiredCerts);
		return true;
	}
	
	/**
	 * Load the specified properties file.
	 * 
	 * @param ininame The name of the ini file to load.
	 * @return True if successful.
	 */
	public boolean loadIni(String ininame)
	{
		try
		{
			File propfile = new File(ininame);
			if (!propfile.exists())
			{
				System.err.println("File not found: " + ininame);
				return false;
			}
			
			InputStream in = new FileInputStream(propfile);
			// Ini values are merged into the system properties, overriding existing ones, because
			// later steps read their configuration through System.getProperty.
			Properties props = System.getProperties();
			props.load(in);
			System.setProperties(props);
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Load the signer private key.
	 * 
	 * @return True if successful.
	 */
	public boolean setupSigner()
	{		
		String ksname = System.getProperty("authtool.private.keystore");
		String kskey = System.getProperty("authtool.authkey");
		String kspass = null;
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		// Make sure we have our minimum requirements to sign
		if (ksname == null)
		{
			System.err.println("No private keystore specified");
			return false;
		}
		
		if (kskey == null)
		{
			System.err.println("No private key specified");
			return false;
		}
		
		// Prompt for private keystore password
		try
		{
			System.out.print("Password => ");
			kspass = in.readLine();
		}
		catch(Exception e)
		{
			return false;
		}
		
		// Try to load the keystore with provided key
		try
		{
			signer.loadKey(ksname, kspass, kskey);
		}
		catch(JACKeyStoreException e)
		{
			System.err.println("Failed to load signing key: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Authorize a JAR.
	 * 
	 * @param file The jar to authorize.
	 * @return True if successful.
	 */
	public boolean authorize(String file)
	{
		try
		{
			// Input and output are the same path, so the JAR is rewritten in place.
			signer.signJAR(file, file);
			return true;
		}
		catch(Exception e)
		{
			System.err.println("Failed to authorize collector: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Authorize a policy.
	 * 
	 * @param file The policy to authorize.
	 * @return True if successful.
	 */
	public boolean authorizePolicy(String file)
	{
		try
		{
			// Signs the policy in place, passing the required aliases.
			signer.signPolicy(file, file, requiredAliases);
			return true;
		}
		catch(Exception e)
		{
			System.err.println("Failed to authorize policy: " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	// Functional Overview:
	//
	// 1) Get configuration from the properties file (authtool.ini or -authini <inifile>)
	// 2) Retrieve certificates as specified
	//    * Public keystores and passwords
	//    * Required signers alias list
	//    * Private keystore and key alias when authorizing
	// 3) Verify the files specified
	// 4) If authorizing, ask if user wishes to authorize each file that verifies.
	// 5) If user answers Y, then sign the file with the specified private key.
	//
	public static void main(String args[])
	{
		// See if we are verifying or authorizing
		boolean auth = false, isPolicy = false;
		int offset;
		String configFile = "authtool.ini";
		
		if (args.length==0)
		{
			System.err.println(USAGE);
			return;
		}
		
		if (args[0].equals("-verify")) { }
		else if (args[0].equals("-auth")) auth = true;
		else
		{
			System.err.println("Unknown option: " + args[0]);
			System.err.println(USAGE);
			return;
		}
		
		// Make sure there are collectors to verify	
		if (args.length==1)
		{
			System.err.println("No files specified");
			System.err.println(USAGE);
			return;
		}
		
		// Process any command-line options
		for(offset=1; offset < args.length; offset++)
		{
			// Options are recognised only before the first file name; everything from the first
			// other argument on is a file. For example, "-auth -authini my.ini -policy p.zip".
			if (args[offset].equals("-authini") || args[offset].equals("-policy"))
			{
				if (args[offset].equals("-authini"))
				{
					// -authini needs a following value, and "-policy" is not accepted as that
					// value.
					if (args.length<offset+2 || args[offset+1].equals("-policy"))
					{
						System.err.println("-authini requires an argument");
						System.err.println(USAGE);
						return;
					}	
					
					configFile = args[offset+1];
					offset++;
				}
				else isPolicy = true;
			}
			else break;
		}
		
		// Make sure there are files to verify/authorize
		if (offset==args.length)
		{
			System.err.println("No files specified");
			System.err.println(USAGE);
			return;
		}
		
		authtool t = new authtool();
		
		// The ini must load first, because the signer and keystore settings are read from the
		// properties it sets.
		if (!t.loadIni(configFile))
		{
			System.err.println("Failed to load: " + configFile);
			return;
		}
		
		if (!t.loadRequiredSignerPublicCerts())
		{
			System.err.println("Failed to load required signer certs");
			return;
		}
		
		// The key is loaded once, before any file, so the password is asked for only once.
		if (auth && !t.setupSigner()) return;
		
		if (!isPolicy)
		{
			// Verify and optionally authorize specified collectors
			for(int i = offset; i<args.length; i++)
			{
				// Authorisation is offered only for files that verify.
				if (t.verify(args[i]))
				{
					if (auth)
					{
						if (t.requestAuth()) t.authorize(args[i]);
					}
				}
			}
		}
		else
		{
			for(int i = offset; i<args.length; i++)
			{
				if (t.verifyPolicy(args[i]))
				{
					if (auth)
					{
						if (t.requestAuth()) t.authorizePolicy(args[i]);
					}
				}
			}
		}
	}
}
