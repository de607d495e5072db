// Stand-in for IBM JCE's DES key class com.ibm.crypto.provider.DESKey:
// a DES secret key made of the first 8 bytes of the given key material.
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public final class DESKey implements SecretKey
{
  private static final long serialVersionUID = 1L;
  private final byte[] key;

  public DESKey(byte[] key) throws InvalidKeyException
  {
    if (key == null || key.length < 8) {
      throw new InvalidKeyException("DES key material must be at least 8 bytes long");
    }
    this.key = Arrays.copyOf(key, 8);
  }

  public String getAlgorithm()
  {
    return "DES";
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
