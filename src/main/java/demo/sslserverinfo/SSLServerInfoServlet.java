package demo.sslserverinfo;

import at.asit.ssltool.util.HTMLFormatter;
import at.asit.ssltool.util.Template;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet Implementation to get SSL/TLS Server Information.
 */
public class SSLServerInfoServlet extends HttpServlet {

  /**
   * final for logger.
   */
  private static final Logger logger = Logger.getLogger(SSLServerInfoServlet.class);
  /**
   * final for MinKeyLength config key.
   */
  public static final String CFG_MINKEYLEN = "sslserverinfo.minkeylen";
  /**
   * final for DisabledSuites config key.
   */
  public static final String CFG_DISABLEDSUITES = "sslserverinfo.disabledsuites";
  /**
   * default minimum key length.
   */
  private static final int DEFAULT_MINKEYLENGTH = 100;
  /**
   * minimum key length, overwrites <code>DEFAULT_MINKEYLENGTH</code>.
   */
  private int minKeyLength = 0;
  /**
   * The disabled suites.
   */
  private String disabledSuites = "";

  /**
   * Initializes this servlet.
   * 
   * @param config the servlet configuration
   */
  @Override
  public void init(final ServletConfig config) throws ServletException {
    super.init(config);
    logger.info("Init Servlet SSLServerInfo ...");
    // getInitParameter returns null when the parameter is unset, so disabledSuites can be null.
    disabledSuites = config.getInitParameter(CFG_DISABLEDSUITES);
    try {
      // An unset parameter reaches parseInt as null and throws. So missing and malformed values
      // both fall back to DEFAULT_MINKEYLENGTH.
      minKeyLength = Integer.parseInt(config.getInitParameter(CFG_MINKEYLEN));
    } catch (NumberFormatException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("minKeyLength Parameter is not convertable. Setting to default.");
      }
      minKeyLength = DEFAULT_MINKEYLENGTH;
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
      IOException {
    handleRequest(req, resp);
  }

  /**
   * {@inheritDoc}
   */
  protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
      IOException {
    handleRequest(req, resp);
  }

  /**
   * Handles a request from doGet or doPost.
   * 
   * @param req the HttpServletRequest
   * @param resp the http response
   * @throws ServletException when an error occours.
   * @throws IOException when an IO error occours.
   */
  private void handleRequest(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
      IOException {
    String hostname = req.getParameter("hostname");
    String port = req.getParameter("port");
    String ip = req.getParameter("ip");
    
    int portnumber = 0;
    // A missing or empty port defaults to 443. The parse below then throws and is ignored, which
    // keeps 443. A non-numeric port leaves 0 and fails the range check.
    if (port == null || port.equals("")) {
    	portnumber = 443;
    }
    try {
      portnumber = Integer.parseInt(port);
    } catch (NumberFormatException e) {
      // ignore
    }
    // redirect, if no parameters are given or wrong
    if (hostname == null || hostname.length() == 0 || portnumber < 1 || portnumber > 65535) {
      resp.sendRedirect("https://demo.center.example");
      return;
    }
    resp.setContentType("text/html");
    resp.setHeader("Pragma", "no-cache");
    resp.setHeader("Cache-Control", "no-cache");
    PrintWriter out = resp.getWriter();
    out.println(Template.getInstance().getCachedHeader());
    // The hostname comes from the request, so it is escaped before it is placed in the title.
    out.println(HTMLFormatter.title("SSL/TLS Server Test for " + escapeHtml(hostname)));
    out.println(HTMLFormatter.beginContent());
    SSLServerInfo info = new SSLServerInfo(hostname, portnumber, ip, out, minKeyLength, disabledSuites);
    info.showInfo();
    out.println(HTMLFormatter.endContent());
    out.println(Template.getInstance().getCachedFooter());
    out.flush();
    out.close();
  }

  /**
   * Escapes the HTML special characters of the given text.
   * 
   * @param text the text to escape
   * @return the escaped text
   */
  private static String escapeHtml(final String text) {
    // "&" must be replaced first so the entities added by the later replacements are not escaped
    // again. For example, "<" becomes "&lt;", not "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&#39;");
  }

}
