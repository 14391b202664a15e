// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The client-side settings that SSLSocket hands on to the BouncyCastle TLS engine (org.bouncycastle.tls).
package iaik.security.ssl;

/**
 * The settings of TLS client connections.
 */
public class SSLClientContext extends SSLContext {

  public SSLClientContext() {
  }

  /** A certificate chain and key to present when the server asks for a client certificate. */
  public synchronized void addClientCredentials(KeyAndCert credentials) {
    this.credentials.add(credentials);
  }
}
