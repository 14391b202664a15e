package iaik.security.ec.common;

/**
 * An EC key of this provider, whose domain parameters are this package's {@link ECParameterSpec}.
 */
public interface ECKey extends java.security.interfaces.ECKey
{

  /**
   * @return the domain parameters of this key.
   */
  @Override
  ECParameterSpec getParams();

  /**
   * @return the bit length of the order of the base point.
   */
  int getKeyLength();
}
