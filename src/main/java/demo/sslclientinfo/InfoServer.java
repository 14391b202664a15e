package demo.sslclientinfo;

import demo.DemoUtil;
import demo.SSLKeyStore;
import demo.ecc.TLSEccServer;

import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.ExtensionList;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.SecurityProvider;
import iaik.security.ssl.SupportedEllipticCurves;
import iaik.security.ssl.SupportedPointFormats;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * A TLS server (accepting browser connections) that returns a status page with information about the connection.
 */
public class InfoServer implements Runnable {

  private final static Logger logger = Logger.getLogger(InfoServer.class);

  /**
   * SSL server context.
   */
  private static SSLServerContext context;

  /**
   * The SSL ServerSocket.
   */
  private SSLServerSocket serverSocket;

  /**
   * Directory to take the keystore from.
   */
  private String keyStoreDirectory;

  /**
   * Flag that is true as long the SSLServer is up and running.
   */
  private boolean active = true;

  private String disabledSuites = "";

  private int minKeyLength = 0;

  /**
   * Constructs a SSLServer.
   * 
   * @param port the port to listen to.
   * @param keyStoreDirectory to take the keystore from.
   * @throws IOException in case of an I/O error.
   */
  public InfoServer(final int port, final String keyStoreDirectory) throws IOException {
    // create SSL ServerSocket listening on "port"
    serverSocket = new SSLServerSocket(port, context);
    this.keyStoreDirectory = keyStoreDirectory;
  }

  /**
   * Constructs a SSLServer.
   * 
   * @param port the port to listen to.
   * @param minKeyLength minimal key length in bits.
   * @param disabledSuites disabled cipher suites.
   * @throws IOException in case of an I/O error.
   */
  public InfoServer(final int port, final int minKeyLength, final String disabledSuites) throws IOException {
    serverSocket = new SSLServerSocket(port, context);
    this.minKeyLength = minKeyLength;
    this.disabledSuites = disabledSuites;
  }

  /**
   * Call this method before calling accept.
   */
  public void init() {
    setupContext(keyStoreDirectory);
  }

  /**
   * This method provides the TCP local port number on which this ServerSocket is listening.
   * 
   * @return the TCP port on which the ServerSocket is listening.
   */
  public int getLocalPort() {
    return serverSocket.getLocalPort();
  }

  /**
   * Set up the SSL context for a certain certificate chain.
   */
  public static synchronized void setupContext(final String keyStoreDirectory) {
    // The context is static and built only once, so every InfoServer shares it. A later call with
    // a different keyStoreDirectory is ignored.
    if (context != null) {
      // setup already done
      return;
    }

    DemoUtil.initDemos();

    // create SSL context for server certificate
    context = new SSLServerContext();

    ExtensionList extensions = new ExtensionList();

    // If the ECC provider cannot be obtained, the server falls back to RSA certificates from
    // SSLKeyStore.
    SecurityProvider iaikEccProvider = null;
    try {
      iaikEccProvider = DemoUtil.getEccSecurityProvider();
    } catch (Exception ignore) {
      // no ECC
    }
    if (iaikEccProvider != null) {
      // add providers
      SecurityProvider.setSecurityProvider(iaikEccProvider);

      // set ECC server certificate and ECC ECDH/ECDSA parameters
      try {
        TLSEccServer.setServerCertificates(context, false, keyStoreDirectory);
      } catch (Exception e) {
        System.err.println("Error reading keystore:");
        e.printStackTrace(System.err);
        // A keystore that cannot be read ends the whole JVM with status 1.
        System.exit(1);
      }

      extensions.addExtension(new SupportedEllipticCurves());
      extensions.addExtension(new SupportedPointFormats());
      // Both extensions are sent as non-critical.
      extensions.setAllCritical(false);

    } else {
      SSLKeyStore.init(keyStoreDirectory);

      // set RSA server certificates
      DemoUtil.setServerCertificates(context);

    }

    context.setEnabledCipherSuiteList(new CipherSuiteList(3));
    context.updateCipherSuites();
    context.setSessionManager(null);

    // Client certificates are requested so the client chain can be shown on the status page.
    context.setRequestClientCertificate(true);
    // make sure that any client certificates are accepted
    context.setChainVerifier(null);

    context.setExtensions(extensions);
  }

  @Override
  public void run() {
    accept();
  }

  public void startServer() {
    Thread thread = new Thread(this);
    // A daemon thread does not keep the JVM alive on its own.
    thread.setDaemon(true);
    thread.start();
  }

  public void shutdown() {
    // Cleared before the socket is closed, so the IOException raised in the blocked accept counts
    // as a normal stop rather than a fatal error.
    this.active = false;
    DemoUtil.close(this.serverSocket);
  }

  /**
   * This methods assigns a <tt>SSLSocket</tt> to every incoming connection request.
   */
  public void accept() {
    SSLSocket socket = null;
    try {
      // This does nothing if the context already exists. It ensures a context even when init() was
      // never called.
      setupContext(keyStoreDirectory);
      // activate this context
      serverSocket.setContext(context);
      logger.info("SSL Connection accepted!");
      logger.debug("minKeyLength: " + minKeyLength + ", disabledSuites: " + disabledSuites);
      while (true) {
        socket = (SSLSocket) serverSocket.accept();

        // SSLClientInfo starts the handshake itself, after it has attached its debug stream.
        socket.setAutoHandshake(false);

        // create the SSLClientInfo thread with the SSLSocket
        SSLClientInfo info = new SSLClientInfo(socket);
        // handle client request in own thread
        new Thread(info).start();
      }
    } catch (IOException e) {
      // When active is false, the socket was closed by shutdown and accept returns quietly.
      if (active) {
        // unexpected closing of socket
        logger.error("Fatal error in accept:");
        e.printStackTrace(System.err);
        System.exit(2);
      }
    }
  }
}
