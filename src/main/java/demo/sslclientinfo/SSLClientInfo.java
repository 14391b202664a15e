package demo.sslclientinfo;

import at.asit.ssltool.info.ClientInfo;
import at.asit.ssltool.ssl.CipherSuites;
import at.asit.ssltool.util.HTMLFormatter;
import at.asit.ssltool.util.Template;

import demo.DemoUtil;
import demo.HtmlUtil;
import demo.SSLKeyStore;

import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * This class takes all client information given by a SSL handshake and puts them into the Webbrowser in a HTML table. It implements a simple
 * HTTP handler which reads the HTTP request headers and prints out an HTML page.
 */
public class SSLClientInfo implements Runnable {

  /**
   * Lower case, colon included, to match lower-cased header lines. Its length is where the value
   * starts.
   */
  private final static String HEADER_USER_AGENT = "user-agent:";

  /**
   * SSLSocket to transfer information to browser.
   */
  private SSLSocket socket;

  /**
   * Output writer.
   */
  private PrintWriter writer;

  /**
   * ClientInfo.
   */
  private ClientInfo clientInfo;

  public static final int DEFAULT_LISTEN_PORT = 4443;
  public static final int DEFAULT_MINKEYLENGTH = 100;
  private static final String DEFAULT_DISABLEDSUITES = null;

  private int minKeyLength;

  /**
   * Constructor and initialization.
   * 
   * @param socket the SSL connection socket.
   */
  public SSLClientInfo(final SSLSocket socket) {
    this.socket = socket;
    this.clientInfo = new ClientInfo();
  }

  /**
   * Run method to receive the request in an own thread.
   */
  @Override
  public void run() {
    try {
      handleRequest();
    } catch (IOException e) {
      System.err.println("IOException in handleRequest:");
      e.printStackTrace(System.err);
    }
  }

  /**
   * Checks which SSL version is active and stores the information in the client info.
   * 
   * @param socket The current web browser connection Socket.
   */
  private void checkVersionSSL(final SSLSocket socket) {
    // The version is major * 256 + minor. For example, 771 = 3 * 256 + 3 is wire version 3.3,
    // which is TLS 1.2, and 768 is 3.0.
    int version = socket.getActiveProtocolVersion();
    // protocol version codes as reported by the socket
    switch (version) {
    case 0:
      clientInfo.setVersionSSL("(no secure connection established)");
      break;
    case 2:
      clientInfo.setVersionSSL("SSL 2.0");
      break;
    case 768:
      clientInfo.setVersionSSL("SSL 3.0");
      break;
    case 769:
      clientInfo.setVersionSSL("TLS 1.0");
      break;
    case 770:
      clientInfo.setVersionSSL("TLS 1.1");
      break;
    case 771:
      clientInfo.setVersionSSL("TLS 1.2");
      break;
    default:
      clientInfo.setVersionSSL("Unknown version: " + version);
      break;
    }
  }

  /**
   * Handle one HTTP request.
   * 
   * @throws IOException in case of an I/O error.
   */
  public void handleRequest() throws IOException {
    ByteArrayOutputStream handshakeData = new ByteArrayOutputStream();
    // The debug stream must be set before startHandshake, or the handshake trace shown on the page
    // would be empty.
    socket.setDebugStream(handshakeData);

    // perform handshake
    socket.startHandshake();

    // input/output streams
    InputStream in = socket.getInputStream();
    OutputStream out = socket.getOutputStream();

    // for receiving request
    BufferedReader reader = Utils.getASCIIReader(in);
    writer = Utils.getASCIIWriter(out);

    String userAgent = null;
    String line;
    // Reads header lines up to the first empty line or the end of the stream. Any request body is
    // not read.
    while (true) {
      line = reader.readLine();
      if (line == null || line.length() == 0) {
        break;
      }
      // The match ignores case and only the first User-Agent header is kept. For example,
      // "User-Agent: Foo/1.0" gives "Foo/1.0".
      if (userAgent == null && line.toLowerCase().startsWith(HEADER_USER_AGENT)) {
        userAgent = line.substring(HEADER_USER_AGENT.length()).trim();
      }
    }

    if (userAgent == null) {
      // should not happen
      userAgent = "(unknown)";
    }

    clientInfo.setUserAgent(userAgent);
    clientInfo.setIpAddress(socket.getInetAddress().getHostAddress());
    checkVersionSSL(socket); // record the protocol version

    clientInfo.setActiveCipherSuite(socket.getActiveCipherSuite().toString());

    // Built from the suites the client offered in its hello.
    CipherSuites cipherSuites = new CipherSuites(socket.getPeerSupportedCipherSuiteList(), clientInfo.getDisabledSuites());
    clientInfo.setCipherSuites(cipherSuites);

    // The page is written and flushed before the socket is closed below.
    writeHTTPStream(handshakeData);

    // neither finished entities nor keep alive is supported, so simply close
    // the socket
    socket.close();
  }

  /**
   * Writes all certificate and cipherSuite information to the HTML stream.
   * 
   * @param handshakeData Debug output from the SSL ServerSocket as ASCII.
   */
  private void writeHTTPStream(final ByteArrayOutputStream handshakeData) {
    // HTTP/1.0 without Content-Length: the browser reads the body until the connection closes. The
    // empty println ends the headers.
    writer.println("HTTP/1.0 200 OK");
    writer.println("Content-type: text/html");
    writer.println("Pragma: no-cache");
    writer.println("Cache-Control: no-cache");
    writer.println();

    writer.println(Template.getInstance().getCachedHeader());

    writer.println(HTMLFormatter.title("SSL/TLS Browser Test"));
    writer.println(HTMLFormatter.beginContent());

    writer.println(HTMLFormatter.clientInfoHead(clientInfo, minKeyLength));
    writer.println(HTMLFormatter.clientSupportedCipherSuite(clientInfo));

    writer.println(HtmlUtil.printTitle("Supported TLS extensions"));
    writer.println(HtmlUtil.printClientExtensionList(socket.getPeerExtensions()));

    writer.println(HTMLFormatter.clientSupportedAlgorithm("Supported cipher algorithms", clientInfo.getSupportedCiphers()));
    writer.println(HTMLFormatter.clientSupportedAlgorithm("Supported key exchange algorithms", clientInfo.getSupportedKeyExchange()));

    writer.println(HtmlUtil.printTitle("Full debug data recorded during handshake"));
    // Escaped so that characters like < or & in the handshake trace show as text and do not become
    // markup.
    writer.println("<pre>" + escapeHtml(new String(handshakeData.toByteArray())) + "</pre><br>");

    writer.println(HtmlUtil.printTitle("Client Certificate Chain"));
    // The peer chain is stored before it is read back for printing.
    clientInfo.getCipherSuites().setClientChain(socket.getPeerCertificateChain());
    writer.println(HtmlUtil.printCertificateChain(clientInfo.getCipherSuites().getClientChain()));

    writer.println(HTMLFormatter.endContent());
    writer.println(Template.getInstance().getCachedFooter());
    writer.flush();
  }

  /**
   * Encodes plain text for inclusion in an HTML page.
   * 
   * @param text the plain text.
   * @return the HTML encoded text.
   */
  private static String escapeHtml(final String text) {
    // Each of & < > " ' becomes an entity and every other char is copied. For example, "a<b"
    // becomes "a&lt;b", so the buffer may grow past its initial size.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      case '\'':
        sb.append("&#39;");
        break;
      default:
        sb.append(c);
        break;
      }
    }
    return sb.toString();
  }

  /**
   * Loads the keystore and the certificate and key of the server. Starts the SSL TLS server at a certain port.
   * 
   * @param args optional listen port.
   */
  public static void main(final String[] args) {
    try {
      DemoUtil.initDemos();

      Template.getInstance().setHTMLTemplate("ssltemplate.html");

      // The first argument, with DEFAULT_LISTEN_PORT as the fallback when there are no arguments.
      int port = DemoUtil.parseInt((args.length > 0) ? args[0] : null, DEFAULT_LISTEN_PORT);

      SSLKeyStore.init();

      InfoServer server = new InfoServer(port, DEFAULT_MINKEYLENGTH, DEFAULT_DISABLEDSUITES);
      server.init();
      System.out.println("Waiting for HTTPS requests on port " + server.getLocalPort() + "...");
      // Runs the accept loop on the main thread.
      server.accept();
      System.out.println("Finished.");
      System.exit(0);
    } catch (Exception e) {
      System.err.println("Unexpected Error:");
      e.printStackTrace(System.err);
      System.exit(2);
    }
  }
}
