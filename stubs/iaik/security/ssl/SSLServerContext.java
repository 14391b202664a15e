// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The server-side settings; the TLS server engine on BouncyCastle (org.bouncycastle.tls) reads them.
package iaik.security.ssl;

/**
 * The settings of TLS server connections.
 */
public class SSLServerContext extends SSLContext {

  public SSLServerContext() {
  }

  /** A certificate chain and key the server may authenticate with. */
  public synchronized void addServerCredentials(KeyAndCert credentials) {
    this.credentials.add(credentials);
  }
}
