/*
 * Stand-in for the JDK's old JAR signature-file generator (sun.security.util.SignatureFile
 * with its Block), which JDK 17 no longer has.  It is patched into the java.base module
 * (--patch-module java.base=...), since a class-path class can't load in the
 * sun.security.util package that module owns.  It writes the .SF file of a signer
 * (digests of the manifest, its main attributes and each of its entries) and the
 * signature block (.RSA/.DSA/.EC: PKCS #7 SignedData), the latter with the JDK's
 * sun.security.pkcs.PKCS7.
 */
package sun.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import sun.security.pkcs.PKCS7;

public class SignatureFile {

    private final Manifest sf;
    private final String baseName;
    private final MessageDigest[] digests;

    /**
     * Builds the signature file of a manifest.
     *
     * @param digests the digests to list (e.g. SHA1)
     * @param mf the manifest
     * @param md the digester over the manifest's bytes as written to the JAR
     * @param baseName the signer name; the first 8 characters, upper case, name the files
     * @param signManifest whether to add the digest of the whole manifest
     */
    public SignatureFile(MessageDigest[] digests, Manifest mf, ManifestDigester md,
            String baseName, boolean signManifest) {
        Base64.Encoder encoder = Base64.getEncoder();
        this.digests = digests;
        sf = new Manifest();
        Attributes mattr = sf.getMainAttributes();
        mattr.putValue(Attributes.Name.SIGNATURE_VERSION.toString(), "1.0");
        mattr.putValue("Created-By", System.getProperty("java.version")
                + " (" + System.getProperty("java.vendor") + ")");

        if (signManifest) {
            for (int i = 0; i < digests.length; i++) {
                mattr.putValue(digests[i].getAlgorithm() + "-Digest-Manifest",
                        encoder.encodeToString(md.manifestDigest(digests[i])));
            }
        }

        ManifestDigester.Entry mde = md.getMainAttsEntry(false);
        if (mde == null) {
            throw new IllegalStateException("Manifest has no main attributes");
        }
        for (int i = 0; i < digests.length; i++) {
            mattr.putValue(digests[i].getAlgorithm() + "-Digest-" + ManifestDigester.MF_MAIN_ATTRS,
                    encoder.encodeToString(mde.digest(digests[i])));
        }

        Map<String, Attributes> entries = sf.getEntries();
        for (String name : mf.getEntries().keySet()) {
            mde = md.get(name, false);
            if (mde != null) {
                Attributes attr = new Attributes();
                for (int i = 0; i < digests.length; i++) {
                    attr.putValue(digests[i].getAlgorithm() + "-Digest",
                            encoder.encodeToString(mde.digest(digests[i])));
                }
                entries.put(name, attr);
            }
        }

        String name = (baseName.length() > 8 ? baseName.substring(0, 8) : baseName)
                .toUpperCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') ? c : '_');
        }
        this.baseName = sb.toString();
    }

    public String getBaseName() {
        return baseName;
    }

    /** @return the JAR entry name of the signature file, META-INF/NAME.SF */
    public String getMetaName() {
        return "META-INF/" + baseName + ".SF";
    }

    /** Writes the signature file. */
    public void write(OutputStream out) throws IOException {
        sf.write(out);
    }

    /**
     * Signs the signature file.
     *
     * @param privateKey the signer's key
     * @param certChain the signer's certificate first, then its issuers
     * @param externalSF true to leave the signature file out of the block (it is a JAR entry of its own)
     */
    public Block generateBlock(PrivateKey privateKey, X509Certificate[] certChain, boolean externalSF)
            throws NoSuchAlgorithmException, InvalidKeyException, IOException,
            SignatureException, CertificateException {
        return new Block(this, privateKey, certChain, externalSF);
    }

    /** The signature block of a signature file: PKCS #7 SignedData, named META-INF/NAME.keyAlgorithm. */
    public static class Block {

        private final byte[] block;
        private final String blockFileName;

        Block(SignatureFile sfg, PrivateKey privateKey, X509Certificate[] certChain, boolean externalSF)
                throws NoSuchAlgorithmException, InvalidKeyException, IOException,
                SignatureException, CertificateException {
            String keyAlgorithm = privateKey.getAlgorithm();
            String digestAlgorithm = sfg.digests[0].getAlgorithm().replace("-", "");
            blockFileName = "META-INF/" + sfg.getBaseName() + "." + keyAlgorithm;

            ByteArrayOutputStream content = new ByteArrayOutputStream();
            sfg.write(content);
            block = PKCS7.generateNewSignedData(digestAlgorithm + "with" + keyAlgorithm, null,
                    privateKey, certChain, content.toByteArray(), !externalSF, true, null);
        }

        /** @return the JAR entry name of the block */
        public String getMetaName() {
            return blockFileName;
        }

        /** Writes the block. */
        public void write(OutputStream out) throws IOException {
            out.write(block);
        }
    }
}
