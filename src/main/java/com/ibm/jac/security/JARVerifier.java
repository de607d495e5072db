package com.ibm.jac.security;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The central JAR verification class.  It analyzes the Manifest and signatures
 * in the JAR to assure that they have not been corrupted and that all required
 * signatures are present.
 */

public class JARVerifier extends JARAnalyzer {
    private static final String CLASS_NAME = "com.ibm.jac.security.JARVerifier"; //$NON-NLS-1$

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    private final static String revision = " @(#)12  1.5  src/java/com/ibm/jac/security/JARVerifier.java, hc, scm5112, 080212a  1/8/08  04:05:51 "; //$NON-NLS-1$
    
    private Hashtable acceptedCerts;
    private Vector requiredCerts;
    private Hashtable allCertsSeen;
    private boolean verbose;

    /*
     * Static initializer installs IBMJCE crypto provider if not already
     * installed.
     */
    static { 
        try { 
            // The provider is registered only if none named IBMJCE exists yet. addProvider places
            // it after all providers already installed.
            if (Security.getProvider("IBMJCE")==null) { //$NON-NLS-1$
                Object o = IBMJCE.class.newInstance(); 
                Security.addProvider((Provider)o); 
                }
        } catch (InstantiationException e) { 
            // Instantiation failures are only printed, so the class still loads and verification
            // runs with whatever providers are installed.
            e.printStackTrace();
        } catch (IllegalAccessException e) { 
            e.printStackTrace();
        }
    }

    /**
     * Create a new JARVerifier
     */
    public JARVerifier() {
        CommonLog.entry(CLASS_NAME, "JARVerifier"); //$NON-NLS-1$
        verbose = false;
        acceptedCerts = new Hashtable();
        requiredCerts = new Vector();
        CommonLog.exit(CLASS_NAME, "JARVerifier"); //$NON-NLS-1$
    }

    /**
     * This flag determines whether trace messages are logged.
     * @param v set true to log messages
     */
    public void setVerbose(boolean v) {
        CommonLog.entry(CLASS_NAME, "setVerbose"); //$NON-NLS-1$
        verbose = v;        
        CommonLog.exit(CLASS_NAME, "setVerbose"); //$NON-NLS-1$
    }

    /**
     * The JARVerifier will require a signature from every certificate in
     * this table.  Note that these certificates MUST be X509 certs.
     * @param certs - a table mapping aliases to certificates
     */
    public void setRequiredCerts(Hashtable certs) {
        CommonLog.entry(CLASS_NAME, "setRequiredCerts(Hashtable)"); //$NON-NLS-1$
        // acceptedCerts is keyed the other way round, certificate to alias, so a signer's
        // certificate can be turned into its alias during verification. Repeated calls add to
        // earlier ones rather than replacing them.
        Iterator keys = certs.keySet().iterator();
        while (keys.hasNext()) {
            // Add the cert and its alias to the lookup table, and the alias to
            // the list of required aliases
            String key = (String)keys.next();
            // A certificate listed under two aliases keeps only the alias put last, in Hashtable
            // key order, while both aliases go into requiredCerts. A value that is not an
            // X509Certificate throws ClassCastException, and null keys or values throw
            // NullPointerException.
            acceptedCerts.put((X509Certificate) certs.get(key), key);
            requiredCerts.add(key);
        }
        CommonLog.exit(CLASS_NAME, "setRequiredCerts(Hashtable)"); //$NON-NLS-1$
    }
    
    /**
     * Adds a single alias name to the list of path/certificate names that must have
     * signed every class in the JAR being analyzed.
     * @param alias
     * @see #setRequiredCerts
     */
    public void addRequiredCert(String alias) {
        CommonLog.entry(CLASS_NAME, "addRequiredCerts"); //$NON-NLS-1$
        // The alias gets no certificate in acceptedCerts, so it is satisfied only by a signer
        // whose subject DN string equals it.
        requiredCerts.add(alias);
        CommonLog.exit(CLASS_NAME, "addRequiredCerts"); //$NON-NLS-1$
    }

    /**
     * Verifies the JAR
     * @param filename of the JAR to verify
     */
    public void verify(String filename) throws SecurityException, IOException, FileNotFoundException,
            CertificateException {
        CommonLog.entry(CLASS_NAME, "verify(String)"); //$NON-NLS-1$
        FileInputStream in = new FileInputStream(filename);
        verify(in);
        CommonLog.exit(CLASS_NAME, "verify(String)"); //$NON-NLS-1$
    }

    /**
     * Verifies the JAR
     * @param jarbytes contents of JAR to verify
     */
    public void verify(byte[] jarbytes) throws SecurityException, IOException, CertificateException {
        CommonLog.entry(CLASS_NAME, "verify(byte[])"); //$NON-NLS-1$
        ByteArrayInputStream jarstream = new ByteArrayInputStream(jarbytes);
        verify(jarstream);
        CommonLog.exit(CLASS_NAME, "verify(byte[])"); //$NON-NLS-1$
    }

    /**
     * Verifies a JAR from a stream
     * @param p_input stream containing JAR to verify
     */
    private void verify(InputStream p_input) throws IOException {
        CommonLog.entry(CLASS_NAME, "verify(InputStream)"); //$NON-NLS-1$
        
        // Analyze the JAR using our super-class
        super.analyze(p_input, null);

        // If there's a signature error, throw an exception
        if (getStatus().equals("Signature Error")) { //$NON-NLS-1$
            // Only the "Signature Error" status fails here, and the comparison is an exact,
            // case-sensitive string match.
            CommonLog.exit(CLASS_NAME, "verify(InputStream)"); //$NON-NLS-1$
            throw new SecurityException(getErrorDetail(), getErrorException());
        }

        // Trace that the manifest has passed
        if (verbose) {
            CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "verify(InputStream)", //$NON-NLS-1$
                    "manifestOk", "com.ibm.jac.msg.SecurityLabels"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // Look for unsigned content
        if (getStatus().equals("Unsigned Content") && verbose) { //$NON-NLS-1$
            // Unsigned content is only traced; this step never rejects it.
            CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "verify(InputStream)", //$NON-NLS-1$
                    "signaturesNotSigned", "com.ibm.jac.msg.SecurityLabels"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // Build a table of each certificate alias used on a signature.
        allCertsSeen = new Hashtable();
        // allCertsSeen is rebuilt on each verify call. If a verify throws before this point,
        // getAllCertsSeen still returns the previous table, or null if no call has got this far.
        for (int i=0; i<signatureChains.size(); i++) {

            // Look up the alias for this certificate, falling back to its
            // subject DN if it is not in the lookup table.
            Certificate[] certifs = (Certificate[]) signatureChains.get(i);
            // The first certificate of each chain is taken as the signer's own.
            X509Certificate cert = (X509Certificate)certifs[0];
            String alias = (String)acceptedCerts.get(cert);
            if (alias==null) {
                alias = cert.getSubjectDN().toString();
            }

            // Add the alias to the list of all certs seen
            if (!allCertsSeen.containsKey(alias)) {
                // Only the first certificate per alias is kept, so distinct certificates with the
                // same subject DN share one entry.
                allCertsSeen.put(alias, cert);
            }
        }
        
        // Find out if any of the signed classes are missing required signatures
        Hashtable missing = getClassesMissingSignatures();
        // For example, with required aliases A and B, a class signed only by A gives missing =
        // {class -> [B]} and verify throws.
        if (missing.size() != 0) {

            // Report each certificate missing for each class
            if (verbose) {
                Enumeration classnames = missing.keys();
                while (classnames.hasMoreElements()) {
                    String classname = (String)classnames.nextElement();
                    Vector missinglist = (Vector)missing.get(classname);
                    for (int i=0; i<missinglist.size(); i++) {
                        CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "verify(InputStream)", //$NON-NLS-1$
                                "lacksValidSignature", "com.ibm.jac.msg.SecurityLabels", //$NON-NLS-1$ //$NON-NLS-2$
                                new Object[] { classname, (String)missinglist.get(i) } );
                    }
                }
            }
            
            // Throw a SecurityException
            CommonLog.exit(CLASS_NAME, "verify(InputStream)"); //$NON-NLS-1$
            throw new SecurityException("Required signature not found"); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns a hashtable of classes missing required signatures, and a list of the aliases
     * that have not signed them.  If all classes are properly signed, the hashtable will be
     * empty.  Note that this is not the reverse of the signerToObject lookup table, although
     * in some respects it is similar.  This routine reports from class to cert missing, where
     * the other table lists from cert to classes having that cert's signature.  If a class is
     * lacking all the required certificates' signatures, it will not appear on the other table
     * but will appear on this one.
     * @return Hashtable mapping classes to lists of certificates missing
     */
    protected Hashtable getClassesMissingSignatures() {
        CommonLog.entry(CLASS_NAME, "getClassesMissingSignatures"); //$NON-NLS-1$
        Hashtable missing = new Hashtable();
        
        // Build a temporary Hashtable mapping a codeSigner to its alias, falling back
        // to the certificate subject DN if it is not in the lookup table
        Hashtable tmpSignerToAlias = new Hashtable();
        Iterator<CodeSigner> si = codeSigners.iterator();
        while (si.hasNext()) {
            CodeSigner cs = si.next();
            CertPath cp = cs.getSignerCertPath();
            Certificate[] certArray = cp.getCertificates().toArray(new Certificate[0]);
            // The alias lookup falls back to the subject DN just as in verify, so aliases from
            // both places compare equal.
            X509Certificate signerCert = (X509Certificate)certArray[0];
            String signerAlias = (String)acceptedCerts.get(signerCert);
            if (signerAlias == null) {
                signerAlias = signerCert.getSubjectDN().toString();
            }
            tmpSignerToAlias.put(cs, signerAlias);       
        }
        
        // For each signed class, build a list and count of signers that
        // have not been seen signing it.  If this count is greater than zero,
        // put that list in the results table, mapped from class name.
        Iterator<String> classIt = classes.iterator();
        while (classIt.hasNext()) {
            String className = classIt.next();
            Vector missingAliases = new Vector();
            Vector signedAliases = new Vector();
            // Every signer in signerToObject counts, required or not. A class that any signer
            // present in the JAR did not sign is reported as missing that signer's alias.
            Iterator<CodeSigner> csIt = signerToObject.keySet().iterator();
            while (csIt.hasNext()) {
                CodeSigner cs = csIt.next();
                List objList = (List) signerToObject.get(cs);
                if (!objList.contains(className)) {
                    missingAliases.add(tmpSignerToAlias.get(cs));
                } else {
                    signedAliases.add(tmpSignerToAlias.get(cs));
                }
            }
            // Every required alias must also have signed this class
            for (int r = 0; r < requiredCerts.size(); r++) {
                // Required aliases that no signer of this JAR carries are added here. The contains
                // checks keep each alias at most once per class.
                Object requiredAlias = requiredCerts.get(r);
                if (!signedAliases.contains(requiredAlias) && !missingAliases.contains(requiredAlias)) {
                    missingAliases.add(requiredAlias);
                }
            }
            // Classes with nothing missing are left out, so an empty table means every class
            // passed.
            if (missingAliases.size()>0) {
                missing.put(className, missingAliases);
            }
        }
        CommonLog.exit(CLASS_NAME, "getClassesMissingSignatures"); //$NON-NLS-1$
        return missing;
    }

    /**
     * Returns all certificates seen in the process of verifying the JAR as a Hashtable
     * mapping alias names to X509Certificate objects.
     * @return all signature certificates in the JAR's signers
     */
    public Hashtable getAllCertsSeen() {
        CommonLog.entryExit(CLASS_NAME, "getAllCertsSeen"); //$NON-NLS-1$
        // Returns the table itself, not a copy. It is null until verify has reached the alias
        // scan.
        return allCertsSeen;
    }

}
