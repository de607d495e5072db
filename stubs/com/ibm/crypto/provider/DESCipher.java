// Stand-in for IBM JCE's DES cipher engine com.ibm.crypto.provider.DESCipher.
// Hands the work on to the SunJCE provider's DES.
package com.ibm.crypto.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public final class DESCipher extends BlockCipherBase
{
  public DESCipher(String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    super("DES", mode, padding);
  }
}
