/*
 * Probes one SSL/TLS server address and writes an HTML report of its protocol versions, accepted
 * cipher suites, key exchange sizes, HTTP Server header and certificate chains. A caller builds an
 * instance with host, port and optional IP, then calls showInfo, which checks the address, prints
 * per-address navigation and runs probeIP for the matching address. probeIP makes a first
 * handshake with a wide version range, supportedProtocols then tries each lower version alone, and
 * generateTLSSummary handshakes repeatedly, removing each negotiated suite until the server
 * refuses. One shared SSLClientContext is reconfigured between these steps, and the ok flags, SSL
 * 2.0 data, serverCerts, serverId and exception fields carry results between methods, so the call
 * order matters.
 */
package demo.sslserverinfo;

import at.asit.ssltool.error.SSLToolError;
import at.asit.ssltool.info.ServerInfo;
import at.asit.ssltool.server.ServerURI;
import at.asit.ssltool.ssl.CipherSuites;
import at.asit.ssltool.ssl.ObjectIDs;
import at.asit.ssltool.util.Template;

import demo.CipherInfo;
import demo.DemoUtil;
import demo.HtmlUtil;
import demo.KexInfo;

import iaik.security.rsa.RSAPublicKey;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.ExtensionList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.SecurityProvider;
import iaik.security.ssl.ServerNameList;
import iaik.security.ssl.SupportedEllipticCurves;
import iaik.security.ssl.SupportedPointFormats;
import iaik.security.ssl.Utils;
import iaik.utils.Util;
import iaik.x509.V3Extension;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This demo displays information of an SSL/TLS-Server like certificates, cipher suites, etc.
 */
public class SSLServerInfo {

	/**
	 * Splits captured handshake debug text at each "ssl_debug(N):" prefix and its following
	 * whitespace, so each array element holds one message without the prefix digits.
	 */
	private static final String SSL_DEBUG_SPLIT = "ssl_debug\\((\\d+)\\):(\\s+)";
	private static final Logger logger = Logger.getLogger(SSLServerInfo.class);
	
	/**
	 * Listening port used by main when no command line argument is given.
	 */
	private static final int DEFAULT_PORT = 4443;

	/**
	 * Applied through setSoTimeout right after each socket is created, so it limits blocking reads
	 * during handshakes and the HTTP request to 15000 ms (15 s).
	 */
	private static final int SOCKET_TIMEOUT = 15000; // create socket timeout 15 secs  

	/**
	 * Holds the target URI, its resolved addresses, the disabled suites and the candidate suite
	 * list that generateTLSSummary shrinks.
	 */
	private ServerInfo serverInfo;

	/**
	 * The writer used to output the results (HTML code).
	 */
	private PrintWriter writer;

	/**
	 * Single context reused by every handshake; its allowed versions, enabled suites and
	 * extensions are changed between probes, so each new socket sees whatever was set last.
	 */
	private SSLClientContext context;

	/**
	 * Set by tryConnectInternal when a handshake negotiates that version, reset in probeIP, and
	 * read by supportedProtocols to skip versions already confirmed.
	 */
	private boolean okTLS12;
	private boolean okTLS11;
	private boolean okTLS10;
	private boolean okSSL2;
	private boolean okSSL3;
	/**
	 * Filled at most once by getServerId from the first response that carries a Server header.
	 */
	private String serverId; // SERVER info
	/**
	 * Overwritten by every failed handshake in tryConnectInternal; probeIP prints its message when
	 * the first probe and the retry both fail.
	 */
	private Throwable exception; // only our last exception

	// SSL 2.0 information.
	private CipherSuiteList v2Suites;
	/**
	 * Filled only when a handshake negotiates version 2, together with v2Suites.
	 */
	private X509Certificate v2Cert;
	// SSL 3.0 / TLS information.
	private Hashtable<X509Certificate, X509Certificate[]> serverCerts = new Hashtable<X509Certificate, X509Certificate[]>();

	/**
	 * Lets probeIP retry once without extensions when the first handshake fails.
	 */
	private boolean eccExtensionsSet;

	/**
	 * Matched as a prefix with startsWith, so any extension OID beginning with this text counts.
	 */
	private static final String EGOV_OID = "1.2.40.0.10";
	/**
	 * Holds the last eGovernment OID found by hasCertificateEGovOID. It is read by printEGovInfo
	 * right after each check.
	 */
	private String egov_oid = "";
	/**
	 * Address text to probe; null makes showInfo choose the first resolved address. Compared
	 * case-insensitively with getHostAddress.
	 */
	private String selectedIP;
	/**
	 * Badge placed in SSL 2.0 suite rows and in the SSL 3.0 and SSL 2.0 protocol rows when
	 * supported.
	 */
	private static final String insecure = "<span class=\"btn btn-xs btn-danger\" title=\"Insecure (SSL)\">&nbsp;</span>";
		
	/**
	 * Creates a new instance of the demo.
	 * 
	 * @param url
	 *            the name of host to probe.
	 * @param port
	 *            the port to probe.
	 * @param ip
	 *            the IP address to probe, or null for the first resolved one.
	 * @param writer
	 *            the PrintWriter used to output the results.
	 * @param minKeyLen
	 *            not used.
	 * @param disabledSuites
	 *            the cipher suites to disable.
	 */
	private SSLServerInfo(String url, int port, String ip, PrintWriter writer, int minKeyLen, String disabledSuites) {
		serverInfo = new ServerInfo();
		// showInfo later checks this URI for a valid IP address before any probing.
		serverInfo.setServerURI(ServerURI.createServerURI(url, port));
		// Stored here and handed to CipherSuites in probeIP to build the candidate suite list.
		serverInfo.setDisabledSuites(disabledSuites);
		this.writer = writer;
		this.selectedIP = ip;

		// set default context parameters.
		this.context = new SSLClientContext();
		// do not use any session manager.
		context.setSessionManager(null);
		// accept all chains.
		context.setChainVerifier(null);
								
		// allow legacy renegotiation to not confuse badly behaving
		// servers
		context.setAllowLegacyRenegotiation(true);

		// setECCExtensions may also install a process-wide SecurityProvider, so its effect reaches
		// beyond this context.
		this.eccExtensionsSet = setECCExtensions(this.context);
	}		

	public SSLServerInfo(String hostname, int port, String ip, Writer w, int minKeyLen, String disabledSuites) {
		// The true argument turns on auto-flush, so every println is pushed to the underlying
		// Writer.
		this(hostname, port, ip, new PrintWriter(w, true), minKeyLen, disabledSuites);
	}

	/**
	 * Set some special extensions for elliptic curve cipher suites, if extended
	 * provider is installed.
	 * 
	 * @param context
	 *            the SSLContext where to apply the extensions to.
	 * 
	 * @return true if extensions are set, false otherwise (= plain provider
	 *         installed).
	 */
	private boolean setECCExtensions(SSLContext context) {
		boolean set = false;
		SecurityProvider iaikEccProvider = null;
		try {
			// Any failure to obtain the ECC provider is swallowed, leaving null so the method
			// returns false and the context is untouched.
			iaikEccProvider = DemoUtil.getEccSecurityProvider();
		} catch (Exception ignore) {}
		if (iaikEccProvider != null) {
			// Static setter: the provider change applies globally, not only to this context.
			SecurityProvider.setSecurityProvider(iaikEccProvider);
			ExtensionList extensions = new ExtensionList();
			extensions.addExtension(new SupportedEllipticCurves());
			extensions.addExtension(new SupportedPointFormats());
			extensions.addExtension(new ServerNameList());
			// Marks every extension non-critical on the list.
			extensions.setAllCritical(false);

			// Replaces any extensions already on the context; probeIP may later clear them with
			// null.
			context.setExtensions(extensions);
			set = true;
		}
		return set;
	}

	private void printNavigation() {
		// Navigation is shown only for hosts with several addresses; the count includes IPv6
		// addresses even though the loop below creates forms only for others.
		if (serverInfo.getInetAddresses().length > 1) {
			writer.println("The domain <strong id=\"result_top\">" + escapeHtml(serverInfo.getHostname()) + "</strong> resolves to " + serverInfo.getInetAddresses().length + " IP addresses. Jump to:");
			writer.println("<p>");
			writer.println("<div>\n<div class=\"row\">");
			for (int i = 0; i < serverInfo.getInetAddresses().length; i++) {
				InetAddress addr = serverInfo.getInetAddresses()[i];
				// skip IPv6
				if (addr instanceof Inet6Address) continue;
				// Each form resubmits hostname and port with the address as the ip parameter,
				// which becomes selectedIP on the next request.
				writer.println("<form role=\"form\" method=\"get\" action=\"sslserverinfo\" class=\"col-md-3\"><p>\n" + 
							   "<input type=\"hidden\" name=\"hostname\" value=\"" + escapeHtml(serverInfo.getHostname()) + "\">\n" +
							   "<input type=\"hidden\" name=\"port\" value=\"" + serverInfo.getPort() + "\">\n" + 
							   "<input type=\"submit\" name=\"ip\" class=\"btn btn-primary" + (addr.getHostAddress().equalsIgnoreCase(this.selectedIP) ? " active" : "") + "\" value=\"" + addr.getHostAddress() + "\">\n</p></form>");
			}
			writer.println("</div>\n</div>\n</p>");			
			writer.println("<hr>");
		}
	}

	/**
	 * Shows the SSL/TLS info in HTML to the writer.
	 */
	public void showInfo() {

		// Without a valid address nothing is probed and only the error callout is written.
		if (!serverInfo.getServerURI().isIpAddressValid()) {
			logger.error("No valid IP address (" + serverInfo.getHostname() + ")!");
			writer.println("<div class=\"bs-callout bs-callout-danger\"><h4>Error</h4>");
			writer.println(SSLToolError.errorMessage(SSLToolError.INVALID_HOSTNAME, escapeHtml(serverInfo.getHostname())));
			writer.println("</div>");
			return;
		}

		if (this.selectedIP == null) 
			this.selectedIP = serverInfo.getInetAddresses()[0].getHostAddress();

		printNavigation();
		InetAddress addr;
		// probe the selected IP
		for (InetAddress it : serverInfo.getInetAddresses()) {
			addr = it;
			// Each address whose text equals the trimmed selectedIP is probed; a selectedIP
			// matching none yields only the navigation.
			if (addr.getHostAddress().equalsIgnoreCase(this.selectedIP.trim()))			
				probeIP(addr);			
		}
	}

	/**
	 * Probes the given IP address and write the results into the writer.
	 * 
	 * @param inetAddress
	 *            the IP address to probe.
	 */
	private void probeIP(InetAddress inetAddress) {
		int i;

		CipherSuiteList initialCipherSuites = new CipherSuiteList(3);
		CipherSuiteList cipherSuites = new CipherSuiteList(3);
		CipherSuiteList supportedCipherSuites = new CipherSuiteList();

		// Only this one suite is enabled during the first handshake and the per-version handshakes
		// in supportedProtocols; generateTLSSummary replaces the list later.
		initialCipherSuites.add(CipherSuite.PRIVATE_RSA_WITH_RC2_CBC_MD5);

		context.setEnabledCipherSuiteList(initialCipherSuites);		
				
		// The candidate list for the summary is stored on serverInfo so generateTLSSummary can
		// consume it.
		CipherSuites ciphSuites = new CipherSuites(cipherSuites, serverInfo.getDisabledSuites());
		this.serverInfo.setCipherSuites(ciphSuites);

		// TreeMaps keep algorithm names sorted for the output tables.
		Map<String, KexInfo> supportedKeyExchange = new TreeMap<String, KexInfo>();
		Map<String, CipherInfo> supportedCiphers = new TreeMap<String, CipherInfo>();
		Enumeration<?> e = serverInfo.getCipherSuites().getCipherSuiteList().elements();
		while (e.hasMoreElements()) {
			CipherSuite next = (CipherSuite) e.nextElement();
			// Every candidate suite is entered with false here; generateTLSSummary adds negotiated
			// ones again with true and their key exchange size.
			HtmlUtil.addCipherSuite(next, supportedKeyExchange, supportedCiphers, false);
		}

		// Flags are reset so results of an earlier probe on this instance do not leak into this
		// one.
		okSSL2 = false;
		okSSL3 = false;
		okTLS10 = false;
		okTLS11 = false;
		okTLS12 = false;

		// try to connect to serverInfo.getPort() and find which protocol is
		// supported.

		SSLSocket socket = null;
		try {
			socket = new SSLSocket(inetAddress, serverInfo.getPort(), context);
			socket.setSoTimeout(SOCKET_TIMEOUT);
		} catch (IOException ex) {
			this.writer.println("<div class=\"bs-callout bs-callout-danger\"><h4>Error connecting to " + formatInetAddress(inetAddress) + "</h4>");
			this.writer.println("The server does not seem to be reachable.");
			this.writer.println("</div>");
			DemoUtil.close(socket);
			return;
		}
		// allow SSL 2.0 (2) up to TLS 1.2 (771)
		context.setAllowedProtocolVersions(2, 771);

		// tryConnect closes the socket in its finally block, which is why the retry below builds a
		// new one.
		boolean ok = tryConnect(socket);
		if (!ok) {
			// check, if the ECC extensions where responsible for our failure and try without...
			if (this.eccExtensionsSet) {
				// Clearing the extensions stays on the shared context for every later handshake of
				// this instance.
				this.context.setExtensions(null);
				try {
					socket = new SSLSocket(inetAddress, serverInfo.getPort(), context);
					socket.setSoTimeout(SOCKET_TIMEOUT);
				} catch (IOException ex) {
					this.writer.println("<div class=\"bs-callout bs-callout-danger\"><h4>Error connecting to " + formatInetAddress(inetAddress) + "</h4>");
					this.writer.println("SSL/TLS connect failed: " + ex.getLocalizedMessage());
					this.writer.println("</div>");
					DemoUtil.close(socket);
					return;
				}
				ok = tryConnect(socket);
			}
			if (!ok) {
				this.writer.println("<div class=\"bs-callout bs-callout-danger\"><h4>Error connecting to " + formatInetAddress(inetAddress) + "</h4>");
				this.writer.println("SSL/TLS connect failed: " + this.exception.getLocalizedMessage());
				this.writer.println("</div>");
				DemoUtil.close(socket);
				return;
			}
		}

		// Once the writer has recorded an output error, the rest of the report is skipped.
		if (this.writer.checkError())
			return;

		// Report sections are buffered here and copied out after the server information panel, so
		// the panel comes first while still showing a serverId that later probes may have found.
		ByteArrayOutputStream cacheStream = new ByteArrayOutputStream();
			    								
		PrintWriter cache = new PrintWriter(cacheStream);
				
		// Besides writing the protocol table, this narrows the context's version range for each
		// extra handshake.
		supportedProtocols(inetAddress, cache);
		cache.println("<h3>SSL / TLS Summary</h3><br>\n");
		
		// Display supported cipher suites.		
		cache.println("<div class=\"table-responsive\">\n" + 
	                  "                <table class=\"table table-hover table-condensed lastcol-5pct\">\n" + 
	                  "                  <thead>\n" + 
	                  "                    <tr>\n" + 
	                  "                      <th>Cipher suite</th>\n" + 
	                  "                      <th>Key exchange</th>\n" + 
	                  "                      <th>MAC</th>\n" + 
	                  "                      <th>Cipher</th>\n" + 
	                  "                      <th>Key length</th>\n" + 
	                  "                      <th class=\"summary\">&nbsp;</th>\n" + 
	                "                    </tr>\n" + 
	                "                  </thead>\n" + 
	                "                  <tbody>");
		
		generateTLSSummary(inetAddress, cache, socket, supportedCipherSuites, supportedKeyExchange, supportedCiphers);
		
		// SSL 2.0 rows come from the suite list the server sent in its version 2 handshake, and
		// all are marked insecure.
		if (okSSL2) {
			int keyBits;
			for (i = 0; i < v2Suites.size(); i++) {
				// Key length times eight, minus DES parity bits: a DES_192 suite with length 24
				// gives 192 - 24 = 168 bits, another DES suite with length 8 gives 64 - 8 = 56.
				// DES_192 is tested first because "DES" alone would also match it.
				keyBits = (v2Suites.elementAt(i).getKeyLength() * 8);
				if (v2Suites.elementAt(i).getName().contains("DES_192")) {
					keyBits -= 24;
				} else if (v2Suites.elementAt(i).getName().contains("DES")) {
					keyBits -= 8;
				}
				String keyExchangeAlgorithm = v2Suites.elementAt(i).getKeyExchangeAlgorithm().replace("_", " ");
				String mac = v2Suites.elementAt(i).getMacAlgorithm();
				// SHA is shown as SHA1, the same as in the TLS rows.
				if (mac.equals("SHA")) {
					mac = "SHA1";
				}
				cache.println("<tr>");
				cache.println("<td>" + v2Suites.elementAt(i).getName() + "</td>");
				cache.println("<td>" + keyExchangeAlgorithm + "</td>");
				cache.println("<td>" + mac + "</td>");
				cache.println("<td>" + v2Suites.elementAt(i).getCipherAlgorithm() + "</td>");
				cache.println("<td>" + keyBits + " bits</td>");
				cache.println("<td class=\"sec-info\">" + insecure + "</td>");			
				cache.println("</tr>\n");		
			}
		}
		
		
		cache.append("</tbody></table></div><br>\n");

		// When SSL 2.0 is the only supported version, the report ends with the v2 certificate and
		// omits the server panel and algorithm lists.
		if (!okTLS12 && !okTLS11 && !okTLS10 && !okSSL3 && okSSL2) {
			cache.println("<h3>SSL 2.0 RSA Server Certificate</h3><br>");
			cache.println(HtmlUtil.printCertificate(v2Cert));
			cache.println("<br>");
			// Flushing is required before reading the byte stream, or text still held by the
			// PrintWriter would be missing.
			cache.flush();
			this.writer.println(cacheStream.toString());
			this.writer.println("<br>");
			return;
		}

		// Section titles name the address only when the host has several addresses.
		cache.println(HtmlUtil.writeNameAndValuesServerInfo("Supported cipher algorithms" + (serverInfo.getInetAddresses().length > 1 ? " for " + formatInetAddress(inetAddress) : ""), supportedCiphers));
		cache.println(HtmlUtil.writeNameAndValuesServerInfo("Supported key exchange algorithms" + (serverInfo.getInetAddresses().length > 1 ? " for " + formatInetAddress(inetAddress) : ""), supportedKeyExchange));

		
		this.writer.println("<div class=\"row\">\n");
				
		if (serverInfo.getInetAddresses().length > 1)
			this.writer.println("<h2 class=\"host\">Results for " + formatInetAddress(inetAddress) + "</h2>");
		
		this.writer.println("<div class=\"col-md-6\">\n" + 
	                        "                  <div class=\"panel panel-info\">\n" + 
	                        "                    <div class=\"panel-heading\">Server information</div>\n" + 
	                        "                    <div class=\"panel-body\">\n" + 
	                        "                      <strong>Hostname: </strong>" + escapeHtml(serverInfo.getHostname()) + "<br>\n" +
	                        "                      <strong>IP address: </strong>" + inetAddress.getHostAddress() + "<br>\n" +
	                        "                      <strong>Port: </strong>" + serverInfo.getPort() + "<br>\n" +
	                        "                      <strong>Server type: </strong>" + (serverId != null ? escapeHtml(serverId) : "N/A") + "\n" +
	                        "                    </div>\n" +
	                        "                  </div>\n" +
	                        "                </div>\n");
		this.writer.println("<div class=\"col-md-3 col-md-offset-3\">\n" + 
						    "    <ul class=\"list-unstyled\">\n" + 					    
						    "    <li>&nbsp;</li>\n" +
						    "    <li><span class=\"btn btn-xs btn-success\">&nbsp;</span> Forward Secrecy</li>\n" + 
						    "    <li>&nbsp;</li>\n" +
						    "    <li><span class=\"btn btn-xs btn-warning\">&nbsp;</span> Weak</li>\n" + 
						    "    <li>&nbsp;</li>\n" +
						    "    <li><span class=\"btn btn-xs btn-danger\">&nbsp;</span> Insecure / Vulnerable</li>\n" +
						    "    </ul>\n" +
						    "    </div>");
		
		this.writer.println("</div><hr>");
		
		// Certificates go into the cache after the panel is written directly, so they appear last
		// once the cache is copied.
		printAllCertificates(cache);
		cache.flush();
		this.writer.println(cacheStream.toString());
	}
	
	private String formatInetAddress(InetAddress inetAddress) {
		// getHostName may perform a reverse lookup; only the name is escaped, as the numeric
		// address text cannot contain markup.
		return inetAddress.getHostAddress() + " (" + escapeHtml(inetAddress.getHostName()) + ")";
	}

	/**
	 * Escapes text received from the server before it is written into HTML.
	 */
	private static String escapeHtml(String text) {
		// The ampersand is replaced first so the entities created by the later replacements are
		// not escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void printEGovInfo(PrintWriter writer, boolean hasEGovOID, String oid) {
		if (hasEGovOID) {
			// Name lookup goes through ObjectIDs, which main initialises before any request.
			String oidInfo = ObjectIDs.getName(oid) + " (" + oid + ")";
			writer.println(HtmlUtil.printSubTitledText("E-Government ID", oidInfo));
		}
	}

	/**
	 * Because egov_oid keeps the last OID found, printEGovInfo is given the check result to avoid
	 * printing a stale value. The return value reflects only the last certificate checked.
	 */
	private boolean printAllCertificates(PrintWriter writer) {
		boolean result = false;
		// display the SSL 2.0 server certificate (if any).
		if (okSSL2) {
			result = hasCertificateEGovOID(v2Cert);
			writer.println(HtmlUtil.printTitle("SSL 2.0 RSA Server Certificate"));
			printEGovInfo(writer, result, egov_oid);
			writer.println(HtmlUtil.printCertificate(v2Cert));
			writer.println("<br>");
		}
		// display the SSL 3.0 / TLS certificates (if any).
		Enumeration<X509Certificate[]> e = serverCerts.elements();
		while (e.hasMoreElements()) {
			X509Certificate[] next = e.nextElement();
			result = hasCertificateEGovOID(next[0]);
			// The chain's label comes from the type of its leaf certificate.
			String type = Utils.certTypeToString(Utils.getCertificateType(next[0]));
			writer.println(HtmlUtil.printTitle("SSLv3 / TLS " + type + " Certificate Chain"));
			printEGovInfo(writer, result, egov_oid);
			writer.println(HtmlUtil.printCertificateChain(next));
		}
		return result;
	}

	/**
	 * Each pass offers the remaining candidates, writes one table row for the suite the server
	 * picks, then removes it; the loop stops when a handshake fails, output fails or no candidates
	 * remain. The socket argument is replaced right away.
	 */
	private void generateTLSSummary(InetAddress address, PrintWriter cache, SSLSocket socket, CipherSuiteList supportedCipherSuites, Map<String, KexInfo> supportedKeyExchange, Map<String, CipherInfo> supportedCiphers) {
		// allow SSL 3.0 (768) up to TLS 1.2 (771)
		context.setAllowedProtocolVersions(768, 771);
        context.setEnabledCipherSuiteList(serverInfo.getCipherSuites().getCipherSuiteList());
		while (serverInfo.getCipherSuites().getCipherSuiteList().size() > 0) {
			try {
				socket = new SSLSocket(address, serverInfo.getPort(), context);
				socket.setSoTimeout(SOCKET_TIMEOUT);
				
				
				ByteArrayOutputStream debugHandshakeOutputStream = new ByteArrayOutputStream();
				// Debug output is captured so key exchange sizes can be read from it for suites
				// whose key exchange does not start with RSA.
				socket.setDebugStream(debugHandshakeOutputStream);
				
				socket.startHandshake();
				
				// Splitting removes the prefix digits, so the number search below cannot pick up
				// the message counter.
				String [] handshakeDebugOutput = debugHandshakeOutputStream.toString().split(SSL_DEBUG_SPLIT);
				
				CipherSuite active = socket.getActiveCipherSuite();
				// add to supported cipher suites.
				cache.println("<tr>");
				cache.println("<td>" + active.getName() + "</td>");
				
				String keyExchangeAlgorithm = active.getKeyExchangeAlgorithm().replace("_", " ").trim();
				
				cache.println("<td>" + keyExchangeAlgorithm);
				// Integer.MAX_VALUE marks an unknown size: no bits are printed and the
				// classification receives that value.
				int kexParamSize = Integer.MAX_VALUE;
				if (active.getKeyExchangeAlgorithm().startsWith("RSA")) {
				// extract the RSA public key size directly
					try {
						// Size is the bit length of the leaf key's modulus, such as 2048; a failed
						// cast or missing chain is logged and leaves the size unknown.
						RSAPublicKey rsaPublicKey = (RSAPublicKey)socket.getPeerCertificateChain()[0].getPublicKey();
						kexParamSize = rsaPublicKey.getModulus().bitLength(); 
					} catch (Exception ex) {
						ex.printStackTrace();
						logger.error(ex.getLocalizedMessage());										
					}					
				} else {
					// extract the key size from the debug handshake messages
					Pattern kexParamPattern = Pattern.compile("server\\s+sent\\s+a\\s+.*\\s+key");
					
					for (String line : handshakeDebugOutput) {
						Matcher debugKexParamMatcher = kexParamPattern.matcher(line.toLowerCase());
						if (debugKexParamMatcher.find()) {
							Matcher kexParams = Pattern.compile("\\d+").matcher(line);
							if (kexParams.find()) {
								kexParamSize = Integer.parseInt(kexParams.group());
								break;
							}
						}
					}
				}
				
				if (kexParamSize < Integer.MAX_VALUE) {
					logger.debug("Extracted Kex Param Size: " + kexParamSize + "bit");
					// write to cache
					cache.print(" " + kexParamSize + " bits");	
				}
				cache.print("</td>");
				String mac = active.getMacAlgorithm();
				if (mac.equals("SHA")) {
					mac = "SHA1";
				}
				cache.println("<td>" + mac + "</td>");
				cache.println("<td>" + active.getCipherAlgorithm() + "</td>");
				int keyBits = CipherSuites.effectiveKeybits(active);
				cache.println("<td>" + keyBits + " bits</td>");
				// Classification combines the suite with the extracted key exchange size.
				cache.println("<td class=\"sec-info\">" + CipherSuites.classifyCipherSuite(active, kexParamSize) + "</td>");
				cache.println("</tr>\n");	
				
												
				// Breaking still runs the finally block, which records certificates and closes the
				// socket.
				if (writer.checkError() || cache.checkError())
					break; // output failure -> exit the loop, the finally block closes the socket
				
				// Removing the negotiated suite forces the server to choose a different one next
				// time; without it the same suite would be negotiated on every pass and the loop
				// would not end.
				serverInfo.getCipherSuites().getCipherSuiteList().remove(active);
				supportedCipherSuites.add(active);
				HtmlUtil.addCipherSuite(active, supportedKeyExchange, kexParamSize, supportedCiphers, true);

			} catch (IOException e) {
				// A refused handshake means the server accepts none of the remaining candidates,
				// which ends the search.
				break; // we have to exit the loop in any case... so just use break here
			} finally {
				// Runs after each pass, failed ones included, so every chain received is recorded;
				// addCertificates ignores null or empty chains.
				addCertificates(socket.getPeerCertificateChain());
				DemoUtil.close(socket);
			}
		}		
	}

	/**
	 * TLS 1.2 is known only from the first probe; each lower version not yet confirmed is tried
	 * once with the context limited to that version. Failures here only update exception and show
	 * as No. The version range left afterwards is reset by generateTLSSummary.
	 */
	private void supportedProtocols(InetAddress inetAddress, PrintWriter writer) {

		if (serverInfo.getInetAddresses().length > 1)
			writer.println("<h3>Supported Protocols for " + formatInetAddress(inetAddress) + "</h3><br>");
		else 
			writer.println("<h3>Supported Protocols</h3><br>");
		
		writer.println("<div class=\"table-responsive\"><table class=\"table table-hover lastcol-5pct\">");
		writer.println("<thead><tr><th>Protocol</th><th>Supported</th><th>&nbsp;</th></tr></thead><tbody>");
								
		// Display supported protocols.
		writer.println("<tr><td>TLS 1.2</td><td>");
		writer.println(okTLS12 ? "Yes" : "No");
		writer.println("</td><td></td></tr>");
		
		writer.println("<tr><td>TLS 1.1</td><td>");
		if (!okTLS11) {
			// 770 to 770 allows TLS 1.1 only; the following blocks do the same for 769, 768 and 2.
			context.setAllowedProtocolVersions(770, 770);
			tryConnect(inetAddress);
		}
		writer.println(okTLS11 ? "Yes" : "No");
		writer.println("</td><td></td></tr>");

		writer.println("<tr><td>TLS 1.0</td><td>");
		if (!okTLS10) {
			context.setAllowedProtocolVersions(769, 769);
			tryConnect(inetAddress);
		}
		writer.println(okTLS10 ? "Yes" : "No");
		writer.println("</td><td></td></tr>");

		writer.println("<tr><td>SSL 3.0</td><td>");
		if (!okSSL3) {
			context.setAllowedProtocolVersions(768, 768);
			tryConnect(inetAddress);
		}
		writer.println(okSSL3 ? "Yes" : "No");
		writer.println("</td><td>" + (okSSL3 ? insecure : "") + "</td></tr>");

		writer.println("<tr><td>SSL 2.0</td><td>");
		if (!okSSL2) {
			context.setAllowedProtocolVersions(2, 2);
			tryConnect(inetAddress);
		}

		writer.println(okSSL2 ? "Yes" : "No");
		writer.println("</td><td>" + (okSSL2 ? insecure : "") + "</td></tr>");
		writer.println("</tbody></table></div>");
		writer.println("<br>");

	}

	/**
	 * Adds the server certificate chain to the certificate table, keyed by its
	 * first certificate.
	 * 
	 * @param certs
	 *            the X.509 certificate chain received from the server.
	 */
	private void addCertificates(X509Certificate[] certs) {
		if (certs == null || certs.length == 0)
			return;

		// A chain with an equal leaf certificate replaces the one stored before, so repeated
		// chains appear once.
		serverCerts.put(certs[0], certs);
	}

	/**
	 * Try to connect to a given IP address
	 * 
	 * @param address
	 *            the IP address.
	 * @return true, if connect was successful, false otherwise.
	 */
	private boolean tryConnect(InetAddress address) {
		return tryConnectInternal(null, address);
	}

	/**
	 * Try to connect to a given SSLSocket
	 * 
	 * @param socket
	 *            the SSLSocket to try to connect to using the SSLContext.
	 * @return true, if connect was successful, false otherwise.
	 */
	private boolean tryConnect(final SSLSocket socket) {
		return tryConnectInternal(socket, null);
	}

	/**
	 * Try to connect to a given SSLSocket
	 * 
	 * @param socket
	 *            the SSLSocket to try to connect to using the SSLContext (if
	 *            not null).
	 * @param address
	 *            the IP address to create a new socket with (only used, if
	 *            socket is null).
	 * @return true, if connect was successful, false otherwise.
	 */
	private boolean tryConnectInternal(SSLSocket socket, InetAddress address) {
		int version;
		try {
			// Only the address overload arrives here with a null socket, so a new socket is built
			// from the current context.
			if (null == socket) {
				socket = new SSLSocket(address, serverInfo.getPort(), context);
				socket.setSoTimeout(SOCKET_TIMEOUT);
			}
			socket.startHandshake();
			version = socket.getActiveProtocolVersion();
			// 2 = SSL 2.0, 768 = SSL 3.0, 769 = TLS 1.0, 770 = TLS 1.1, 771 = TLS 1.2
			switch (version) {
			case 2:
				okSSL2 = true;
				// SSL 2.0 keeps the server's suite list and leaf certificate for the SSL 2.0 rows
				// and certificate section.
				v2Suites = socket.getPeerSupportedCipherSuiteList();
				v2Cert = socket.getPeerCertificateChain()[0];
				break;
			case 768:
				okSSL3 = true;
				break;
			case 769:
				okTLS10 = true;
				break;
			case 770:
				okTLS11 = true;
				break;
			case 771:
				okTLS12 = true;
				break;
			default:
				// An unexpected version is treated like a failed handshake and returns false.
				throw new IOException("Internal version error");
			}
			// Debug capture is cleared before the HTTP request so that traffic is not written to
			// it.
			socket.setDebugStream((PrintStream) null);
			// Uses the same connection after the handshake, before the finally block closes it.
			getServerId(socket);
			return true;
		} catch (final IOException e) {
			// Only the latest failure is kept; probeIP prints it when both of its attempts fail.
			exception = e;
			return false;
		} finally {
			if (null != socket) {
				socket.setDebugStream((PrintStream) null);
			}
			// The socket is closed on success and failure alike, including sockets passed in by
			// the caller.
			DemoUtil.close(socket);
		}
	}

	/**
	 * Sends "GET / HTTP/1.0" over the open connection, reads the status line, then headers up to
	 * the blank line; a header "Server: example" yields "example", and a later Server header
	 * overwrites an earlier one. Any I/O error is ignored, leaving serverId null so a later
	 * handshake tries again.
	 */
	private void getServerId(Socket socket) {
		String line;
		// send a "GET" request if there is no server set already
		if (serverId != null || socket == null)
			return;
		try {
			
			BufferedReader in = Utils.getASCIIReader(socket.getInputStream());
			PrintWriter out = Utils.getASCIIWriter(socket.getOutputStream());
			out.println("GET / HTTP/1.0");
			out.println();
			out.flush();

			line = in.readLine();
			// A reply that is not HTTP leaves serverId unset.
			if (line == null || !line.startsWith("HTTP/1."))
				return;
			for (;;) {
				line = in.readLine();
				if (line == null || line.length() == 0)
					return;
				if (line.toLowerCase().startsWith("server: ")) {
					line = line.substring("server: ".length());
					serverId = line.trim();
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Scans every extension of the converted certificate; each matching OID overwrites egov_oid,
	 * so the last match wins, and egov_oid is left unchanged when none matches. A
	 * CertificateException is logged and the result so far is returned.
	 */
	private boolean hasCertificateEGovOID(X509Certificate certificate) {
		boolean result = false;
		try {

			iaik.x509.X509Certificate cert = Util.convertCertificate(certificate);
			if (cert == null) {
				return false;
			}

			Enumeration<?> e = cert.listExtensions();
			if (e != null) {
				while (e.hasMoreElements()) {
					V3Extension extension = (V3Extension)e.nextElement();		
					String objectID = extension.getObjectID().getID();
					if (logger.isDebugEnabled()) {
						logger.debug("hasCertificatEGovOID(java.security.cert.X509Certificate) - String objectID=" + objectID); //$NON-NLS-1$	
					}
					
					if (objectID.startsWith(EGOV_OID)) {
						egov_oid = objectID;
						result = true;
					}
				}
			}

		} catch (CertificateException e1) {
			logger.error("hasCertificatEGovOID(java.security.cert.X509Certificate) - CertificateException e1=" + e1); //$NON-NLS-1$			
		}

		return result;
	}

	/**
	 * The command line interface for this demo class.
	 * 
	 * Usage:
	 * 
	 * java demo.sslserverinfo.SSLServerInfo [port]
	 * 
	 */
	public static void main(String[] args) {
		// Initialises the demos, HTML template and OID names before serving; the process exits
		// with 0 when accept returns and with 2 on any Throwable.
		try {
			DemoUtil.initDemos();

			Template.getInstance().setHTMLTemplate("ssltemplate.html");			
			ObjectIDs.init();

			// The first argument gives the port, with null passed when there is none and
			// DEFAULT_PORT as fallback.
			int port = DemoUtil.parseInt(args.length > 0 ? args[0] : null, DEFAULT_PORT);
			InfoServer server = new InfoServer(port);

			System.out.println("Waiting for HTTP requests on port " + server.getLocalPort() + "...");


			server.accept();
			System.exit(0);
		} catch (Throwable e) {
			System.err.println("Unexpected Error:");
			e.printStackTrace(System.err);
			System.exit(2);
		}
	}
}
