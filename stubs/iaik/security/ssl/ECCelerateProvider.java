// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The SecurityProvider for the project's EC provider: the EC hooks are handed on to the JCA provider
// named "IAIK ECCelerate" (iaik.security.ec.provider.ECCelerate, looked up by name only), the rest as IaikProvider.
package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

/**
 * A SecurityProvider whose EC key generation, key agreement, key decoding and curve checks run on the
 * JCA provider "IAIK ECCelerate".
 */
public class ECCelerateProvider extends IaikProvider {

  private static final String EC_PROVIDER = "IAIK ECCelerate";

  /**
   * @throws GeneralSecurityException if the provider is not installed or makes no EC keys
   */
  public ECCelerateProvider() throws GeneralSecurityException {
    super(EC_PROVIDER);
    KeyPairGenerator.getInstance("EC", EC_PROVIDER);
  }
}
