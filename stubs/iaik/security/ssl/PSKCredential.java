// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// A PSK identity with its key; the BouncyCastle TLS engine (org.bouncycastle.tls) looks the key up by identity.
package iaik.security.ssl;

/**
 * A pre-shared key with the identity under which a peer names it.
 */
public class PSKCredential {

  private final String identity;
  private final PreSharedKey key;

  public PSKCredential(String identity, PreSharedKey key) {
    this.identity = identity;
    this.key = key;
  }

  String getIdentity() {
    return identity;
  }

  PreSharedKey getKey() {
    return key;
  }
}
