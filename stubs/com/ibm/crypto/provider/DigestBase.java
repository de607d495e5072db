// Stand-in helper for IBM JCE's digest engines (SHA, MD2): a MessageDigestSpi
// that hands every call on to the JDK's SUN provider digest of the same algorithm.
package com.ibm.crypto.provider;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;

abstract class DigestBase extends MessageDigestSpi implements Cloneable
{
  private MessageDigest md;

  DigestBase(String algorithm)
  {
    try {
      md = MessageDigest.getInstance(algorithm, "SUN");
    } catch (NoSuchAlgorithmException e) {
      throw new ProviderException(e);
    } catch (NoSuchProviderException e) {
      throw new ProviderException(e);
    }
  }

  protected int engineGetDigestLength()
  {
    return md.getDigestLength();
  }

  protected void engineUpdate(byte input)
  {
    md.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    md.update(input, offset, len);
  }

  protected byte[] engineDigest()
  {
    return md.digest();
  }

  protected void engineReset()
  {
    md.reset();
  }

  public Object clone() throws CloneNotSupportedException
  {
    DigestBase copy = (DigestBase)super.clone();
    copy.md = (MessageDigest)md.clone();
    return copy;
  }
}
