// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// Failures of the BouncyCastle TLS engine (org.bouncycastle.tls) are handed on as this exception.
package iaik.security.ssl;

import java.io.IOException;

/**
 * A TLS handshake or protocol failure.
 */
public class SSLException extends IOException {

  private static final long serialVersionUID = 1L;

  SSLException(String message) {
    super(message);
  }

  SSLException(String message, Throwable cause) {
    super(message, cause);
  }
}
