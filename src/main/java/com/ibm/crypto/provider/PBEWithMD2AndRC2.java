/*
 * Implements a password-based cipher service that derives an RC2 key and IV from a PBE key and an
 * 8-byte salt by repeated MD2 hashing. Encryption work then goes to an inner RC2 cipher fixed to
 * CBC mode with PKCS5 padding. The three engineInit forms all end in the AlgorithmParameterSpec
 * one, which settles the salt and iteration count, derives key and IV, and initializes the inner
 * cipher. Later update, doFinal, IV, block-size and output-size calls are forwarded to it, and
 * wrap and unwrap reuse engineDoFinal, so init must come first. Salt and count are kept for
 * engineGetParameters.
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

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public final class PBEWithMD2AndRC2 extends CipherSpi
{
  /**
   * Inner RC2 cipher made in the constructor; all data handling is delegated to it.
   */
  protected RC2 rc2Cipher;
  /**
   * Salt of the latest init, generated or supplied, read back by engineGetParameters.
   */
  protected byte[] salt;
  /**
   * MD2 round count, 10 by default; a value from a PBEParameterSpec persists into later inits
   * without parameters.
   */
  protected int iCount = 10;
  /**
   * Lazily cached PBEParameterSpec class, filled on first use through loadClass.
   */
  static Class pbeParameterSpecClass;

  /**
   * Wraps by running the key's encoding through one doFinal, which needs the inner cipher to be
   * initialized for wrapping.
   */
  protected byte[] engineWrap(Key key)
    throws InvalidKeyException, IllegalBlockSizeException
  {
    byte[] wrapped = null;
    try {
      byte[] encodedKey = key.getEncoded();
      if ((encodedKey == null) || (encodedKey.length == 0))
        throw new InvalidKeyException("Cannot get an encoding of the key to be wrapped");
      wrapped = engineDoFinal(encodedKey, 0, encodedKey.length);
    }
    catch (BadPaddingException e)
    {
    }

    return wrapped;
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
  {
    return this.rc2Cipher.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
    return this.rc2Cipher.engineUpdate(input, inputOffset, inputLen);
  }

  /**
   * Unwraps by decrypting in one doFinal call and rebuilding a key of the requested kind; padding
   * and block-size errors both become InvalidKeyException.
   */
  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
    throws NoSuchAlgorithmException, InvalidKeyException
  {
    byte[] encodedKey = null;
    Key key = null;

    try {
      encodedKey = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    } catch (BadPaddingException e) {
      throw new InvalidKeyException();
    } catch (IllegalBlockSizeException e) {
      throw new InvalidKeyException();
    }

    // Type 1, 2 and 3 are Cipher.PUBLIC_KEY, PRIVATE_KEY and SECRET_KEY.
    switch (wrappedKeyType) {
    case 1:
      key = ConstructKeys.constructPublicKey(encodedKey, wrappedKeyAlgorithm);
      break;
    case 2:
      key = ConstructKeys.constructPrivateKey(encodedKey, wrappedKeyAlgorithm);
      break;
    case 3:
      key = ConstructKeys.constructSecretKey(encodedKey, wrappedKeyAlgorithm);
    }

    return key;
  }

  /**
   * Only null or PKCS5Padding, ignoring case, is allowed, and nothing changes, since the inner
   * cipher already uses that padding.
   */
  protected void engineSetPadding(String padding)
    throws NoSuchPaddingException
  {
    if ((padding != null) && (!padding.equalsIgnoreCase("PKCS5Padding")))
      throw new NoSuchPaddingException(new StringBuffer("Invalid padding scheme: ").append(padding).toString());
  }

  /**
   * Only null or CBC, ignoring case, is allowed, and nothing changes, since the inner cipher
   * already runs in that mode.
   */
  protected void engineSetMode(String mode)
    throws NoSuchAlgorithmException
  {
    if ((mode != null) && (!mode.equalsIgnoreCase("CBC")))
      throw new NoSuchAlgorithmException(new StringBuffer("Invalid cipher mode: ").append(mode).toString());
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    // Decrypt (2) and unwrap (4) need the salt and count used on the encrypting side, so they
    // cannot fall back to a random salt.
    if (((opmode == 2) || (opmode == 4)) && (params == null))
    {
      throw new InvalidAlgorithmParameterException("Parameters missing");
    }
    try
    {
      // The key's algorithm name must begin with PBE in any case; its encoding is the password.
      if (key == null || !key.getAlgorithm().toUpperCase().startsWith("PBE"))
        throw new InvalidKeyException("Missing password");
      int i = 0;

      if (params == null) {
        // With no parameters the salt is 8 fresh bytes from the given random source.
        this.salt = new byte[8];
        random.nextBytes(this.salt);
      }
      else if ((params instanceof PBEParameterSpec)) {
        this.salt = ((PBEParameterSpec)params).getSalt();
        if (this.salt.length != 8) {
          throw new InvalidAlgorithmParameterException("Salt must be 8 bytes long");
        }
        this.iCount = ((PBEParameterSpec)params).getIterationCount();
      } else {
        throw new InvalidAlgorithmParameterException("Wrong parameter type");
      }

      byte[] password = key.getEncoded();
      // The buffer holds password then salt; a 10-byte password yields 18 bytes with the salt at
      // offsets 10 to 17, and the password copy is zeroed right after copying.
      byte[] passwordAndSalt = new byte[password.length + this.salt.length];
      System.arraycopy(password, 0, passwordAndSalt, 0, password.length);
      for (i = 0; i < password.length; i++) password[i] = 0;
      System.arraycopy(this.salt, 0, passwordAndSalt, password.length, this.salt.length);

      // Key and IV come from iCount rounds of MD2 over password and salt
      MessageDigest md2 = MessageDigest.getInstance("MD2", "IBMJCE");
      byte[] derived = passwordAndSalt;
      // Every round hashes the previous result, so iCount 5 means one digest of the joined buffer
      // followed by four digests of 16-byte MD2 outputs.
      for (i = 0; i < this.iCount; i++) {
        md2.update(derived);
        derived = md2.digest();
      }

      for (i = 0; i < passwordAndSalt.length; i++) passwordAndSalt[i] = 0;
      RC2SecretKey rc2Key = new RC2SecretKey(derived);
      // The IV is bytes 8 to 15 of the final 16-byte digest, while the whole digest is passed to
      // RC2SecretKey.
      IvParameterSpec ivSpec = new IvParameterSpec(derived, 8, 8);
      this.rc2Cipher.engineInit(opmode, rc2Key, ivSpec, random);
    } catch (NoSuchAlgorithmException e) {
      // A missing MD2 algorithm or IBMJCE provider is rethrown as RuntimeException.
      throw new RuntimeException(e.getMessage());
    } catch (NoSuchProviderException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Rejects decrypt and unwrap, which need parameters, then runs the null-spec path that generates
   * a salt; a parameter exception from there is rethrown unchecked because this signature cannot
   * declare it.
   */
  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
  {
    if ((opmode == 2) || (opmode == 4))
    {
      throw new InvalidKeyException("Parameters missing");
    }

    try
    {
      engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
    } catch (InvalidAlgorithmParameterException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Converts the AlgorithmParameters to a PBEParameterSpec for the spec-based init; null
   * parameters continue as a null spec, and a non-PBE kind gives
   * InvalidAlgorithmParameterException.
   */
  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    Object paramSpec = null;
    if (params != null) {
      try {
        paramSpec = params.getParameterSpec(pbeParameterSpecClass != null ? pbeParameterSpecClass : (pbeParameterSpecClass = loadClass("javax.crypto.spec.PBEParameterSpec")));
      }
      catch (InvalidParameterSpecException e) {
        throw new InvalidAlgorithmParameterException("Wrong parameter type: PBE expected");
      }
    }
    engineInit(opmode, key, (AlgorithmParameterSpec)paramSpec, random);
  }

  /**
   * Returns the current salt and iteration count as IBMJCE PBE parameters for whoever must
   * decrypt.
   */
  protected AlgorithmParameters engineGetParameters()
  {
    AlgorithmParameters parameters = null;
    PBEParameterSpec pbeSpec = new PBEParameterSpec(this.salt, this.iCount);
    try
    {
      parameters = AlgorithmParameters.getInstance("PBE", "IBMJCE");
    }
    catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("IBMJCE called, but not configured");
    } catch (NoSuchProviderException e) {
      throw new RuntimeException("IBMJCE called, but not configured");
    }
    try
    {
      parameters.init(pbeSpec);
    } catch (InvalidParameterSpecException e) {
      throw new RuntimeException("PBEParameterSpec not supported");
    }

    return parameters;
  }

  protected int engineGetOutputSize(int inputLen) {
    return this.rc2Cipher.engineGetOutputSize(inputLen);
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    // Reports 128 bits for any key.
    return 128;
  }

  protected byte[] engineGetIV() {
    return this.rc2Cipher.engineGetIV();
  }

  protected int engineGetBlockSize() {
    return this.rc2Cipher.engineGetBlockSize();
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
  {
    return this.rc2Cipher.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws BadPaddingException, IllegalBlockSizeException
  {
    return this.rc2Cipher.engineDoFinal(input, inputOffset, inputLen);
  }

  /**
   * Class lookup by name in which ClassNotFoundException becomes NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Runs IBMJCE initialization, throws SecurityException if this class fails verification, and
   * builds the inner RC2 cipher in CBC mode with PKCS5Padding.
   */
  public PBEWithMD2AndRC2() throws NoSuchPaddingException, NoSuchAlgorithmException {
    IBMJCE.initialize();
    if (!IBMJCE.isClassVerified(getClass()))
      throw new SecurityException("The IBMJCE provider may have been tampered.");
    this.rc2Cipher = new RC2("CBC", "PKCS5Padding");
  }
}
