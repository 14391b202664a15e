// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// A listening TCP socket whose accepted connections are run by the BouncyCastle TLS server engine
// (org.bouncycastle.tls) through SSLSocket.
package iaik.security.ssl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TLS server socket. The context may be set after construction; each accepted connection uses
 * the context the socket holds at that moment.
 */
public class SSLServerSocket extends ServerSocket {

  private volatile SSLServerContext context;

  /**
   * @param context the server settings, or null to set them later with setContext
   */
  public SSLServerSocket(int port, SSLServerContext context) throws IOException {
    super(port);
    this.context = context;
  }

  public void setContext(SSLServerContext context) {
    this.context = context;
  }

  /** Waits for a connection and returns it as an SSLSocket in server mode; the handshake follows later. */
  @Override
  public Socket accept() throws IOException {
    if (context == null) {
      throw new SSLException("No SSLServerContext set");
    }
    SSLSocket socket = new SSLSocket(context);
    implAccept(socket);
    return socket;
  }
}
