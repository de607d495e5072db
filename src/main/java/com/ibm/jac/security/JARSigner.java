package com.ibm.jac.security;

import com.ibm.jac.utils.CommonLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import sun.misc.BASE64Encoder;
import sun.security.util.ManifestDigester;
import sun.security.util.SignatureFile;

public class JARSigner {
    
    private static final String CLASS_NAME = "com.ibm.jac.security.JARSigner";

    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Examplesoft\n"+
        "\n"+
        "Copyright Examplesoft 2003, 2006.  All Rights Reserved\n"+
        "\n"+
        "US Government Users Restricted Rights - Use, duplication or disclosure\n"+
        "restricted by GSA ADP Schedule Contract with Examplesoft.\n";

    private static final String revision = " @(#)10  1.3  src/java/com/ibm/jac/security/JARSigner.java, hc, scm5112, 080212a  6/27/06  09:22:35";

    /**
     * The name "SHA1" also becomes the attribute prefix, as in "SHA1-Digest".
     */
    public static final String[] DEFAULT_SIGNING_ALGOS = { "SHA1" };
    
    /** The alias of the signing key */
    private String alias;
    /** The converter that provides Base-64 encoding */
    private sun.misc.BASE64Encoder b64Encoder;
    /** The digests to be created */
    private MessageDigest[] digests;
    /** The private key used for signing */
    private PrivateKey privateKey;
    /**
     * The signer certificate must be the first element. The chain is passed as is to
     * generateBlock.
     */
    private X509Certificate[] certChain;
    
    /**
     * Constructs a JARSigner instance
     */
    public JARSigner() {
        CommonLog.entry(CLASS_NAME, "JARSigner");
        
        b64Encoder = new sun.misc.BASE64Encoder();
        alias = null;
        privateKey = null;
        certChain = null;
        
        CommonLog.exit(CLASS_NAME, "JARSigner");
    }

    /**
     * This clears only the signing identity. A signer must call loadKey again before the next
     * signJAR.
     */
    public void reset() {
        CommonLog.entry(CLASS_NAME, "reset");
        
        alias = null;
        privateKey = null;
        certChain = null;

        CommonLog.exit(CLASS_NAME, "reset");
    }
    
    /**
     * Builds a hashed Manifest based on a <code>JarFile</code> object and
     * returns the resulting Manifest.
     *
     * @param jarFile the JAR file
     * @param digests the digest classes
     * @return the Manifest associated with the JarFile
     * @throws IOException
     */
    private Manifest buildHashedManifest(JarFile jarFile, MessageDigest[] digests) 
    throws IOException {
        CommonLog.entry(CLASS_NAME, "buildHashedManifest");
        // start from the jar's own manifest, so signatures already made over it stay valid
        Manifest manifest = (jarFile.getManifest() != null) ? new Manifest(jarFile.getManifest()) : new Manifest();
        
        // some of the values we'll need to set in the manifest
        String java_version = System.getProperty("java.version");
        String java_vendor = System.getProperty("java.vendor");
        
        // set the Manifest-Version and Created-By attributes
        Attributes attributes = manifest.getMainAttributes();
        // This is set unconditionally and overwrites any version in the jar's manifest.
        attributes.putValue("Manifest-Version", "1.0");
        // Created-By is added only for a new manifest, so an existing one is kept.
        if (jarFile.getManifest() == null) attributes.putValue("Created-By", java_version + " (" + java_vendor + ")");
        
        // get the contents of the jar
        // remove entries under META-INF/ and directory entries
        // for each entry calculate its hash and add a new entry to the Manifest object we will return
        Map entries = manifest.getEntries();
        JarEntry  jarEntry;
        for(Enumeration jarElements = jarFile.entries(); jarElements.hasMoreElements();) {
            jarEntry = (JarEntry)jarElements.nextElement();
            // The prefix test here is case sensitive, unlike createDigestedManifest. A file under
            // "meta-inf/" is digested like any other file.
            if (jarEntry.getName().startsWith("META-INF") || jarEntry.isDirectory()) continue;
           // create new attributes
            Attributes entry_attributes = new Attributes();
            for (int i = 0; i < digests.length; i++) {
                // getAlgorithm returns the name that was passed to getInstance. "SHA1" therefore
                // produces a "SHA1-Digest" attribute, while "SHA-1" would produce "SHA-1-Digest".
                String hash_type = digests[i].getAlgorithm();
                // A fresh stream is opened for each algorithm, so the entry is read once per
                // digest, and hashEntry closes it.
                entry_attributes.putValue(hash_type+"-Digest", hashEntry(digests[i], jarFile.getInputStream(jarEntry)));
            }
            // This replaces the whole section for that name. Any other per-entry attributes
            // already in the manifest for the file are dropped, while sections naming files absent
            // from the jar stay.
            entries.put(jarEntry.getName(), entry_attributes);
        }
        // return the hashed manifest
        CommonLog.exit(CLASS_NAME, "buildHashedManifest");
        return manifest;
    }

    /**
     * Builds a hashed Manifest based on a jar in byte data and
     * returns the resulting Manifest.
     *
     * @param jarbytes the jar in byte, this could be from a file InputStream
     * @param digests the digest classes
     * @return the Manifest associated with the JarFile
     * @throws IOException, FileNotFoundException
     */
    private Manifest createDigestedManifest(byte[] jarbytes, MessageDigest[] digests)
    throws IOException, FileNotFoundException {
        CommonLog.entry(CLASS_NAME, "createDigestedManifest");
        Manifest manifest = null;
        Attributes attributes = null;
        
        ByteArrayInputStream jarstream = new ByteArrayInputStream(jarbytes);
        JarInputStream jar = new JarInputStream(jarstream);
        manifest = jar.getManifest();
        // if we didn't get a manifest, fail
        if(manifest == null) {
            CommonLog.exit(CLASS_NAME, "createDigestedManifest");
            throw new FileNotFoundException("No manifest found.");
        }
       
        // Grab the main attributes section from that manifest
        attributes = manifest.getMainAttributes();
        
        // No need to recrete the manifests.
        // Get the manifest entries so we can work with them. This will
        // preserve the original data and capitalizations, yet make
        // our future work easier.
        Map entries = manifest.getEntries();
        JarEntry entry = null;
        while((entry = jar.getNextJarEntry()) != null) {
            // we don't want meta files
            if (entry.getName().toUpperCase().startsWith("META-INF") || entry.isDirectory()) {
                continue;
            }

            Attributes entry_attributes = new Attributes();
            byte temp[] = new byte[4096];
            int bytesIn = 0;
            // Read the entire entry into memory before hashing it. We don't know
            // the size of the entry in advance, so we need a temporary place to
            // store things as we go.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JarInputStream.read returns -1 at the end of the current entry, not the end of the
            // archive, so this reads exactly one entry.
            while ((bytesIn = jar.read(temp, 0, 4096)) >= 0) {
                out.write(temp, 0, bytesIn);
            }

            byte[] buf = out.toByteArray();

            for(int i = 0; i < digests.length; i++) {
                String hash_type = digests[i].getAlgorithm();
                String entry_name = hash_type + "-Digest";
                String entry_value = hashEntry(digests[i], buf);
                entry_attributes.putValue(entry_name, entry_value);
            }
            // As in buildHashedManifest, the section is replaced with one holding only the digest
            // attributes.
            entries.put(entry.getName(), entry_attributes);
        }
        

        CommonLog.exit(CLASS_NAME, "createDigestedManifest");
        return manifest;
    }

    /**
     * Creates the SignatureFile object that is used when generating the .SF file
     * for a given JAR.
     */
    private SignatureFile createSignatureFile(Manifest manifest, MessageDigest[] digests)
    throws IOException {
        CommonLog.entry(CLASS_NAME, "createSignatureFile");
        ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
        
        /* Serialize the in-memory manifest so that the digester works on
         * exactly the bytes (including all line breaks) that are later
         * written to the jar.
         */
        manifest.write(manifestBytes);
        manifestBytes.flush();
        manifestBytes.close();
        
        ManifestDigester manifestDigester = null;
        manifestDigester = new ManifestDigester(manifestBytes.toByteArray());
        
        // alias is handed to SignatureFile here. The .SF and block entry names written later come
        // from getMetaName, not from a fixed string.
        SignatureFile signFile = new SignatureFile(digests, manifest, manifestDigester, alias, true);
        
        CommonLog.exit(CLASS_NAME, "createSignatureFile");
        return signFile;
    }

    /**
     * Hashes the data in an array of bytes.
     *
     * @param digest the algorithm to use in calculating the hash
     * @param bytes the array of bytes to hash
     * @return the Base-64 encoded hash value
     * @throws IOException 
     */
    private String hashEntry(MessageDigest digest, byte[] bytes)
    throws IOException {
        CommonLog.entry(CLASS_NAME, "hashEntry(MessageDigest, byte[])");
        // The same MessageDigest is reused for every entry. Resetting first keeps one entry's
        // bytes out of the next hash.
        digest.reset();
        digest.update(bytes, 0, bytes.length);
        CommonLog.exit(CLASS_NAME, "hashEntry(MessageDigest, byte[])");
        return b64Encoder.encode(digest.digest());
    }
    
    /**
     * Hashes the data from a given <code>InputStream</code>
     *
     * @param digest the algorithm to use in calculating the hash
     * @param inputStream the data to hash
     * @return the Base-64 encoded hash value
     * @throws IOException
     */
    private String hashEntry(MessageDigest digest, InputStream inputStream)
    throws IOException {
        CommonLog.entry(CLASS_NAME, "hashEntry(MessageDigest, InputStream)");
        
        // this buffer is used to store data as we read it in
        byte buffer[] = new byte[2048];
        int read = 0;
        
        // do some reads and then update the digest
        while ((read = inputStream.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
        }
        
        // close the stream
        inputStream.close();
        
        // return the encoded digest
        CommonLog.exit(CLASS_NAME, "hashEntry(MessageDigest, InputStream)");
        // digest() also resets the MessageDigest, so the next entry starts clean. For SHA1 the
        // 20-byte hash encodes to 28 Base64 characters.
        return b64Encoder.encode(digest.digest());
    }

    /**
     * Loads the keypair into the signer.
     *
     * @param file the file name of the KeyStore
     * @param password the password for the KeyStore file
     * @param alias the alias contained in the KeyStore file
     * @throws JACKeyStoreException
     */
    public void loadKey(String file, String password, String alias) 
    throws JACKeyStoreException {
        CommonLog.entry(CLASS_NAME, "loadKey(String, String, String)");
        
        // instantiate an instance of the JACKeyStore and load the keystore
        JACKeyStore keystore = new JACKeyStore();
        KeyStorage ks = new FileKeyStorage(new File(file));
        keystore.load(ks, password);
        
        // set the alias
        this.alias = alias;

        // get the private key and certificate chain from the keystore
        try {
            // The keystore password is also used as the key password. Any failure, including a key
            // that is not a PrivateKey, is rethrown as JACKeyStoreException with only the message.
            privateKey = (PrivateKey) keystore.getKey(alias, password);
            certChain = keystore.getKeyCertChain(alias);
        } catch (Exception e) {
            CommonLog.exit(CLASS_NAME, "loadKey(String, String, String)");
            throw new JACKeyStoreException(e.getMessage());
        }
        CommonLog.exit(CLASS_NAME, "loadKey(String, String, String)");
    }

    /**
     * Loads the keypair using the alias and key and certificate chain.
     *
     * @param alias the alias contained in the KeyStore file
     * @param key the private key.  For a DSA key pair this must be a private DSA key
     * @param certChain the certificate chain.  The signer certificate MUST be the first element of the array.
     */
    public void loadKey(String alias, Key key, X509Certificate[] certChain) 
    throws JACKeyStoreException {
        CommonLog.entry(CLASS_NAME, "loadKey(String, Key, X509Certificate[])");
        this.alias = alias;
        // A key that is not a PrivateKey throws ClassCastException here, after alias has already
        // been replaced.
        this.privateKey = (PrivateKey)key;
        this.certChain = certChain;
        CommonLog.exit(CLASS_NAME, "loadKey(String, Key, X509Certificate[])");
    }

    /**
     * Sign a jar.
     * The jar must not be a signed jar.
     * Signs with the default algorithm and copies the other entries in the META-INF folder unchanged.
     * @param jarbytes  The contents of a jar as an array of bytes.
     * @return  An array of bytes containing the signed jar file.
     */
    public byte[] signJAR(byte[] jarbytes) throws Exception, IOException {
        CommonLog.entryExit(CLASS_NAME, "signJAR(byte[])");
        return signJAR(jarbytes, DEFAULT_SIGNING_ALGOS);
    }

    /**
     * Sign a jar.
     * The jar must not contain or have entries for files in the META-INF folder.
     * The jar must not be a signed jar.
     * Signs with the default algorithm and retains any entries in the META-INF folder listed in the ArrayList of names.
     * @param jarbytes The contents of a jar as an array of bytes.
     * @return An array of bytes containing the signed jar file.
     */
    public byte[] signJAR(byte[] jarbytes, ArrayList retainList) throws Exception, IOException {
        CommonLog.entryExit(CLASS_NAME, "signJAR(byte[], ArrayList)");
        return signJAR(jarbytes, retainList, DEFAULT_SIGNING_ALGOS);
    }

    /**
     * Sign a jar.
     * The jar must not contain or have entries for files in the META-INF folder.
     * The jar must not be a signed jar.
     * Signs with a specific algorithm and retains any entries in the META-INF folder listed in the ArrayList of names.
     * @param jarbytes  The contents of a jar as an array of bytes.
     * @param retainList  A list of META-INF files to retain.
     * @param algo  The algorithm to use when signing the file.  Suggested values are "SHA1", "MD5", or both.
     * @return  An array of bytes containing the signed jar file.
     */
    public byte[] signJAR(byte[] jarbytes, ArrayList retainList, String algo) throws Exception, IOException {
        CommonLog.entry(CLASS_NAME, "signJAR(byte[], ArrayList, String)");
        byte[] signedJar = null;
        
        CommonLog.exit(CLASS_NAME, "signJAR(byte[], ArrayList, String)");
        return signJAR(jarbytes, retainList, new String[] { algo });
    }

    /**
     * Sign a jar.
     * The jar must not contain or have entries for files in the META-INF folder.
     * The jar must not be a signed jar.
     * Signs with a specific set of algorithm(s) and retains any entries in the META-INF folder listed in the ArrayList of names.
     * @param jarbytes  The contents of a jar as an array of bytes.
     * @param retainList  A list of META-INF files to retain.
     * @param algos  The algorithm(s) to use when signing the file.  Suggested values are "SHA1", "MD5", or "SHA1" and "MD5".
     * @return  An array of bytes containing the signed jar file.
     */
    public byte[] signJAR(byte[] jarbytes, ArrayList retainList, String[] algos) 
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException, CertificateException {
        CommonLog.entry(CLASS_NAME, "signJAR(byte[], ArrayList, String[])");
        MessageDigest[] digests = new MessageDigest[algos.length];
        
        for (int i=0; i<algos.length; i++) {
            digests[i] = MessageDigest.getInstance(algos[i]);
        }
        
        // create the manifest from the file
        Manifest manifest = createDigestedManifest(jarbytes, digests);
        // create a new signature file
        SignatureFile signatureFile = createSignatureFile(manifest, digests);
        // create a new sign/digest block using the signature file and the
        // key and certificate chain set with loadKey()
        SignatureFile.Block block = signatureFile.generateBlock(privateKey, certChain, true);
        
        // The jar bytes are parsed a second time because the first JarInputStream was consumed
        // while building the digests.
        ByteArrayInputStream jarstream = new ByteArrayInputStream(jarbytes);
        JarInputStream jar = new JarInputStream(jarstream);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(outputStream);
        
        // Here we construct a new jar file on-the-fly.
        // When new entries are found which do not
        // exist in META-INF, we add those to the jar

        // add new entries for the META-INF as necessary
        
        // write the manifest, first
        String manifestFileName = "META-INF/MANIFEST.MF";
        // The manifest must be the first entry and the .SF and block must follow it, because
        // JarInputStream only finds a manifest at the start of the archive.
        JarEntry manifestFile = new JarEntry(manifestFileName);
        jos.putNextEntry(manifestFile);
        // serialize the manifest in memory first so the entry gets the exact bytes
        ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
        // These bytes must match the ones that createSignatureFile digested. The manifest must not
        // change between that call and this write, or the .SF digests will not verify.
        manifest.write(manifestBytes);
        manifestBytes.flush();
        manifestBytes.close();
        byte[] manifestData = manifestBytes.toByteArray();
        jos.write(manifestData, 0, manifestData.length);
        jos.closeEntry();
        
        // now write the signature file
        String signatureFileName = signatureFile.getMetaName();
        JarEntry signatureFileEntry = new JarEntry(signatureFileName);
        jos.putNextEntry(signatureFileEntry);
        signatureFile.write(jos);
        jos.closeEntry();
        
        // now write the sign/digest block
        String signatureBlockName = block.getMetaName();
        JarEntry signatureBlockEntry = new JarEntry(signatureBlockName);
        jos.putNextEntry(signatureBlockEntry);
        block.write(jos);
        jos.closeEntry();

        JarEntry entry = null;
        while((entry = jar.getNextJarEntry()) != null) {
            String  entryName;
            entryName = entry.getName();

            boolean writeEntry = true;
            // when a retain list is given, discard META-INF files whose name stem is not listed in it
            if (entryName.toUpperCase().startsWith("META-INF") && retainList!=null) {
                // The stem lies between the last "META-INF/" and the last period. For
                // "META-INF/abc.sf", slashIndex is 9 and periodIndex is 12, giving "ABC";
                // "META-INF/sub/x.y" gives "SUB/X". The stem is upper-cased before lookup, so
                // retainList must hold upper-case stems.
                int slashIndex = entryName.toUpperCase().lastIndexOf( "META-INF/" ) + 9;
                int periodIndex = entryName.lastIndexOf( "." );
                // Only names with a period after the META-INF/ part are filtered. Names without
                // one, such as "META-INF/" itself, are always copied even when retainList is set.
                if ( periodIndex > 0 && periodIndex < entryName.length() && periodIndex > slashIndex ) {
                    String entryStem = entryName.substring( slashIndex, periodIndex ).toUpperCase();
                    if (!retainList.contains(entryStem)) {
                        writeEntry = false;
                    }
                }
            }
            if (writeEntry) {
                jos.putNextEntry(entry);
                byte buffer[] = new byte[4096];
                int bytes_in = 0;
                while((bytes_in = jar.read(buffer)) > 0) {
                    jos.write(buffer, 0, bytes_in);
                }
                jos.closeEntry();
            }
        }
        jos.flush();
        // finish completes the archive without closing outputStream, so the caller's stream stays
        // open.
        jos.finish();
        CommonLog.exit(CLASS_NAME, "signJAR(byte[], ArrayList, String[])");
        return outputStream.toByteArray();
    }

    /**
     * Sign a jar.
     * The jar must not be a signed jar.
     * Signs with a specific algorithm and copies the other entries in the META-INF folder unchanged.
     * @param jarbytes  The contents of a jar as an array of bytes.
     * @param algo  The algorithm to use when signing the file.  Suggested values are "SHA1", "MD5", or both.
     * @return  An array of bytes containing the signed jar file.
     */
    public byte[] signJAR(byte[] jarbytes, String algo) throws Exception, IOException {
        CommonLog.entry(CLASS_NAME, "signJAR(byte[], String)");
        byte[] signedJar = null;
        
        CommonLog.exit(CLASS_NAME, "signJAR(byte[], String)");
        return signJAR(jarbytes, new String[] { algo });
    }

    /**
     * Sign a jar.
     * The jar must not be a signed jar.
     * Signs with a specific algorithm and copies the other entries in the META-INF folder unchanged.
     * @param jarbytes  The contents of a jar as an array of bytes.
     * @param algos  The algorithm(s) to use when signing the file.  Suggested values are "SHA1", "MD5", or "SHA1" and "MD5".
     * @return  An array of bytes containing the signed jar file.
     */
    public byte[] signJAR(byte[] jarbytes, String[] algos) 
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException, CertificateException {
        CommonLog.entryExit(CLASS_NAME, "signJAR(byte[], String[])");
        // A null retain list keeps every META-INF entry of the input jar.
        return signJAR(jarbytes, null, algos);
    }

    /*
    * Signs a JAR from the inputname and writes the result to the
    * OutputStream specified.
    * @param inputname an input filename
    * @param output an output stream
    */
    public void signJAR(String inputname, OutputStream output) 
    throws Exception, IOException, FileNotFoundException {
        CommonLog.entry(CLASS_NAME, "signJAR(String, OutputStream)");
        
        File file = new File(inputname);
        // insure that the file exists, if not, exit
        if (!file.exists()) {
            CommonLog.exit(CLASS_NAME, "signJAR(String, OutputStream)");
            throw new FileNotFoundException("Input file " + inputname + " doesn't exist");
        }

        // get a handle to the jar       
        JarFile jarfile = new JarFile(file);
        
        // sign it and JAR it up
        signJarFile(jarfile, output, DEFAULT_SIGNING_ALGOS);
        
        CommonLog.exit(CLASS_NAME, "signJAR(String, OutputStream)");
    }

    /*
    * Signs a JAR from inputname to outputname via a temporary file
    * that is renamed onto the output file.
    * @param inputname an input filename
    * @param outputname an output filename
    */
    public void signJAR(String inputname, String outputname) 
    throws Exception {
        CommonLog.entry(CLASS_NAME, "signJAR(String, String)");
        // insure that the file exists, if not, exit
        File file = new File(inputname);
        if (!file.exists()) {
            CommonLog.exit(CLASS_NAME, "signJAR(String, String)");
            throw new Exception("Input file " + inputname + " doesn't exist");
        }
        // insure that the file can be written to, if not, exit        
        File outputfile = new File(outputname);
        // A file that does not exist yet passes this check. Only an existing read-only output is
        // refused early.
        if (outputfile.exists() && !outputfile.canWrite()) {
            CommonLog.exit(CLASS_NAME, "signJAR(String, String)");
            throw new Exception("Can not write to file " + outputfile.toString());
        }
        // get a handle to the jar     
        JarFile jarfile = new JarFile(file);
        
          // Find the directory file is in
        File parentDir = file.getParentFile();
        if (parentDir == null) {
            parentDir = new File(".");
        }
          // Create temp file in that directory
        File tempOutput = File.createTempFile("authInProgress.", ".jar", parentDir);
          // If this is not properly removed we should delete on exit because
          // if the operation completes successfully it will have been renamed
          // and thus will no longer exist.
        tempOutput.deleteOnExit();

        FileOutputStream output = new FileOutputStream(tempOutput);
          // Sign to tempOutput  
        try {
            signJarFile(jarfile, output, DEFAULT_SIGNING_ALGOS);
        } finally {
            // The stream is closed before renameTo, even after a signing error, so the rename does
            // not see an open file.
            output.close();
        }

          //Try to overwrite target
        if (!tempOutput.renameTo(outputfile)) {
            CommonLog.exit(CLASS_NAME, "signJAR(String, String)");
            throw new Exception("Failed to rename " + tempOutput.toString() + " to " + outputfile.toString());
        }
        CommonLog.exit(CLASS_NAME, "signJAR(String, String)");
    }

    /*
     * Writes a signed jar to an OutputStream.
     * This is used when we have a jar which is already opened
     * by some other part of the system.
     */
    public void signJarFile(JarFile jarFile, OutputStream outputStream, String algo) 
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException, CertificateException {
        CommonLog.entry(CLASS_NAME, "signJARFile(JarFile, OutputStream, String)");
        String[] algos = new String[1];
        algos[0] = algo;
        signJarFile(jarFile, outputStream, algos);
        CommonLog.exit(CLASS_NAME, "signJARFile(JarFile, OutputStream, String)");
    }
    
    /*
     * Writes a signed jar to an OutputStream.
     * This is used when we have a jar which is already opened
     * by some other part of the system.
     */
    public void signJarFile(JarFile jarFile, OutputStream outputStream, String[] algos)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException, CertificateException {
        CommonLog.entry(CLASS_NAME, "signJARFile(JarFile, OutputStream, String[])");
        
        MessageDigest[] digests = new MessageDigest[algos.length];
        for (int i=0; i<algos.length; i++) {
            digests[i] = MessageDigest.getInstance(algos[i]);
        }
        
        // create the manifest from the jarFile
        Manifest manifest = buildHashedManifest(jarFile, digests);
        // create a new signature file
        SignatureFile signatureFile = createSignatureFile(manifest, digests);
        // create a new sign/digest block using the signature file
        SignatureFile.Block block = signatureFile.generateBlock(privateKey, certChain, true);
        
        JarOutputStream jos = new JarOutputStream(outputStream);
        
        // Here we construct a new jar file on-the-fly.
        // When new entries are found which do not
        // exist in META-INF, we add those to the jar

        // add new entries for the META-INF as necessary
        
        // write the manifest, first
        String manifestFileName = "META-INF/MANIFEST.MF";
        JarEntry manifestFile = new JarEntry(manifestFileName);
        jos.putNextEntry(manifestFile);
        // serialize the manifest in memory first so the entry gets the exact bytes
        ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
        manifest.write(manifestBytes);
        manifestBytes.flush();
        manifestBytes.close();
        byte[] manifestData = manifestBytes.toByteArray();
        jos.write(manifestData, 0, manifestData.length);
        jos.closeEntry();
        
        // now write the signature file
        String signatureFileName = signatureFile.getMetaName();
        JarEntry signatureFileEntry = new JarEntry(signatureFileName);
        jos.putNextEntry(signatureFileEntry);
        signatureFile.write(jos);
        jos.closeEntry();
        
        // now write the sign/digest block
        String signatureBlockName = block.getMetaName();
        JarEntry signatureBlockEntry = new JarEntry(signatureBlockName);
        jos.putNextEntry(signatureBlockEntry);
        block.write(jos);
        jos.closeEntry();

        // Zip up everything in the metadata folder except the Manifest
        // and Signature/Sign file. We handle those separately
        Enumeration metaEntries = jarFile.entries();
        // All META-INF entries are copied before any content entry. The prefix test is case
        // sensitive, so "meta-inf/..." entries are copied by the second loop instead. Each entry
        // goes out exactly once.
        while (metaEntries.hasMoreElements()) {
            JarEntry metaEntry = (JarEntry)metaEntries.nextElement();
            // Only names equal, ignoring case, to the three new entries are skipped. An earlier
            // signature under another alias is copied unchanged, while one under the same alias is
            // replaced.
            if (metaEntry.getName().startsWith("META-INF") && 
                !manifestFileName.equalsIgnoreCase(metaEntry.getName()) &&
                !signatureFileName.equalsIgnoreCase(metaEntry.getName()) &&
                !signatureBlockName.equalsIgnoreCase(metaEntry.getName()) 
            ) {
                writeJarEntry(jarFile, metaEntry , jos);
            }
        }
        
        // Zip onto the output jar file everything in the jarFile not in the META-INF dir
        Enumeration allEntries = jarFile.entries();
        while (allEntries.hasMoreElements()) {
          JarEntry entry = (JarEntry)allEntries.nextElement();
          if (!entry.getName().startsWith("META-INF")) {
            writeJarEntry(jarFile, entry , jos);
          }
        }
        
        jos.flush();
        // This finishes the archive but leaves outputStream open for the caller, who owns it.
        jos.finish();

        // The JarFile passed in is closed here, so callers must not use it after signing.
        jarFile.close();
        CommonLog.exit(CLASS_NAME, "signJARFile(JarFile, OutputStream, String[])");
    }

    /**
     * Sign a policy.
     * Keep the entries in the META-INF directories of the signed jars.
     * Write the result to a stream.
     * @param inputname The filename of the policy
     * @param output The stream to write the output.
     */
    public void signPolicy(String inputname, OutputStream output) throws Exception, IOException, FileNotFoundException {
            CommonLog.entry(CLASS_NAME, "signPolicy(String, OutputStream)");
            File file = new File(inputname);
        if (!file.exists()) {
            CommonLog.exit(CLASS_NAME, "signPolicy(String, OutputStream)");
            throw new FileNotFoundException("Input file " + inputname + " doesn't exist");
        }
        ZipFile zipfile = new ZipFile(file);
        // A null retain list means every META-INF entry of each collector jar is copied.
        signPolicyFile(zipfile, output, null, DEFAULT_SIGNING_ALGOS);
        CommonLog.exit(CLASS_NAME, "signPolicy(String, OutputStream)");
    }

    /**
     * Sign a policy.
     * Keep the entries in the META-INF directories of the signed jars.
     * Overwrite the output file or rename to it if it already exists.
     * @param inputname The name of the policy file to be signed.
     * @param outputname The name of the location to write the result.
     */
    public void signPolicy(String inputname, String outputname) throws Exception {
        CommonLog.entry(CLASS_NAME, "signPolicy(String, String)");
        signPolicy(inputname, outputname, null);
        CommonLog.exit(CLASS_NAME, "signPolicy(String, String)");
    }

    /**
     * Sign a policy.
     * Retain META-INF entries listed in the ArrayList and discard the rest.
     * Overwrite the output file or rename to it if it already exists.
     * @param inputname The name of the policy file to be signed.
     * @param outputname The name of the location to write the result.
     * @param retainList A list of META-INF entires to retain.
     */
    public void signPolicy(String inputname, String outputname, ArrayList retainList) throws Exception {
        CommonLog.entry(CLASS_NAME, "signPolicy(String, String, ArrayList)");
        //Get the in file
        File file = new File(inputname);
        // insure that the file exists, if not, exit
        if (!file.exists()) {
            CommonLog.exit(CLASS_NAME, "signPolicy(String, String, ArrayList)");
            throw new Exception("Input file " + inputname + " doesn't exist");
        }
        File outputfile = new File(outputname);

        // get a handle to the zip             
        ZipFile zipfile = new ZipFile(file);
      
          // Find the directory file is in
        File parentDir = file.getParentFile();
        if (parentDir == null) {
            parentDir = new File(".");
        }
          // Create temp file in that directory
        File tempOutput = File.createTempFile("authInProgress.", ".pol", parentDir);
          // If this is not properly removed we should delete on exit because
          // if the operation completes successfully it will have been renamed
          // and thus will no longer exist.
        tempOutput.deleteOnExit();

        FileOutputStream output = new FileOutputStream(tempOutput);  
          // Sign to tempOutput
        try {
            signPolicyFile(zipfile, output, retainList, DEFAULT_SIGNING_ALGOS);
        } finally {
            output.close();
        }

          //Try to overwrite target
        if (!tempOutput.renameTo(outputfile)) {
            CommonLog.exit(CLASS_NAME, "signPolicy(String, String, ArrayList)");
            throw new Exception("Failed to rename " + tempOutput.toString() + " to " + outputfile.toString());
        }
        
        CommonLog.exit(CLASS_NAME, "signPolicy(String, String, ArrayList)");
    }

    /**
     * Sign a policy contained in a ZipFile and write the result to an output stream.
     * Retain entires in the META-INF directory that are listed in the ArrayList.
     *
     * @param polFile The ZipFile containing the policy.
     * @param outputStream The stream to write the result to.
     * @param retainList An ArrayList of META-INF entires to retain.  May be null.
     * @param algos An array of digest algorithm names; each must be available. The collector jars are signed with the default algorithms.
     */
    public void signPolicyFile(ZipFile polFile, OutputStream outputStream, ArrayList retainList, String[] algos)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException, CertificateException, Exception
    {
        CommonLog.entry(CLASS_NAME, "signPolicyFile");
        MessageDigest[] digests = new MessageDigest[algos.length];
        // The digests are unused below, but creating them makes an unknown algorithm name fail
        // before any output is written. Collector jars are signed with DEFAULT_SIGNING_ALGOS.
        for (int i=0; i<algos.length; i++) {
            digests[i] = MessageDigest.getInstance(algos[i]);
        }
        
        ZipOutputStream zos = new ZipOutputStream(outputStream);

        // Copy every entry, signing the collector jars
        Enumeration entries = polFile.entries();

        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();
            String entryName = entry.getName();
            String entryNameCaps = entryName.toUpperCase();


            InputStream zin = polFile.getInputStream(entry);
            byte temp[] = new byte[4096];
            int bytesIn = 0;
            // Read the entire entry into memory. We don't know the size of the entry
            // in advance, so we need a temporary place to store things as we go.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Every entry, signed or not, is held fully in memory, so the size of the largest
            // entry bounds memory use.
            while ((bytesIn = zin.read(temp, 0, 4096)) >= 0) {
                out.write(temp, 0, bytesIn);
            }

            byte[] buf = out.toByteArray();
            
            // Jars in the collectors dir need to be signed
            if (entryNameCaps.startsWith("COLLECTORS/") && entryNameCaps.endsWith(".JAR")) {
                buf = signJAR(buf, retainList);
            }
            
            //Simple zip up everything
            zos.putNextEntry(new ZipEntry(entryName));
            zos.write(buf, 0, buf.length);
            zos.closeEntry();
        }

        zos.flush();
        zos.finish();

        // The ZipFile passed in is closed here, so the caller may not reuse it.
        polFile.close();
        CommonLog.exit(CLASS_NAME, "signPolicyFile");
    }

    /**
     * Copies a JAR file entry to the output jar.
     *
     * @param file the JAR file to read
     * @param entry the JAR entry to write
     * @param output the JarOutputStream to write the entry to
     * @throws IOException
     */
    private void writeJarEntry(JarFile file, JarEntry entry, JarOutputStream output)
    throws IOException {
        CommonLog.entry(CLASS_NAME, "writeJarEntry");
        // this buffer is used for some local stuff
        byte buffer[] = new byte[2048];
        int bytes_in = 0;
        
        // get the input stream
        InputStream input = file.getInputStream(entry);
        
        // write the data
        if (!entry.isDirectory()) {                
            // The only thing that this is really doing is formatting
            // the JAR entry and writing it to the output, nothing more
            output.putNextEntry(entry);
            // A read of 0 bytes writes nothing and the loop goes on until -1.
            while((bytes_in = input.read(buffer)) >= 0) {
                output.write(buffer, 0, bytes_in);
            }
            output.closeEntry();
        }
        CommonLog.exit(CLASS_NAME, "writeJarEntry");
    }

}
