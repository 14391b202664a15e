/*
 * Runs the web application from target/webapp in an embedded Jetty server and checks both servlets
 * end to end against real openssl processes. A throwaway self-signed P-256 certificate backs an
 * openssl s_server, which the server-info servlet probes; its HTML report must show TLS 1.2
 * support and an ECDHE-ECDSA suite. An override descriptor moves the client-info servlet's TLS
 * listener to a free port, and openssl s_client connects there. The test also checks the redirects
 * both servlets return without query parameters.
 */
package at.asit.ssltool.listener;

import static demo.ecc.TLSEccPSKServerTest.sClient;
import static demo.sslserverinfo.SSLServerInfoTest.freePort;
import static demo.sslserverinfo.SSLServerInfoTest.run;
import static demo.sslserverinfo.SSLServerInfoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.regex.Pattern;

import demo.SSLKeyStore;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job E: the web application as jetty:run lays it out (target/webapp with WEB-INF/web.xml) in Jetty on
 * 127.0.0.1. The server-info servlet probes an openssl s_server; the client-info servlet's TLS listener,
 * moved to a free port by an override descriptor, answers openssl s_client.
 */
public class WebApplicationTest {

	/**
	 * A fresh folder for each run holds the key, the certificate, the s_server log and the
	 * override descriptor. s_server runs with this folder as its working directory, so the
	 * relative file names resolve there.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The connector sets no port, so Jetty picks one when it starts; this field records that port
	 * after jetty.start, and open builds every request URL from it.
	 */
	private int httpPort;

	@Test(timeout = 180000)
	public void serverInfoReportRedirectsAndClientInfoListener() throws Exception {
		File root = dir.getRoot();
		run(root, "openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout",
				"ec.key", "-out", "ec.crt", "-days", "2", "-subj", "/CN=localhost");
		int tlsPort = freePort();
		Process sServer = new ProcessBuilder("openssl", "s_server", "-accept", "127.0.0.1:" + tlsPort, "-cert", "ec.crt",
				"-key", "ec.key", "-no_tls1_3", "-www", "-quiet").directory(root).redirectErrorStream(true)
				.redirectOutput(new File(root, "s_server.log")).start();
		int listenPort = freePort();
		File override = new File(root, "override-web.xml");
		// Only the init parameter is overridden; the servlet name must match the one in
		// WEB-INF/web.xml for the two descriptors to merge.
		Files.write(override.toPath(), ("<web-app><servlet><servlet-name>SSLClientInfo</servlet-name><init-param>"
				+ "<param-name>sslclientinfo.listen-port</param-name><param-value>" + listenPort
				+ "</param-value></init-param></servlet></web-app>").getBytes(StandardCharsets.US_ASCII));
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		WebAppContext webApp = new WebAppContext(new File(System.getProperty("basedir"), "target/webapp").getPath(), "/");
		// The web app loads classes from the test's class path first, so it shares classes the
		// test itself reads, such as SSLKeyStore.
		webApp.setParentLoaderPriority(true);
		webApp.addOverrideDescriptor(override.getPath());
		// Makes jetty.start throw when a servlet fails to initialise, so a broken listener fails
		// the test instead of leaving the app half started.
		webApp.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(webApp);
		Security.removeProvider("IAIK ECCelerate"); // the listener starts without the EC provider, as in jetty:run
		try {
			jetty.start();
			assertNotNull("the listener loads WEB-INF/ssl3.keystore", SSLKeyStore.getRootCertificate());
			httpPort = connector.getLocalPort();
			// Waits until s_server accepts connections before the servlet probes it.
			waitFor(tlsPort);

			String report = get("/sslserverinfo?hostname=127.0.0.1&port=" + tlsPort);
			assertTrue(report, report.startsWith("<!DOCTYPE html>") && report.contains("</footer>"));
			// \s* allows for the whitespace the report places between table cells.
			assertTrue(report, Pattern.compile("TLS 1.2</td><td>\\s*Yes").matcher(report).find());
			assertTrue(report, Pattern.compile("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256</td>\\s*<td>ECDHE ECDSA\\s+256 bits").matcher(report).find());

			assertEquals("https://demo.center.example", redirect("/sslserverinfo"));
			assertEquals("https://127.0.0.1:" + listenPort, redirect("/sslclientinfo"));

			// Limits the client to TLS 1.2 and two cipher suites; the assertions then look for the
			// protocol and one of these suites on the page.
			String page = sClient(listenPort, "-no_tls1_3", "-cipher", "ECDHE-RSA-AES128-GCM-SHA256:AES256-SHA");
			assertTrue(page, page.contains("<br>junit<br>") && page.contains("</strong>TLS 1.2<br>")
					&& page.contains("<td>TLS_RSA_WITH_AES_256_CBC_SHA</td>") && page.contains("</footer>"));
		} finally {
			jetty.stop();
			sServer.destroy();
		}
	}

	private HttpURLConnection open(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
		// Redirects are not followed, so redirect can read the 302 status and the Location header
		// itself.
		c.setInstanceFollowRedirects(false);
		c.setReadTimeout(120000);
		return c;
	}

	private String get(String path) throws Exception {
		try (InputStream in = open(path).getInputStream()) {
			// Reads the whole body as ASCII; an error status makes getInputStream throw, which
			// fails the test.
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	private String redirect(String path) throws Exception {
		HttpURLConnection c = open(path);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}
}
