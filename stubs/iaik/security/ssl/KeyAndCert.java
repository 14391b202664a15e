// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// Plain holder of a certificate chain and its private key.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A certificate chain (leaf first) with the private key of its leaf.
 */
public class KeyAndCert {

  private final X509Certificate[] chain;
  private final PrivateKey key;

  public KeyAndCert(X509Certificate[] chain, PrivateKey key) {
    this.chain = chain;
    this.key = key;
  }

  public X509Certificate[] getCertificateChain() {
    return chain;
  }

  public PrivateKey getPrivateKey() {
    return key;
  }
}
