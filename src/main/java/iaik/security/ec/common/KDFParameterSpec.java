package iaik.security.ec.common;

import iaik.asn1.ASN1Object;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of a {@link KeyDerivationFunction}.
 */
public interface KDFParameterSpec extends AlgorithmParameterSpec
{

  /**
   * @return the parameters as an ASN.1 algorithm identifier.
   */
  ASN1Object toASN1Object();
}
