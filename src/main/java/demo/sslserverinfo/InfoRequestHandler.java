/*
 * Serves one HTTP/1.0 exchange over an accepted socket, reading only the request line. A path of
 * "/" gets a form and a list of server links. A path starting with "/sslserverinfo?" gets
 * hostname, port and an optional ip from the query, and SSLServerInfo writes its report into the
 * same writer, between the template header and footer. run hands off to handleRequest, which sets
 * up the streams, calls handleRequest0, flushes and closes, and always closes the socket.
 */
package demo.sslserverinfo;

import at.asit.ssltool.util.HTMLFormatter;
import at.asit.ssltool.util.Template;

import iaik.security.ssl.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class InfoRequestHandler implements Runnable {

  private Socket socket;

  /**
   * Fixed key-length limit passed to SSLServerInfo for every request; this handler reads no
   * configuration.
   */
  private static final int DEFAULT_MINKEYLENGTH = 100;

  private static final String DEFAULT_DISABLEDSUITES = "";

  /**
   * Keys keep the trailing "=" so the same string serves as map key and as the search text in the
   * query.
   */
  private static final String PARAM_HOSTNAME = "hostname=";
  private static final String PARAM_PORT = "port=";
  private static final String PARAM_IP = "ip=";

  public InfoRequestHandler(Socket socket) {
    this.socket = socket;
  }

  @Override
  public void run() {
    handleRequest();
  }

  public void handleRequest() {
    try {
      System.out.print("Request from " + socket.getInetAddress() + "...");
      OutputStream out = socket.getOutputStream();
      // Passes true as the second argument; it is passed to SSLServerInfo through handleRequest0
      // as the writer for the whole response.
      PrintWriter writer = Utils.getASCIIWriter(out, true);
      handleRequest0(writer, out);
      writer.flush();
      writer.close();
      
      System.out.println("Done.");
    } catch (IOException e) {
      System.err.println();
      System.err.println("IOException in handleRequest:");
      e.printStackTrace(System.err);
    }
    // Runs after the try, so the socket is closed even when the request failed with an
    // IOException.
    try {
      socket.close();
    } catch (IOException ignore) {
    }
  }
  
  /**
   * Utility method to parse the parameters from a given string.
   * @param param the string to search for
   * @param paramPart the string where to search
   * @return the value of the parameter
   */
  private final static String extractParam(final String param, final String paramPart) {
    // The value runs from just after the first match of param up to the next "&", or to the end;
    // for "hostname=a.b&port=443" and "port=" this gives "443". Matching is by plain substring,
    // and no URL decoding is done.
    if (paramPart.contains(param.toLowerCase())) {
      String tmp = paramPart.substring(paramPart.indexOf(param) + param.length());
      int endIndex = tmp.indexOf("&");
      if (endIndex == -1) {
        endIndex = tmp.length(); 
      }
      return tmp.substring(0, endIndex);
    }
    return null;
  }
  
  /**
   * Parse the parameters from the given string.
   * @param paramPart the parameters to parse
   * @return the map with PARAM_HOSTNAME, PARAM_PORT and PARAM_IP -> value
   */
  private static Map<String, String> parseParams(final String paramPart) {
    // A parameter that is absent maps to null rather than being left out, so callers test the
    // value.
    Map<String, String> params = new HashMap<String, String>();
    params.put(PARAM_HOSTNAME, extractParam(PARAM_HOSTNAME, paramPart));
    params.put(PARAM_PORT, extractParam(PARAM_PORT, paramPart));
    params.put(PARAM_IP, extractParam(PARAM_IP, paramPart));
    return params;
  }

  public void handleRequest0(PrintWriter writer, OutputStream out) throws IOException {
    InputStream in = socket.getInputStream();
    BufferedReader reader = Utils.getASCIIReader(in);
    String requestLine = reader.readLine();
    // A null line means the client closed the connection before sending anything, so nothing is
    // written back.
    if (requestLine == null) {
      return;
    }
    StringTokenizer token = new StringTokenizer(requestLine, " ");
    // Expects method, path and version, for example "GET / HTTP/1.0"; any other token count gets a
    // 501 reply.
    if (token.countTokens() != 3) {
      writer.println("HTTP/1.0 501 Invalid Request");
      writer.println();
      writer.println("Invalid Request.");
      return;
    }
    // skip the request method
    token.nextToken();
    String path = token.nextToken();
    if (path.equals("/")) {
      writer.println("HTTP/1.0 200 OK");
      writer.println("Content-type: text/html");
      writer.println();
      showMenuPage(writer);
    } else if (path.startsWith("/sslserverinfo?")) {
      String hostname;
      String ip;
      int port;
      path = path.substring("/sslserverinfo?".length());
      Map<String, String> params = parseParams(path);
      hostname = params.get(PARAM_HOSTNAME);
      if (hostname == null) {
        showError(writer);
        return;
      }
      // ip may be null; it is passed on unchecked.
      ip = params.get(PARAM_IP);
      try {
        // A missing port reaches parseInt as null, which throws NumberFormatException, so it takes
        // the same error path as a non-numeric port.
        port = Integer.parseInt(params.get(PARAM_PORT));
      } catch (NumberFormatException e) {
        showError(writer);
        return;
      }
      if ((port < 1) || (port > 65535)) {
        showError(writer);
        return;
      }
      // The status and headers are written only after every parameter check has passed, so an
      // error page never follows a partial reply.
      writer.println("HTTP/1.0 200 OK");
      writer.println("Content-type: text/html");
      writer.println("Pragma: no-cache");
      writer.println("Cache-Control: no-cache");
      writer.println();      
      writer.print(Template.getInstance().getCachedHeader());
      writer.println(HTMLFormatter.title("SSL/TLS Server Test"));
      writer.println(HTMLFormatter.beginContent());
      SSLServerInfo info = new SSLServerInfo(hostname, port, ip, writer, DEFAULT_MINKEYLENGTH, DEFAULT_DISABLEDSUITES);
      info.showInfo();
      writer.println(Template.getInstance().getCachedFooter());
      writer.println(HTMLFormatter.endContent());      
      
    } else {
      showError(writer);
      return;
    }
  }
  
  private static void showMenuPage(PrintWriter writer) {
    writer.print(Template.getInstance().getCachedHeader());
    writer.println("<H1>Server Test</H1>");
    writer.println("Please enter a hostname and port or choose one of the servers listed below to evaluate against SSL/TLS security recommendations:<br>");
    writer.println("<FORM method=\"GET\" action=\"sslserverinfo\">");
    writer.println(" Hostname <INPUT size=\"30\" name=\"hostname\">");
    writer.println(" Port <INPUT size=\"4\" name=\"port\" value=\"443\">");
    writer.println("<INPUT type=\"submit\" value=\"Submit\">");
    writer.println("</FORM>");
    writer.println("<H2>Evaluate one of the following servers:</H2><UL>");
    writer.println("<LI><A HREF=\"/sslserverinfo?hostname=www.lab.example&port=443\">Lab Server</A>");
    writer.println("<LI><A HREF=\"/sslserverinfo?hostname=www.center.example&port=443\">Center Server</A>");
    writer.println("<LI><A HREF=\"/sslserverinfo?hostname=demo.center.example&port=443\">Center Demo Server</A>");
    writer.println("<LI><A HREF=\"/sslserverinfo?hostname=www.agency.example&port=443\">Agency "
        + "Server</A>");    
    writer.println("</UL>");
    writer.println(Template.getInstance().getCachedFooter());
  }
  
  /**
   * Bad input gets a 200 reply with a link back to the menu, not an error status, so the browser
   * still shows a usable page.
   */
  private void showError(PrintWriter writer) {
    writer.println("HTTP/1.0 200 OK");
    writer.println("Content-type: text/html");
    writer.println("Pragma: no-cache");
    writer.println();
    writer.println("<HTML><HEAD><TITLE>Redirect Page</TITLE></HEAD><BODY>");
    writer.println("Follow <A HREF=\"/\">this link</A>!");
    writer.println("</BODY></HTML>");
  }
}
