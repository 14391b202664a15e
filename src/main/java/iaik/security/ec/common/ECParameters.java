package iaik.security.ec.common;

import iaik.asn1.DerCoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The <code>AlgorithmParameters</code> service for EC domain parameters, encoded as in ANSI X9.62: by the OID of a named
 * curve or explicitly.
 */
public final class ECParameters extends AlgorithmParametersSpi
{

  /** The domain parameters. */
  private ECParameterSpec params;

  /**
   * Accepts an {@link ECGenParameterSpec} naming a standardized curve and any
   * <code>java.security.spec.ECParameterSpec</code>.
   */
  @Override
  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    // A null result means the named curve is not known here.
    if (paramSpec instanceof ECGenParameterSpec) {
      params = ECStandardizedParameterFactory.getParameters((ECGenParameterSpec) paramSpec);
      if (params == null)
        throw new InvalidParameterSpecException("Unknown curve " + ((ECGenParameterSpec) paramSpec).getName() + "!");
    } else if (paramSpec instanceof java.security.spec.ECParameterSpec) {
      // The JDK spec is converted to this package's type, which the getters below rely on.
      params = ECParameterSpec.getParameterSpec((java.security.spec.ECParameterSpec) paramSpec);
    } else {
      throw new InvalidParameterSpecException("Only ECParameterSpec and ECGenParameterSpec are supported!");
    }
  }

  @Override
  protected void engineInit(byte[] encoded) throws IOException
  {
    try {
      // Any decoding failure is rethrown as IOException with its cause kept.
      params = ECParameterSpec.decode(DerCoder.decode(encoded));
    } catch (Exception ex) {
      throw new IOException("Invalid EC parameters! " + ex, ex);
    }
    // Decoding gives null for a named curve OID that is not known.
    if (params == null)
      throw new IOException("Unknown curve OID!");
  }

  @Override
  protected void engineInit(byte[] encoded, String format) throws IOException
  {
    // The format is ignored, and only the DER encoding is read.
    engineInit(encoded);
  }

  /**
   * Returns the parameters as this package's {@link ECParameterSpec}, or, for a named curve, as an
   * {@link ECGenParameterSpec} holding its OID.
   */
  @Override
  protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec)
      throws InvalidParameterSpecException
  {
    // A request for this package's spec, the JDK spec or AlgorithmParameterSpec gets the stored
    // object itself.
    if (paramSpec.isAssignableFrom(ECParameterSpec.class))
      return paramSpec.cast(params);
    // Only named curves have an OID, so explicitly encoded parameters cannot be returned as
    // ECGenParameterSpec and throw.
    if (paramSpec == ECGenParameterSpec.class && params.getOID() != null)
      return paramSpec.cast(new ECGenParameterSpec(params.getOID()));
    throw new InvalidParameterSpecException("Cannot convert to " + paramSpec.getName() + "!");
  }

  @Override
  protected byte[] engineGetEncoded()
  {
    // AlgorithmParameters calls this only after initialisation, so params is set.
    return DerCoder.encode(params.toASN1Object());
  }

  @Override
  protected byte[] engineGetEncoded(String format)
  {
    // The format is ignored, and the encoding is always DER.
    return engineGetEncoded();
  }

  @Override
  protected String engineToString()
  {
    // String.valueOf prints "null" instead of throwing when params is unset.
    return String.valueOf(params);
  }
}
