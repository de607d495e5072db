// Stand-in for IBM JCE's PBE secret-key factory com.ibm.crypto.provider.PBEKeyFactory:
// turns a PBEKeySpec into a key whose encoding is the password as ASCII bytes (PKCS#5),
// with algorithm name "PBE", as the PBE ciphers expect.
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class PBEKeyFactory extends SecretKeyFactorySpi
{
  protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
  {
    if (!(keySpec instanceof PBEKeySpec)) {
      throw new InvalidKeySpecException("PBEKeySpec expected");
    }
    char[] password = ((PBEKeySpec)keySpec).getPassword();
    if (password == null || password.length == 0) {
      throw new InvalidKeySpecException("Password missing");
    }
    byte[] encoded = new byte[password.length];
    for (int i = 0; i < password.length; i++) {
      if (password[i] < ' ' || password[i] > '~') {
        throw new InvalidKeySpecException("Password is not ASCII");
      }
      encoded[i] = (byte)password[i];
    }
    return new SecretKeySpec(encoded, "PBE");
  }

  protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
  {
    if (key == null || !PBEKeySpec.class.isAssignableFrom(keySpec)) {
      throw new InvalidKeySpecException("PBEKeySpec expected");
    }
    byte[] encoded = key.getEncoded();
    char[] password = new char[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      password[i] = (char)encoded[i];
    }
    return new PBEKeySpec(password);
  }

  protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
  {
    if (key == null || !key.getAlgorithm().toUpperCase().startsWith("PBE")) {
      throw new InvalidKeyException("PBE key expected");
    }
    return key;
  }
}
