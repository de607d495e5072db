// Stand-in helper for IBM JCE's block cipher engines (DESCipher, RC2): hands every call the
// PBE CipherSpis make on to a SunJCE javax.crypto.Cipher of the given algorithm, mode and padding.
package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

abstract class BlockCipherBase
{
  private final Cipher cipher;

  BlockCipherBase(String algorithm, String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException
  {
    try {
      // Pinning SunJCE makes this stub fail with NoSuchAlgorithmException when that provider is
      // absent, whereas IBM's own engine computes DES itself and needs no other provider.
      this.cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, "SunJCE");
    } catch (NoSuchProviderException e) {
      throw new NoSuchAlgorithmException(e.getMessage());
    }
  }

  int engineGetBlockSize()
  {
    return cipher.getBlockSize();
  }

  int engineGetOutputSize(int inputLen)
  {
    return cipher.getOutputSize(inputLen);
  }

  byte[] engineGetIV()
  {
    return cipher.getIV();
  }

  void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    cipher.init(opmode, key, params, random);
  }

  byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    return cipher.update(input, inputOffset, inputLen);
  }

  int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException
  {
    return cipher.update(input, inputOffset, inputLen, output, outputOffset);
  }

  byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException
  {
    return cipher.doFinal(input, inputOffset, inputLen);
  }

  int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
  {
    return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
  }
}
