// Stand-in for IBM JCE's helper com.ibm.crypto.provider.ConstructKeys, which turns
// unwrapped key bytes back into key objects (through the installed KeyFactory providers).
package com.ibm.crypto.provider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class ConstructKeys
{
  static PublicKey constructPublicKey(byte[] encodedKey, String algorithm)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    try {
      return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encodedKey));
    } catch (InvalidKeySpecException e) {
      throw new InvalidKeyException("Cannot construct public key: " + e.getMessage());
    }
  }

  static PrivateKey constructPrivateKey(byte[] encodedKey, String algorithm)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    try {
      return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
    } catch (InvalidKeySpecException e) {
      throw new InvalidKeyException("Cannot construct private key: " + e.getMessage());
    }
  }

  static SecretKey constructSecretKey(byte[] encodedKey, String algorithm)
  {
    return new SecretKeySpec(encodedKey, algorithm);
  }
}
