// Stand-in for IBM JCE's SHA-1 digest engine com.ibm.crypto.provider.SHA:
// hands the work on to the JDK's SUN provider.
package com.ibm.crypto.provider;

public final class SHA extends DigestBase
{
  public SHA()
  {
    super("SHA-1");
  }
}
