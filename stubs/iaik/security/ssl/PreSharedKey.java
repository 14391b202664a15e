// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// A TLS pre-shared key: its raw octets, held by the JDK's SecretKeySpec.
package iaik.security.ssl;

import javax.crypto.spec.SecretKeySpec;

/**
 * The secret of a PSK cipher suite.
 */
public class PreSharedKey extends SecretKeySpec {

  public PreSharedKey(byte[] key) {
    super(key, "PSK");
  }
}
