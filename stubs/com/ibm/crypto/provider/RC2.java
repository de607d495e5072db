// Stand-in for IBM JCE's RC2 cipher engine com.ibm.crypto.provider.RC2.
// Hands the work on to the SunJCE provider's RC2, which takes the effective key size
// from the key length (64 bits for the PKCS#5 PBE ciphers) when given an IvParameterSpec.
package com.ibm.crypto.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public final class RC2 extends BlockCipherBase
{
  public RC2(String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    super("RC2", mode, padding);
  }
}
