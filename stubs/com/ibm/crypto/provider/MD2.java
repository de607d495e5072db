// Stand-in for IBM JCE's MD2 digest engine com.ibm.crypto.provider.MD2:
// hands the work on to the JDK's SUN provider.
package com.ibm.crypto.provider;

public final class MD2 extends DigestBase
{
  public MD2()
  {
    super("MD2");
  }
}
