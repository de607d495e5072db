// Stand-in helper for IBM JCE's block cipher engines (DESCipher, RC2): a CipherSpi that
// hands every call on to a SunJCE javax.crypto.Cipher of the given algorithm, mode and padding.
package com.ibm.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

abstract class BlockCipherBase extends CipherSpi
{
  private final String algorithm;
  private final Cipher cipher;

  BlockCipherBase(String algorithm, String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    this.algorithm = algorithm;
    try {
      this.cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, "SunJCE");
    } catch (NoSuchProviderException e) {
      throw new NoSuchAlgorithmException(e.getMessage());
    }
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    throw new NoSuchAlgorithmException("Mode is fixed at construction");
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException
  {
    throw new NoSuchPaddingException("Padding is fixed at construction");
  }

  protected int engineGetBlockSize()
  {
    return cipher.getBlockSize();
  }

  protected int engineGetOutputSize(int inputLen)
  {
    return cipher.getOutputSize(inputLen);
  }

  protected byte[] engineGetIV()
  {
    return cipher.getIV();
  }

  protected AlgorithmParameters engineGetParameters()
  {
    return cipher.getParameters();
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
  {
    cipher.init(opmode, toSunKey(key), random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    cipher.init(opmode, toSunKey(key), params, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    cipher.init(opmode, toSunKey(key), params, random);
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    return cipher.update(input, inputOffset, inputLen);
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException
  {
    return cipher.update(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException
  {
    return cipher.doFinal(input, inputOffset, inputLen);
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
  {
    return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
  }

  private Key toSunKey(Key key) throws InvalidKeyException
  {
    if (key == null || key.getEncoded() == null) {
      throw new InvalidKeyException("No key material");
    }
    return new SecretKeySpec(key.getEncoded(), algorithm);
  }
}
