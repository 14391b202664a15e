package iaik.security.ec.common;

import java.security.spec.ECPoint;

/**
 * An EC public key specification whose domain parameters are this package's {@link ECParameterSpec}.
 */
public class ECPublicKeySpec extends java.security.spec.ECPublicKeySpec
{

  /**
   * @param w
   *          the public point.
   * @param params
   *          the domain parameters.
   */
  public ECPublicKeySpec(ECPoint w, ECParameterSpec params)
  {
    super(w, params);
  }

  @Override
  public ECParameterSpec getParams()
  {
    // The cast holds because the constructor accepts only this package's ECParameterSpec.
    return (ECParameterSpec) super.getParams();
  }
}
