// Stand-in for IBM's JSSE provider com.ibm.jsse.IBMJSSEProvider (not available here):
// a Provider named "IBMJSSE" whose SSLContext ("SSL", "TLS") hands the work on to the JDK's SunJSSE.
package com.ibm.jsse;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class IBMJSSEProvider extends Provider
{
  /**
   * Registers only an SSLContext under TLS, with SSL as its alias; IBM's real IBMJSSE provider
   * also offers IbmX509 key and trust manager factories, which this stub leaves out.
   */
  public IBMJSSEProvider()
  {
    super("IBMJSSE", "1.0", "IBMJSSE stand-in: SSL/TLS contexts of SunJSSE");
    put("SSLContext.TLS", "com.ibm.jsse.IBMJSSEProvider$Context");
    put("Alg.Alias.SSLContext.SSL", "TLS");
  }

  /** An SSLContextSpi that hands each call on to a SunJSSE TLS context. */
  public static final class Context extends SSLContextSpi
  {
    private final SSLContext context;

    public Context() throws NoSuchAlgorithmException
    {
      context = SSLContext.getInstance("TLS");
    }

    protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException
    {
      context.init(km, tm, random);
    }

    protected SSLSocketFactory engineGetSocketFactory()
    {
      return context.getSocketFactory();
    }

    protected SSLServerSocketFactory engineGetServerSocketFactory()
    {
      return context.getServerSocketFactory();
    }

    protected SSLEngine engineCreateSSLEngine()
    {
      return context.createSSLEngine();
    }

    protected SSLEngine engineCreateSSLEngine(String host, int port)
    {
      return context.createSSLEngine(host, port);
    }

    protected SSLSessionContext engineGetServerSessionContext()
    {
      return context.getServerSessionContext();
    }

    protected SSLSessionContext engineGetClientSessionContext()
    {
      return context.getClientSessionContext();
    }
  }
}
