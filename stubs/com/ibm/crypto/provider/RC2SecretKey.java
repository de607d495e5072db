// Stand-in for IBM JCE's RC2 key class com.ibm.crypto.provider.RC2SecretKey:
// an RC2 secret key made of the first 8 bytes (64 bits, as PKCS#5 PBES1 uses) of the given key material.
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public final class RC2SecretKey implements SecretKey
{
  private static final long serialVersionUID = 1L;
  private final byte[] key;

  public RC2SecretKey(byte[] key) throws InvalidKeyException
  {
    if (key == null || key.length < 8) {
      throw new InvalidKeyException("RC2 key material must be at least 8 bytes long");
    }
    this.key = Arrays.copyOf(key, 8);
  }

  public String getAlgorithm()
  {
    return "RC2";
  }

  public String getFormat()
  {
    return "RAW";
  }

  public byte[] getEncoded()
  {
    return (byte[])key.clone();
  }
}
