// Stand-in for IBM JCE's PBE parameters engine com.ibm.crypto.provider.PBEParameters
// (salt and iteration count, DER encoded as PKCS#5 PBEParameter): hands the work on to SunJCE.
package com.ibm.crypto.provider;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public final class PBEParameters extends AlgorithmParametersSpi
{
  private final AlgorithmParameters params;

  public PBEParameters()
  {
    try {
      params = AlgorithmParameters.getInstance("PBE", "SunJCE");
    } catch (NoSuchAlgorithmException e) {
      throw new ProviderException(e);
    } catch (NoSuchProviderException e) {
      throw new ProviderException(e);
    }
  }

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    params.init(paramSpec);
  }

  protected void engineInit(byte[] encoded) throws IOException
  {
    params.init(encoded);
  }

  protected void engineInit(byte[] encoded, String format) throws IOException
  {
    params.init(encoded, format);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
  {
    return params.getParameterSpec(paramSpec);
  }

  protected byte[] engineGetEncoded() throws IOException
  {
    return params.getEncoded();
  }

  protected byte[] engineGetEncoded(String format) throws IOException
  {
    return params.getEncoded(format);
  }

  protected String engineToString()
  {
    return params.toString();
  }
}
