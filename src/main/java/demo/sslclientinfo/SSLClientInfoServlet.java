/*
 * Starts a TLS connection-info server when the servlet is initialised and answers every GET or
 * POST with a redirect to it. The listen port comes from an init parameter or the default, and the
 * keystore comes from the web application's WEB-INF folder. The server is held in a static field,
 * runs on a daemon thread, and is shut down and cleared in destroy.
 */
package demo.sslclientinfo;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A TLS/SSL servlet that returns a status page with information about the connection.
 */
public class SSLClientInfoServlet extends HttpServlet {
  private final static Logger logger = Logger.getLogger(SSLClientInfoServlet.class);

  private static InfoServer infoServer;

  @Override
  public void init(final ServletConfig config) throws ServletException {
    super.init(config);
    logger.info("Init Servlet SSLClientInfo ...");
    
    int port = SSLClientInfo.DEFAULT_LISTEN_PORT;

    String configListenPort = config.getInitParameter("sslclientinfo.listen-port");
    if (configListenPort != null) {
      try {
        port = Integer.parseInt(configListenPort);
        // Values outside 0 to 65535 fall back to the default port, and 0 is kept as given.
        if (port < 0 || port > 65535) {
          port = SSLClientInfo.DEFAULT_LISTEN_PORT;
        }
      } catch (NumberFormatException ignore) {
        // keep the default port
      }
    }

    String keyStoreDir = config.getServletContext().getRealPath("WEB-INF");
    log("SSLClientInfo: init KeyStore from " + keyStoreDir + ", default port " + port);

    // Retries at most once: if a configured port other than 0 or the default fails, the loop tries
    // the default, while a failure on 0 or on the default ends init with UnavailableException.
    do {
      try {
        infoServer = new InfoServer(port, keyStoreDir);
        Thread thread = new Thread(infoServer);
        thread.setDaemon(true);
        thread.start();
      } catch (IOException e) {
        String msg = "Could not start server: " + e;
        logger.error("SSLClientInfo: " + msg);        
        if (port == 0 || port == SSLClientInfo.DEFAULT_LISTEN_PORT) {
          throw new UnavailableException(msg);
        } else {
          // fall back to the default port
          port = SSLClientInfo.DEFAULT_LISTEN_PORT;
        }
      }
    } while (infoServer == null);
    log("SSLClientInfo: init ok");
  }

  @Override
  public void destroy() {
    log("SSLClientInfo: destroy");
    super.destroy();
    if (infoServer != null) {
      infoServer.shutdown();
      infoServer = null;
    }
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    handleRequest(req, resp);
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    handleRequest(req, resp);
  }

  private void handleRequest(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
    // Uses the host name from the request and the port the server actually bound, so with the
    // default the browser is sent to port 4443.
    resp.sendRedirect("https://" + req.getServerName() + ":" + infoServer.getLocalPort());
  }

}
