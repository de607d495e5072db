/*
 * Implements a password-based cipher that derives a DES key and CBC IV from a PBE key's encoded
 * password and an 8-byte salt by iterated SHA-1, then passes all data processing to an inner
 * DESCipher. An engineInit overload must run first. The AlgorithmParameters and key-only overloads
 * both lead into the AlgorithmParameterSpec overload, which sets the shared salt and iCount fields
 * and keys the inner cipher. Update, doFinal, wrap and unwrap then go through that inner cipher.
 * engineGetParameters exports salt and iCount so a decrypting side can repeat the derivation with
 * the same values.
 */
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public final class PBEWithSHA1AndDESCipher extends CipherSpi
{
  /**
   * Holds the PBEParameterSpec class, shared by all instances and filled by loadClass the first
   * time the AlgorithmParameters overload of engineInit needs it.
   */
  static Class pbeParameterSpecClass;
  /**
   * Starts at 10 and is replaced only when a PBEParameterSpec is supplied, so an init without
   * parameters keeps whatever count an earlier init on this object left.
   */
  protected int iCount = 10;
  /**
   * The salt of the most recent init, either random or taken from the spec; it must be 8 bytes.
   */
  protected byte[] salt;
  /**
   * Fixed to CBC with PKCS5Padding at construction; engineSetMode and engineSetPadding never
   * change it.
   */
  protected DESCipher desCipher;
  public PBEWithSHA1AndDESCipher() throws NoSuchPaddingException, NoSuchAlgorithmException
  {
    IBMJCE.ensureLoaded();
    // Construction fails with SecurityException when the provider's class verification rejects
    // this class.
    if (!IBMJCE.verifyClass(getClass()))
    {
      throw new SecurityException("The IBMJCE provider may have been tampered.");
    }
    this.desCipher = new DESCipher("CBC", "PKCS5Padding");
  }

  /**
   * Encrypts the key's encoded bytes in one doFinal, so the cipher must already be initialized for
   * wrapping. A key with no encoding, or an empty one, is refused before any encryption.
   */
  protected byte[] engineWrap(Key key) throws InvalidKeyException, IllegalBlockSizeException
  {
    byte[] blob = null;
    try
    {
      byte[] keyData = key.getEncoded();

      if ((keyData == null) || (keyData.length == 0)) {
        throw new InvalidKeyException("Cannot get an encoding of the key to be wrapped");
      }
      blob = engineDoFinal(keyData, 0, keyData.length);
    }
    catch (BadPaddingException bp)
    {
    }
    return blob;
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
  {
    return this.desCipher.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    return this.desCipher.engineUpdate(input, inputOffset, inputLen);
  }

  /**
   * Decrypts the wrapped bytes, turns padding or block-size failures into InvalidKeyException,
   * then rebuilds the key by the Cipher key-type constants: 3 secret, 2 private, 1 public.
   */
  protected Key engineUnwrap(byte[] wk, String wrappedKeyAlgorithm, int wrappedKeyType)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    Key rv = null;

    byte[] keyBytes = null;
    try {
      keyBytes = engineDoFinal(wk, 0, wk.length);
    } catch (BadPaddingException bpe) {
      throw new InvalidKeyException();
    } catch (IllegalBlockSizeException ibe) {
      throw new InvalidKeyException();
    }

    switch (wrappedKeyType) {
    case 3:
      rv = ConstructKeys.constructSecretKey(keyBytes, wrappedKeyAlgorithm);
      break;
    case 2:
      rv = ConstructKeys.constructPrivateKey(keyBytes, wrappedKeyAlgorithm);
      break;
    case 1:
      rv = ConstructKeys.constructPublicKey(keyBytes, wrappedKeyAlgorithm);
    }

    return rv;
  }

  /**
   * Accepts null or PKCS5Padding in any letter case and only validates the name, because the
   * padding is fixed in the inner cipher.
   */
  protected void engineSetPadding(String padding) throws NoSuchPaddingException
  {
    if ((padding != null) && 
      (!(padding.equalsIgnoreCase("PKCS5Padding")))) {
      throw new NoSuchPaddingException(new StringBuffer("Invalid padding scheme: ").append(padding).toString());
    }
  }

  /**
   * Accepts null or CBC in any letter case and changes nothing, as with padding.
   */
  protected void engineSetMode(String mode)
    throws NoSuchAlgorithmException
  {
    if ((mode != null) && 
      (!(mode.equalsIgnoreCase("CBC")))) {
      throw new NoSuchAlgorithmException(new StringBuffer("Invalid cipher mode: ").append(mode).toString());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    // Opmodes 2 and 4 are Cipher.DECRYPT_MODE and UNWRAP_MODE. They need the salt and count used
    // at encryption, so they cannot start without params.
    if (((opmode == 2) || 
      (opmode == 4)) && 
      (params == null)) {
      throw new InvalidAlgorithmParameterException("Parameters missing");
    }
    try
    {
      // For example, an algorithm of "PBEWithSHA1AndDES" passes this check, while a plain "DES"
      // key is refused.
      if ((key == null) || (!(key.getAlgorithm().toUpperCase().startsWith("PBE")))) {
        throw new InvalidKeyException("Missing password");
      }
      // Only encrypt or wrap reach here without params: a fresh random salt is drawn from the
      // caller's SecureRandom, and the current iCount is kept.
      if (params == null)
      {
        this.salt = new byte[8];
        random.nextBytes(this.salt);
      }
      else
      {
        if (!(params instanceof PBEParameterSpec)) {
          throw new InvalidAlgorithmParameterException("Wrong parameter type");
        }
        this.salt = ((PBEParameterSpec)params).getSalt();
        if (this.salt.length != 8) {
          throw new InvalidAlgorithmParameterException("Salt must be 8 bytes long");
        }
        this.iCount = ((PBEParameterSpec)params).getIterationCount();
      }

      byte[] password = key.getEncoded();

      // Example: a 6-byte password and the 8-byte salt give a 14-byte buffer, with the password at
      // 0..5 and the salt at 6..13.
      byte[] passwordAndSalt = new byte[password.length + this.salt.length];
      System.arraycopy(password, 0, passwordAndSalt, 0, password.length);

      Arrays.fill(password, (byte) 0);
      System.arraycopy(this.salt, 0, passwordAndSalt, password.length, this.salt.length);
      MessageDigest sha1 = MessageDigest.getInstance("SHA1", "IBMJCE");

      // Iterated SHA-1 over password and salt; the digest supplies key and IV
      byte[] derived = passwordAndSalt;
      // digest() resets the MessageDigest, so round one hashes the 14-byte buffer and every later
      // round hashes only the previous 20-byte result. With iCount 10, the tenth digest becomes
      // the key material.
      for (int i = 0; i < this.iCount; ++i) {
        sha1.update(derived);
        derived = sha1.digest();
      }

      Arrays.fill(passwordAndSalt, (byte) 0);

      DESKey desKey = new DESKey(derived);
      // The IV is digest bytes 8 through 15, while DESKey is built from the same digest array.
      IvParameterSpec iv = new IvParameterSpec(derived, 8, 8);
      this.desCipher.engineInit(opmode, desKey, iv, random);
    }
    catch (NoSuchAlgorithmException e)
    {
      // A missing SHA1 digest or provider becomes an unchecked exception that carries only the
      // message.
      throw new RuntimeException(e.getMessage());
    } catch (NoSuchProviderException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * With no parameters there is no salt to repeat, so only encrypt or wrap can be set up here;
   * decrypt and unwrap fail at once.
   */
  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
  {
    if ((opmode == 2) || (opmode == 4)) {
      throw new InvalidKeyException("Parameters missing");
    }
    try
    {
      // With params null and an encrypt or wrap mode, the spec overload raises none of its
      // parameter errors, so this catch only rethrows unchecked.
      engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
    } catch (InvalidAlgorithmParameterException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * A null params object passes through as a null spec, which yields a random salt for encryption
   * and an error for decryption.
   */
  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    PBEParameterSpec ps = null;
    try {
      if (params != null) {
        // The class lookup runs once and is then reused from the static field.
        ps = (PBEParameterSpec)params.getParameterSpec((pbeParameterSpecClass != null) ? pbeParameterSpecClass : (pbeParameterSpecClass = loadClass("javax.crypto.spec.PBEParameterSpec")));
      }
    }
    catch (InvalidParameterSpecException ipse)
    {
      throw new InvalidAlgorithmParameterException("Wrong parameter type: PBE expected");
    }

    engineInit(opmode, key, ps, random);
  }

  /**
   * Packs the current salt and iCount into PBE AlgorithmParameters from the same provider as the
   * digest, for the receiver's matching engineInit call.
   */
  protected AlgorithmParameters engineGetParameters() {
    AlgorithmParameters ap = null;
    PBEParameterSpec ps = new PBEParameterSpec(this.salt, this.iCount);
    try
    {
      ap = AlgorithmParameters.getInstance("PBE", "IBMJCE");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RuntimeException("IBMJCE called, but not configured");
    } catch (NoSuchProviderException e) {
      throw new RuntimeException("IBMJCE called, but not configured");
    }

    try
    {
      ap.init(ps);
    }
    catch (InvalidParameterSpecException e)
    {
      throw new RuntimeException("PBEParameterSpec not supported");
    }

    return ap;
  }

  protected int engineGetOutputSize(int length) {
    return this.desCipher.engineGetOutputSize(length);
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    // Reports 56 for any key, without looking at it.
    return 56;
  }

  protected byte[] engineGetIV() {
    // The IV comes from the inner cipher, which engineInit set to digest bytes 8..15.
    return this.desCipher.engineGetIV();
  }

  protected int engineGetBlockSize() {
    return this.desCipher.engineGetBlockSize();
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
  {
    return this.desCipher.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws BadPaddingException, IllegalBlockSizeException
  {
    return this.desCipher.engineDoFinal(input, inputOffset, inputLen);
  }

  /**
   * A missing class surfaces as NoClassDefFoundError, an unchecked error, instead of
   * ClassNotFoundException.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
