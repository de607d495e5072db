// Stand-in for IBM JCE's RC2 cipher engine com.ibm.crypto.provider.RC2.
// Hands the work on to the SunJCE provider's RC2, with the effective key size equal
// to the key length (64 bits for the PKCS#5 PBE ciphers).
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public final class RC2 extends BlockCipherBase
{
  public RC2(String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    super("RC2", mode, padding);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (params instanceof IvParameterSpec) {
      params = new RC2ParameterSpec(key.getEncoded().length * 8, ((IvParameterSpec)params).getIV());
    }
    super.engineInit(opmode, key, params, random);
  }
}
