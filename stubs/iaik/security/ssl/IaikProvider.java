// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The default SecurityProvider: every hook handed on to the JCA's installed providers (and BouncyCastle).
package iaik.security.ssl;

/**
 * The SecurityProvider installed unless another is set: the EC operations use the JCA's order of
 * providers.
 */
public class IaikProvider extends SecurityProvider {

  public IaikProvider() {
    super(null);
  }

  IaikProvider(String ecProvider) {
    super(ecProvider);
  }
}
