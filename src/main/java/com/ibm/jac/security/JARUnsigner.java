package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * JARUnsigner contains a routine that removes signatures from a JAR.
 */
public class JARUnsigner {
    private static final String CLASS_NAME = "com.ibm.jac.security.JARUnsigner"; //$NON-NLS-1$

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    private static final String revision = " @(#)11  1.2  src/java/com/ibm/jac/security/JARUnsigner.java, hc, scm5112, 080212a  6/27/06  09:22:38"; //$NON-NLS-1$

    /**
     * Removes a JAR signature from a JAR 
     * @param jarbytes JAR containing possible signatures 
     * @param signer Signer whose signature should be removed 
     * @return the bytes of a modified version of the original jar
     * @throws IOException 
     */
    static public byte[] removeJARSignature(byte[] jarbytes, X509Certificate signer)
            throws IOException {
        CommonLog.entry(CLASS_NAME, "removeJARSignature"); //$NON-NLS-1$
        // The single-signer form wraps the certificate in a one-element list and delegates, so
        // both forms match certificates in the same way.
        ArrayList removalList = new ArrayList();
        removalList.add(signer);
        CommonLog.exit(CLASS_NAME, "removeJARSignature"); //$NON-NLS-1$
        return removeJARSignatures(jarbytes, removalList);
    }

    /**
     * Removes a JAR signatures from a JAR 
     * @param jarbytes  JAR containing possible signatures 
     * @param removalList List of certificates that should be removed from signature
     *                    list
     * @return the bytes of a modified version of the original jar
     * @throws IOException 
     */
    static public byte[] removeJARSignatures(byte[] jarbytes, ArrayList removalList)
            throws IOException {
        CommonLog.entry(CLASS_NAME, "removeJARSignatures"); //$NON-NLS-1$
        
        ByteArrayInputStream jarstream = new ByteArrayInputStream(jarbytes);
        // JarInputStream reads META-INF/MANIFEST.MF itself, so getNextJarEntry never returns it
        // and the manifest is written out separately below. The input must carry a manifest:
        // without one getManifest returns null and the write below throws.
        JarInputStream jar = new JarInputStream(jarstream);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(outputStream);
        Manifest manifest = jar.getManifest();
        ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
        // Manifest.write serializes the parsed attributes, so the output manifest need not be
        // byte-identical to the input one.
        manifest.write(manifestBytes);
        manifestBytes.flush();
        manifestBytes.close();
        byte[] manifestData = manifestBytes.toByteArray();
        String manifestFileName = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
        JarEntry manifestFile = new JarEntry(manifestFileName);
        // The manifest goes in as the first entry, which is where JarInputStream looks for it when
        // the result is read back.
        jos.putNextEntry(manifestFile);
        jos.write(manifestData, 0, manifestData.length);
        jos.closeEntry();
        JarEntry entry = null;
        Hashtable sigFiles = new Hashtable();
        Hashtable sigManifests = new Hashtable();
        // other entries go after the kept signature files, where JarInputStream readers can verify them
        ArrayList laterEntries = new ArrayList();
        while ((entry = jar.getNextJarEntry()) != null) {
            String entryName = entry.getName();
            boolean writeEntry = true;
            // signature files in META-INF
            if (entryName.toUpperCase().startsWith("META-INF")) { //$NON-NLS-1$
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte temp[] = new byte[4096];
                int bytesIn = 0;
                while ((bytesIn = jar.read(temp, 0, 4096)) >= 0) {
                    out.write(temp, 0, bytesIn);
                }
                byte buf[] = out.toByteArray();
                // Keys are upper-cased so that the .SF lookup for a signature block matches
                // whatever the case of the names. Slot 0 keeps the original name for the output
                // entry.
                if (entryName.toUpperCase().endsWith(".SF")) { //$NON-NLS-1$
                    // hold onto the signature files for later processing
                    sigManifests.put(entryName.toUpperCase(), new Object[] {
                            entryName, buf });
                    writeEntry = false;
                } else if (entryName.toUpperCase().endsWith(".DSA")) { //$NON-NLS-1$
                    // hold onto the signature files for later processing
                    sigFiles.put(entryName.toUpperCase(), new Object[] {
                            entryName, buf });
                    writeEntry = false;
                } else if (entryName.toUpperCase().endsWith(".RSA")) { //$NON-NLS-1$
                    // hold onto the signature files for later processing
                    sigFiles.put(entryName.toUpperCase(), new Object[] {
                            entryName, buf });
                    writeEntry = false;
                } else {
                    // not a signature file; its content has already been read
                    laterEntries.add(new Object[] { new JarEntry(entryName), buf });
                    writeEntry = false;
                }
            }
            if (writeEntry) {
                // not in META-INF directory
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytes_in = 0;
                while ((bytes_in = jar.read(buffer)) > 0) {
                    data.write(buffer, 0, bytes_in);
                }
                // new JarEntry copies only the name, so times, comments and extra fields of the
                // input entries are not carried over. Entries keep their input order.
                laterEntries.add(new Object[] { new JarEntry(entry.getName()), data.toByteArray() });
            }
        }
        // now reconstruct .DSA and .RSA files
        Iterator si = sigFiles.keySet().iterator();
        while (si.hasNext()) {
            String key = (String)si.next();
            Object[] sigEntry = (Object[])sigFiles.get(key);
            String filename = (String)sigEntry[0];
            byte[] sigBytes = (byte[])sigEntry[1];
            PKCS7 pkcs7 = new PKCS7(sigBytes);
            SignerInfo[] signers = pkcs7.getSignerInfos();
            // A block whose signers are all in removalList is dropped together with its .SF file.
            // Any other block is written with its original bytes.
            for (int j = 0;j < signers.length; j++) {
                X509Certificate cert = signers[j].getCertificate(pkcs7);
                // contains relies on X509Certificate.equals, which compares encoded certificates.
                // A certificate with the same subject but a different encoding does not match.
                if (!removalList.contains(cert)) {
                    // this signer is kept
                    // emit .DSA or .RSA file
                    entry = new JarEntry(filename);
                    jos.putNextEntry(entry);
                    jos.write(sigBytes);
                    jos.closeEntry();
                    // also emit .SF ("signature manifest") file 
                    key = key.substring(0,key.lastIndexOf(".")).toUpperCase(); //$NON-NLS-1$
                    key += ".SF"; //$NON-NLS-1$
                    Object[] sfEntry = (Object[])sigManifests.get(key);
                    String sfFilename = (String)sfEntry[0];
                    byte[] sfBytes = (byte[])sfEntry[1];
                    entry = new JarEntry(sfFilename);
                    jos.putNextEntry(entry);
                    jos.write(sfBytes);
                    jos.closeEntry();
                }
            }
        }
        for (int i = 0; i < laterEntries.size(); i++) {
            Object[] later = (Object[])laterEntries.get(i);
            jos.putNextEntry((JarEntry)later[0]);
            jos.write((byte[])later[1]);
            jos.closeEntry();
        }
        jos.flush();
        // finish writes the ZIP central directory; without it the returned bytes are not a
        // readable JAR.
        jos.finish();
        CommonLog.exit(CLASS_NAME, "removeJARSignatures"); //$NON-NLS-1$
        return outputStream.toByteArray();
    }
}
