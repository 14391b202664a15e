package iaik.security.ec.common;

import java.math.BigInteger;

/**
 * An EC private key specification whose domain parameters are this package's {@link ECParameterSpec}.
 */
public class ECPrivateKeySpec extends java.security.spec.ECPrivateKeySpec
{

  /**
   * @param s
   *          the private value.
   * @param params
   *          the domain parameters.
   */
  public ECPrivateKeySpec(BigInteger s, ECParameterSpec params)
  {
    super(s, params);
  }

  @Override
  public ECParameterSpec getParams()
  {
    // The cast holds because the constructor accepts only this package's ECParameterSpec.
    return (ECParameterSpec) super.getParams();
  }
}
