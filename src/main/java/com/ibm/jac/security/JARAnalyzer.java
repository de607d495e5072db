package com.ibm.jac.security;

import com.ibm.jac.CollectorInfo;
import com.ibm.jac.utils.CommonLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 *  Provides a convenient way to analyze the contents and signatures of JARs
 *  
 */
public class JARAnalyzer
{
	private static final String CLASS_NAME = "com.ibm.jac.security.JARAnalyzer";

    public static final String COPYRIGHT =
           "Licensed Materials - Property of Example Vendor\n\n"
              + "Copyright Example Vendor 2003, 2006.  All Rights Reserved\n\n"
              + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
              + "restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	@SuppressWarnings("unused")
    private static final String revision =
		" @(#)09  1.5  src/java/com/ibm/jac/security/JARAnalyzer.java, hc, scm5112, 080602a  5/26/08  06:35:12 ";

	/** Status before any analysis has been done */
	public static final String NOT_ANALYZED = "Not Analyzed";
	/** If the signature could not be verified (i.e. tampering), then the status below is returned */
	public static final String SIGNATURE_ERROR = "Signature Error";
	/** If not all signers have signed the same entries, then this status is returned */
	public static final String NOT_UNIQUALY_SIGNED = "Not Uniqualy Signed Content";
	/** If the validation fails because a context is not signed then this status message is returned */
	public static final String UNSIGNED_CONTEXT = "Unsigned Content";
	/** If the algorithm used for signing is not supported, then the status returned is */
	public static final String UNKNOWN_ALGORITHM = "Unknown Algorithm";
	/** If the verification goes through without issue, then the status returned is */
	public static final String VALID = "Valid";

	protected Hashtable sigFiles;
	protected ArrayList<String> classes;
	private ArrayList collectorClassNames;
	protected Hashtable sigManifests;
	protected Manifest manifest;
	protected Vector signatureChains;

	private boolean valid = false;
	private String status = NOT_ANALYZED;
	private String errorDetail = null;
	private Exception errorException = null;
	private byte jardata[];
    protected HashSet codeSigners = new HashSet();
    protected HashMap signerToObject = new HashMap();
    protected HashSet notSignedObjects = new HashSet();

	protected HashSet signerFPs;   // fingerprints of signer certificates

    public static final String COLLECTOR_BASE = "com.ibm.jac.Collector";

	/**
	 *  Simple default constructor.
	 */

	public JARAnalyzer()
	{
		final String methodName = "JARAnalyzer";
        CommonLog.entry(CLASS_NAME, methodName);

		sigFiles = new Hashtable();
		sigManifests = new Hashtable();
		classes = new ArrayList<String>();
		signatureChains = new Vector();
		jardata = null;
		collectorClassNames = new ArrayList();
        signerFPs = new HashSet();		

		CommonLog.exit(CLASS_NAME, methodName);
	}

	/**
	 *  This will clear the data structures internal to this object
	 */

	public void reset()
	{
		final String methodName = "reset";
        CommonLog.entry(CLASS_NAME, methodName);

		sigFiles.clear();
		classes.clear();
		sigManifests.clear();
		signatureChains.clear();
		signerFPs.clear();
		codeSigners.clear();
		signerToObject.clear();
		notSignedObjects.clear();
		manifest = null;
		status = NOT_ANALYZED;
		errorDetail = null;
		errorException = null;
		jardata = null;
		valid = false;
		collectorClassNames.clear();
		
        CommonLog.exit(CLASS_NAME, methodName);
	}

	/**
	 *  Analyzes a JAR file with the name specified.
	 *
	 *  @param filename the file to analyze.
     *  @throws IOException, FileNotFoundException
	 */

	public void analyze(String filename)
		throws
			IOException,
			FileNotFoundException
	{
		final String methodName = "analyze(String)";
        CommonLog.entry(CLASS_NAME, methodName);

		File f = new File(filename);
		analyze(f);

		CommonLog.exit(CLASS_NAME, methodName);
	}

	/**
	 *  Analyzes a JAR File object specified.
	 *
	 *  @param file the file to analyze.
     *  @throws IOException, FileNotFoundException
	 */

	public void analyze(File file)
		throws
			IOException,
			FileNotFoundException
	{
		final String methodName = "analyze(File)";
        CommonLog.entry(CLASS_NAME, methodName);

		//  Once we have the file loaded into memory we can analyze the
		//  file using the memory based analyzer.
		int jardatasize = (int) file.length();
		jardata = new byte[jardatasize];

		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream(new FileInputStream(file));
			dis.readFully(jardata);
		}
		finally
		{
            if ( dis != null ) {
               dis.close();
            }	        
		}
        
        // The collector classname is taken from the file name, not from the JAR contents.
        String classname = CollectorInfo.getClassnameFromFilename(file.getName());
		analyze(jardata, classname);

		CommonLog.exit(CLASS_NAME, methodName);
	}

	/**
	 *  Analyzes a JAR File from a stream
	 *  Throws away the stream, keeping the
	 *  memory copy around for later if needed.
	 *  @param input InputStream: stream to read
     *  @param classname the class name of the collector this data is coming from
	 *  @throws IOException
	 */

	public void analyze(InputStream input, String classname)
		throws
			IOException
	{
		final String methodName = "analyze(InputStream)";
        CommonLog.entry(CLASS_NAME, methodName);

		DataInputStream dis = new DataInputStream(input);

		//  Read in the file
		byte[] temp = new byte[4096];
		int howmany = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// Reads until end of stream, then analyzes the buffered bytes. The stream is not closed
		// here.
		while ((howmany = dis.read(temp, 0, 4096)) >= 0)
		{
			bos.write(temp, 0, howmany);
		}

		jardata = bos.toByteArray();
		analyze(jardata, classname);

		CommonLog.exit(CLASS_NAME, methodName);
	}

	/**
	 *  Analyzes a JAR file (as a byte[])
	 *  @param jarBytes contents of file to analyze
     *  @param classname class name of the collector jar file
	 */
	public void analyze(byte[] jarBytes, String classname)
	throws IOException
	{
		// reset also empties collectorClassNames, so after any analyze call the list holds exactly
		// this one classname.
		reset();
		jardata = jarBytes;
		
		collectorClassNames.add(classname);

        ByteArrayInputStream bais = new ByteArrayInputStream(jarBytes);

		// We will read every entry of the stream into memory
		JarInputStream jais = null;
		try
		{
			// With verify set to true, an entry's signers are only known once its data has been
			// read to the end. The read loop below must therefore finish for every entry before
			// verifyCodeSigners runs.
			jais = new JarInputStream(bais, true);
			//  We will be keeping tabs on anything signature related
			manifest = jais.getManifest();
            
			HashMap jarEntriesMap = new HashMap();
			JarEntry je = null;
			while ((je = jais.getNextJarEntry()) != null)
			{
				String jeName = je.getName();
                String jeSuffix = "";
				byte[] jeBuffer = null;

				//  All of these checks are going to be using a consistent naming
                int lastDot = jeName.lastIndexOf('.'); 
                if (lastDot != -1) {
                    jeSuffix = jeName.substring(lastDot).toUpperCase();                    
                }
                jarEntriesMap.put(jeName, je);
				byte[] tmpBuf = new byte[8192];
				ByteArrayOutputStream jeTmpBaos = new ByteArrayOutputStream();
				try {
					int n = 0;
					while ((n = jais.read(tmpBuf, 0, tmpBuf.length))!= -1)
					{
						jeTmpBaos.write(tmpBuf, 0, n);
					}
					jeBuffer = jeTmpBaos.toByteArray();
				} finally {
					jeTmpBaos.close();
				}

                if ( je.isDirectory() ) {
                	// directory
                } else if (jeName.toUpperCase().startsWith("META-INF")) {
                	// META-INF files
					if ( jeSuffix.equals(".DSA") ) {
						sigFiles.put(jeName, jeBuffer);				
					} else if ( jeSuffix.equals(".RSA") )
					{
						sigFiles.put(jeName, jeBuffer);
					} else if ( jeSuffix.equals(".SF") )
					{
						sigManifests.put(jeName, jeBuffer);
					} else {
						classes.add(jeName);
					}
				} else {
					// "classes" holds every non-directory content entry, not only .class files.
					classes.add(jeName);					
                }
			}
			
            verifyCodeSigners(jarEntriesMap);
            
            // The order of these checks matters. A JAR with no signers at all counts as VALID.
            // Once anything is signed, a single unsigned entry makes it UNSIGNED_CONTEXT before
            // signer sets are compared.
            if ( codeSigners.size() == 0 ) {
                status = VALID;
                valid = true;
            } else if ( notSignedObjects.size() != 0 ) {
            	status = UNSIGNED_CONTEXT;
            	valid = false;
            } else if ( !areAllEquallySigned() ) {
                status = NOT_UNIQUALY_SIGNED;
                valid = false;
            } else 
            {
 				status = VALID;
				valid = true;
			}
        } catch ( SignatureException e ) {
            errorDetail = e.getMessage();
            errorException = e;
            status = SIGNATURE_ERROR;
            valid = false;
		} finally
		{
			if ( jais != null ) {
				jais.close();
			}
		}
	}
    
    /**
     * Signers are equal when their entry lists hold the same names, compared as sets. For example,
     * A:[x,y] and B:[y,x] pass, while B:[x] fails. Each list is compared against the first one
     * only.
     */
    private boolean areAllEquallySigned() {
        // if we only have one element in the map then we
        // have implicitly signed all of them or if
        // there are no elements in the map then we have just
        // bailed, so we're still equal.
        if ( signerToObject.size() == 0 || signerToObject.size() == 1 ) {
            return true;
        }
        Iterator it = signerToObject.values().iterator();
        List listOne = (List) it.next();
        while ( it.hasNext() ) {
            List curList = (List) it.next();
            if ( !listOne.containsAll(curList) || !curList.containsAll(listOne) ) {
                return false;
            }
        }
        return true;
    }
    
    private boolean verifyCodeSigners(HashMap entries)
    	throws SignatureException
	{
		Iterator it = classes.iterator();
		while ( it.hasNext() ) {
			String name = (String) it.next();
			JarEntry je = (JarEntry) entries.get(name);
			
			// get the signers of the entry
			CodeSigner[] codeSigner = je.getCodeSigners();
			
			if ( codeSigner == null || codeSigner.length == 0 ) {
				//not signed
				notSignedObjects.add(je.getName());
			} else
			{
				// signed
				for ( int i=0; i<codeSigner.length; i++ ) {
					CodeSigner cs = codeSigner[i];
					codeSigners.add(cs);
					// CodeSigner equality compares cert path and timestamp, so one signer across
					// many entries collects into a single list.
					ArrayList al = (ArrayList) signerToObject.get(cs);
					if ( al == null ) {
						al = new ArrayList();
					}
					al.add(je.getName());
					signerToObject.put(cs, al);
				}
			}			
		}
		
		// Save off the list certificates
        Iterator si = codeSigners.iterator();
        while ( si.hasNext() ) {
            CodeSigner cs = (CodeSigner) si.next();
			CertPath cp = cs.getSignerCertPath();
			// The first certificate in a signer's path is the signer's own. signatureChains gets
			// one array per distinct signer, in HashSet order.
			Certificate[] certArray = cp.getCertificates().toArray(new Certificate[0]);            
            signatureChains.add(certArray);
			Certificate c0 = certArray[0];
			
            // fingerprint of signer
			if ( c0 instanceof X509Certificate ) {
                try {
                    signerFPs.add(JACKeyStore.fingerprintCert((X509Certificate) c0));
                } catch (Exception e) {
                    CommonLog.exit(CLASS_NAME, "verifySignature");
                    throw new SignatureException(e.getMessage());
                }
            }
        }
		return true;
	}

	/**
	 *  Returns the status of the analysis
	 *
	 *  @return String status of how this JAR file will be dealt with
	 */
	public String getStatus()
	{
		final String methodName = "getStatus";
		CommonLog.entryExit(CLASS_NAME, methodName);

		return status;
	}

	/**
	 *  In the case of some sort of exception in the analysis, this will provide
	 *  details about what went wrong.
	 *
	 *  @return String details about the problem
	 */
	public String getErrorDetail()
	{
		final String methodName = "getErrorDetail";
		CommonLog.entry(CLASS_NAME, methodName);

		if (errorDetail != null)
		{
			CommonLog.exit(CLASS_NAME, methodName);
			return errorDetail;
		} else
		{
			CommonLog.exit(CLASS_NAME, methodName);

			// Returns "No details" rather than null when no error was recorded.
			return new String("No details");
		}
	}
	
	/**
	 * This returns the exception thrown in an internal class
	 * @return the exception caught during analysis, or null
	 */
	public Exception getErrorException() {
		final String methodName = "getErrorException";
		CommonLog.entryExit(CLASS_NAME, methodName);

	    return errorException;
	}
	
	/**
	 *  This returns a Vector where each element is an array of Certificates
	 *  that signed this JAR
	 *
	 *  @return Vector of Certificate arrays
	 */

	public Vector getSignatureChains()
	{
		final String methodName = "getSignatureChains";
		CommonLog.entryExit(CLASS_NAME, methodName);

		// This returns the live Vector, which the next analyze or reset clears.
		return signatureChains;
	}

	/**
	 *  The simplest form of results from the verification, if true then everything
	 *  passed.
	 *
	 *  @return boolean indication of success
	 */

	public boolean isValid()
	{
		final String methodName = "isValid";
		CommonLog.entryExit(CLASS_NAME, methodName);

		return valid;
	}

	/**
	 * This returns the names of the collector classes that this JARAnalyzer was configured for.
	 * @return a copy of the list of collector class names
	 */
	public ArrayList getCollectorClassNames() {
		final String methodName = "getCollectorClassNames";
		CommonLog.entryExit(CLASS_NAME, methodName);
		
		// A copy is returned, so callers cannot change the stored list.
		return new ArrayList(collectorClassNames);
	}
	
	public byte[] getCollectorBytes() {
		final String methodName = "getCollectorBytes";
		CommonLog.entryExit(CLASS_NAME, methodName);

		// Returns the same array that was analyzed, or null before any analysis.
		return jardata;
	}
}
