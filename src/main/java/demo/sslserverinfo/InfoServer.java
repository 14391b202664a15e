package demo.sslserverinfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A simple HTTP server returning information about a SSL server.
 */
public class InfoServer implements Runnable {

  private ServerSocket serverSocket;

  /**
   * Constructor with listen port as parameter.
   * 
   * @param port the listen port
   * @throws IOException in case of an I/O error
   */
  public InfoServer(final int port) throws IOException {
    // A plain ServerSocket without TLS. Port 0 binds a free port, which getLocalPort then reports.
    serverSocket = new ServerSocket(port);
  }

  /**
   * Accepts connections.
   */
  @Override
  public void run() {
    accept();
  }

  /**
   * Get the port this server is listening to.
   * 
   * @return the port of this server.
   */
  public int getLocalPort() {
    return serverSocket.getLocalPort();
  }

  /**
   * Accepts connections and handles them.
   */
  public void accept() {
    try {
      // Each connection gets its own thread. Any accept failure ends the JVM with status 2.
      while (true) {
        Socket s = serverSocket.accept();
        InfoRequestHandler handler = new InfoRequestHandler(s);
        new Thread(handler).start();
      }
    } catch (IOException e) {
      System.err.println("Fatal error in accept:");
      e.printStackTrace(System.err);
      System.exit(2);
    }
  }
}
