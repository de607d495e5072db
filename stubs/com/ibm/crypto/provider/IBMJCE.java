// Stand-in for IBM's JCE provider class com.ibm.crypto.provider.IBMJCE (not available here).
// Registers the PBE CipherSpis of this package under the provider name "IBMJCE", with the
// SHA1 and MD2 digests, the PBE secret-key factory and the PBE AlgorithmParameters they use.
package com.ibm.crypto.provider;

import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

public final class IBMJCE extends Provider
{
  private static final String[] PBE_NAMES = {
    "PBEWithSHA1AndDES", "PBEWithMD2AndDES", "PBEWithSHA1AndRC2", "PBEWithMD2AndRC2" };
  private static final String[] PBE_CLASSES = {
    "PBEWithSHA1AndDESCipher", "PBEWithMD2AndDESCipher", "PBEWithSHA1AndRC2", "PBEWithMD2AndRC2" };
  // PKCS#5 OIDs of pbeWithSHA1AndDES-CBC, pbeWithMD2AndDES-CBC, pbeWithSHA1AndRC2-CBC, pbeWithMD2AndRC2-CBC
  private static final String[] PBE_OIDS = {
    "1.2.840.113549.1.5.10", "1.2.840.113549.1.5.1", "1.2.840.113549.1.5.11", "1.2.840.113549.1.5.4" };

  public IBMJCE()
  {
    super("IBMJCE", "1.0", "IBMJCE stand-in: PBE ciphers of PKCS#5 v1.5, SHA1 and MD2 digests");
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        for (int i = 0; i < PBE_NAMES.length; i++) {
          put("Cipher." + PBE_NAMES[i], "com.ibm.crypto.provider." + PBE_CLASSES[i]);
          put("Alg.Alias.Cipher.OID." + PBE_OIDS[i], PBE_NAMES[i]);
          put("Alg.Alias.Cipher." + PBE_OIDS[i], PBE_NAMES[i]);
          put("SecretKeyFactory." + PBE_NAMES[i], "com.ibm.crypto.provider.PBEKeyFactory");
          put("Alg.Alias.SecretKeyFactory.OID." + PBE_OIDS[i], PBE_NAMES[i]);
          put("Alg.Alias.SecretKeyFactory." + PBE_OIDS[i], PBE_NAMES[i]);
          put("Alg.Alias.AlgorithmParameters." + PBE_NAMES[i], "PBE");
          put("Alg.Alias.AlgorithmParameters.OID." + PBE_OIDS[i], "PBE");
          put("Alg.Alias.AlgorithmParameters." + PBE_OIDS[i], "PBE");
        }
        put("AlgorithmParameters.PBE", "com.ibm.crypto.provider.PBEParameters");
        put("MessageDigest.SHA1", "com.ibm.crypto.provider.SHA");
        put("Alg.Alias.MessageDigest.SHA", "SHA1");
        put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
        put("MessageDigest.MD2", "com.ibm.crypto.provider.MD2");
        return null;
      }
    });
  }

  /**
   * Makes sure the provider is installed, so that the ciphers can ask it
   * for their digests and parameters by name.
   */
  public static synchronized void ensureLoaded()
  {
    if (Security.getProvider("IBMJCE") == null) {
      Security.addProvider(new IBMJCE());
    }
  }

  /** Same as ensureLoaded (the MD2 ciphers call it by this name). */
  public static void initialize()
  {
    ensureLoaded();
  }

  /**
   * Tells whether the class comes from the same code source as this provider,
   * i.e. was not slipped in from elsewhere.
   */
  public static boolean verifyClass(Class c)
  {
    if (c == null || !c.getName().startsWith("com.ibm.crypto.provider.")) {
      return false;
    }
    CodeSource mine = IBMJCE.class.getProtectionDomain().getCodeSource();
    CodeSource theirs = c.getProtectionDomain().getCodeSource();
    return (mine == null) ? theirs == null
      : (theirs != null && mine.getLocation().equals(theirs.getLocation()));
  }

  /** Same as verifyClass (the MD2 ciphers call it by this name). */
  public static boolean isClassVerified(Class c)
  {
    return verifyClass(c);
  }
}
