/*
 * Builds HTML fragments, as plain strings, for a page that reports what a connecting browser
 * offers for TLS: a page title, a wrapping content section, a client information panel with a
 * colour legend, a table of the client's cipher suites, and a table of hash or signature
 * algorithms. Every method is static and keeps no state, and each builds its markup in a local
 * StringBuffer and returns it, so callers join the pieces themselves. beginContent and endContent
 * must be written as a pair around the page body, or the opening section tag is never closed.
 */
package at.asit.ssltool.util;

import at.asit.ssltool.info.ClientInfo;
import at.asit.ssltool.ssl.CipherSuites;

import demo.AlgorithmInfo;

import iaik.security.ssl.CipherSuite;

import java.util.TreeMap;

public class HTMLFormatter {
	
	/**
	 * @return page header containing the title
	 */
	public static String title(String title) {
		
		// The title goes inside the h1 exactly as given, so any markup in it is kept, and the h1
		// sits in a page-header div inside a header element.
		StringBuffer result = new StringBuffer();
		result.append("<header><div class=\"page-header\"><h1 class=\"page-title\">");
		result.append(title);
		result.append("</h1></div></header>");
		return result.toString();
	}
	
	/**
	 * Opens the section that endContent closes, so the two must be emitted in that order around
	 * the body.
	 */
	public static String beginContent() {
		return "<section class=\"post_content clearfix\">";
	}
	
	public static String endContent() {
		return "</section>";
	}

	/**
	 * @return row containing the client information and the legend
	 */
	public static String clientInfoHead(ClientInfo clientInfo, int minKeyLength) {
		StringBuffer result = new StringBuffer();
		// The outer row holds two grid columns: a six-wide information panel, and a three-wide
		// legend pushed right by a three-column offset, so 6 + 3 + 3 fills the twelve-column grid.
		result.append("<div class=\"row\">\n");
		// Only the user agent passes through escapeHtml, as client supplied text. A null user
		// agent comes back from escapeHtml as null, and string concatenation then writes the
		// literal text "null".
		result.append("<div class=\"col-md-6\">\n"+ 
                  "                  <div class=\"panel panel-info\">\n"+ 
                  "                    <div class=\"panel-heading\">Client information</div>\n"+
                  "                    <div class=\"panel-body\">\n"+ 
                  "                      <strong>IP address: </strong>" + clientInfo.getIpAddress() + "<br>\n"+
                  "                      <strong>User Agent: </strong><br>" + escapeHtml(clientInfo.getUserAgent()) + "<br><br>\n"+
                  "                      <strong>Maximum supported protocol: </strong>" + clientInfo.getVersionSSL() + "<br>\n"+
                  "                      <strong>Currently used cipher suite: </strong><br>" + clientInfo.getActiveCipherSuite() + "\n"+
                  "                    </div>\n"+
                  "                  </div>\n"+
                  "                </div>");         
		
		// The legend ties the btn-success, btn-warning and btn-danger badge styles to their
		// labels: forward secrecy, weak, and insecure or vulnerable.
		result.append("<div class=\"col-md-3 col-md-offset-3\">\n" +
		"    <ul class=\"list-unstyled\">\n" +
		"    <li>&nbsp;</li>\n" +
		"    <li><span class=\"btn btn-xs btn-success\">&nbsp;</span> Forward Secrecy</li>\n" +
		"    <li>&nbsp;</li>\n" +
		"    <li><span class=\"btn btn-xs btn-warning\">&nbsp;</span> Weak</li>\n" +
	  	"    <li>&nbsp;</li>\n" +
        "    <li><span class=\"btn btn-xs btn-danger\">&nbsp;</span> Insecure / Vulnerable</li>\n" +
        "    </ul>\n" +
        "    </div>");
		// Closes the row div opened at the start, then adds a horizontal rule after it.
		result.append("</div><hr>");
		return result.toString();
	}
	
	/**
	 * @return table containing the client supported cipher suites
	 */
	public static String clientSupportedCipherSuite(ClientInfo clientInfo) {
		
		StringBuffer result = new StringBuffer();
		result.append("<h3>Cipher suites supported by your Browser (ordered by preference)</h3><br>\n");
		
		// The header declares six columns, so every row appended below must add exactly six cells
		// to stay aligned. The last, unlabelled column holds the classification.
		result.append("<div class=\"table-responsive\">\n                <table class=\"table table-hover table-condensed lastcol-5pct\">\n                  <thead>\n                    <tr>\n                      <th>Cipher suite</th>\n                      <th>Key exchange</th>\n                      <th>MAC</th>\n                      <th>Cipher</th>\n                      <th>Key length</th>\n                      <th>&nbsp;</th>\n                    </tr>\n                  </thead>\n                  <tbody>");
		
		CipherSuites cipherSuites = clientInfo.getCipherSuites();
		
		// Rows appear in the order toArray returns them, which the heading presents as the
		// browser's preference order.
		for (CipherSuite suite: cipherSuites.toArray()) {
			result.append("<tr>\n");
		    result.append("<td>" + suite.getName() + "</td>");
		    // Underscores in the key exchange name become spaces, for example ECDHE_RSA is shown
		    // as ECDHE RSA.
		    result.append("<td>" + suite.getKeyExchangeAlgorithm().replace("_", " ")+ "</td>");
		    String mac = suite.getMacAlgorithm();
		    // A MAC named plain SHA is shown as SHA1, while any other name, such as SHA256, is
		    // shown unchanged.
		    if (mac.equals("SHA")) {
		    	mac = "SHA1";
		    }
		    result.append("<td>" + mac + "</td>");
		    result.append("<td>" + suite.getCipherAlgorithm() + "</td>");
		    // The key length comes from CipherSuites.effectiveKeybits rather than from the suite
		    // object, and is shown with a bits suffix.
		    result.append("<td>" + CipherSuites.effectiveKeybits(suite) + " bits</td>");
		    // The classification fills the unlabelled last column, and the second argument is
		    // fixed at Integer.MAX_VALUE for every row.
		    result.append("<td>" + CipherSuites.classifyCipherSuite(suite, Integer.MAX_VALUE) + "</td>");
		    result.append("</tr>\n");
		}
	  
		result.append("</tbody></table></div><br>\n");
		return result.toString();
	}

	/**
	 * @return table containing algorithms (hash or signature) 
	 */
	public static String clientSupportedAlgorithm(String title, TreeMap<String, ? extends AlgorithmInfo> map) {
		
		StringBuffer result = new StringBuffer();
		result.append("<h3>" + title + "</h3><br>\n");
		result.append("<div class=\"table-responsive\">\n                <table class=\"table table-hover table-condensed lastcol-5pct\"> \n                  <thead>\n                    <tr>\n                     <th>Algorithm Name</th>\n                     <th>Supported</th>\n                     <th>&nbsp;</th>\n                    </tr>\n                  </thead>\n                  <tbody>\n");
		// TreeMap values iterate in ascending key order, so the rows are sorted by map key rather
		// than by insertion order.
		for (AlgorithmInfo algorithm: map.values()) {
			boolean supported = algorithm.isSupported();
			result.append("<tr>\n");
			result.append("<td>" + algorithm.getAlogrithmName() + "</td>");
			result.append("<td>");
			result.append(supported ? "yes" : "no");
			result.append("</td><td>");
			
			// An unsupported algorithm gets an empty last cell, because classifyAlgorithm is
			// called only for supported ones.
			String secClass = "";
			if (supported) {
				secClass = CipherSuites.classifyAlgorithm(algorithm);
			}
			result.append(secClass +"</td></tr>");
		}
		result.append("</tbody></table></div><br>\n");
		return result.toString();
	}

	/**
	 * Escapes HTML special characters of client supplied text.
	 */
	private static String escapeHtml(String text) {
		// A null input is returned as null rather than as an empty string.
		if (text == null) {
			return null;
		}
		// "&" must be replaced first. Otherwise the "&" of entities produced by the later
		// replacements would be escaped again, e.g. "<" would end up as "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
