package demo.ecc;

import iaik.security.ssl.SSLSocket;

/**
 * The connection thread of {@link TLSEccPSKServer}: serves one HTTP request with the session page
 * of {@link TLSEccServerThread}.
 */
public class TLSEccPSKServerThread extends TLSEccServerThread {

  /**
   * @param socket the connection to the client.
   */
  public TLSEccPSKServerThread(final SSLSocket socket) {
    // All behaviour is inherited, and this class adds nothing of its own.
    super(socket);
  }
}
