/*
 * Creates two self-signed "localhost" certificates with openssl req in a temporary folder: RSA
 * 2048 and EC P-256, the latter with an extra OID extension. It serves both from openssl s_server,
 * limited to TLS 1.2 and below, and runs SSLServerInfo.main as an HTTP front end on another free
 * port. The tests fetch the menu and reports over HTTP and match them with substrings and regexes.
 * run, freePort and waitFor are public static helpers that other tests import.
 */
package demo.sslserverinfo;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job A: SSLServerInfo probes an openssl s_server on 127.0.0.1 that holds an RSA and an ECDSA
 * certificate, the latter with an e-government extension. Host names resolve from the test hosts file.
 */
public class SSLServerInfoTest {

	private static final TemporaryFolder dir = new TemporaryFolder();
	private static Process sServer;
	private static int tlsPort;
	private static int httpPort;

	@BeforeClass
	public static void start() throws Exception {
		dir.create();
		File root = dir.getRoot();
		// The [ext] section holds basicConstraints and the OID extension as a UTF8String; only the
		// EC request below names it with -extensions.
		Files.write(new File(root, "egov.cnf").toPath(), ("[req]\ndistinguished_name=dn\n[dn]\n[ext]\n"
				+ "basicConstraints=CA:FALSE\n1.2.40.0.10.1.1.1=ASN1:UTF8String:Test\n").getBytes(StandardCharsets.US_ASCII));
		run(root, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "rsa.key", "-out", "rsa.crt",
				"-days", "2", "-subj", "/CN=localhost", "-config", "egov.cnf");
		run(root, "openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-keyout",
				"ec.key", "-out", "ec.crt", "-days", "2", "-subj", "/CN=localhost", "-config", "egov.cnf", "-extensions", "ext");
		tlsPort = freePort();
		// The RSA pair goes in -cert/-key and the EC pair in -dcert/-dkey. "ALL:@SECLEVEL=0"
		// enables every suite, and -www answers HTTP. Output goes to s_server.log.
		sServer = new ProcessBuilder("openssl", "s_server", "-accept", "127.0.0.1:" + tlsPort, "-cert", "rsa.crt", "-key",
				"rsa.key", "-dcert", "ec.crt", "-dkey", "ec.key", "-cipher", "ALL:@SECLEVEL=0", "-groups", "P-256:P-384",
				"-no_tls1_3", "-www", "-quiet").directory(root).redirectErrorStream(true)
				.redirectOutput(new File(root, "s_server.log")).start();
		httpPort = freePort();
		Thread main = new Thread(() -> SSLServerInfo.main(new String[] { String.valueOf(httpPort) }));
		main.setDaemon(true);
		main.start();
		// Both listeners must accept connections before any test runs.
		waitFor(tlsPort);
		waitFor(httpPort);
	}

	@AfterClass
	public static void stop() {
		// sServer stays null if start failed before the process was launched.
		if (sServer != null) {
			sServer.destroy();
		}
		dir.delete();
	}

	@Test
	public void menuAndReportOfAServerWithRsaAndEcdsaCertificates() throws Exception {
		String menu = get("/");
		assertTrue(menu, menu.contains("<!DOCTYPE html>") && menu.contains("action=\"sslserverinfo\"") && menu.contains("</footer>"));

		String report = get("/sslserverinfo?hostname=127.0.0.1&port=" + tlsPort);
		assertTrue(report, report.contains("<!DOCTYPE html>") && report.contains("</footer>"));
		// \s* allows any whitespace between the table cells the report prints.
		assertTrue(report, Pattern.compile("TLS 1.2</td><td>\\s*Yes").matcher(report).find());
		assertTrue(report, Pattern.compile("SSL 3.0</td><td>\\s*No").matcher(report).find());
		// Key sizes follow the setup: 2048 bits for RSA and DHE, and 256 bits for ECDHE from the
		// P-256 and P-384 groups.
		assertTrue(report, Pattern.compile("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256</td>\\s*<td>DHE RSA\\s+2048 bits").matcher(report).find());
		assertTrue(report, Pattern.compile("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256</td>\\s*<td>ECDHE ECDSA\\s+256 bits").matcher(report).find());
		assertTrue(report, Pattern.compile("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA</td>\\s*<td>ECDHE RSA\\s+256 bits").matcher(report).find());
		assertTrue(report, Pattern.compile("TLS_RSA_WITH_AES_128_CBC_SHA</td>\\s*<td>RSA\\s+2048 bits").matcher(report).find());
		assertTrue(report, report.contains("SSLv3 / TLS RSA Certificate Chain") && report.contains("SSLv3 / TLS ECDSA Certificate Chain"));
		assertTrue(report, report.contains("Verwaltungseigenschaft (administrative property) (1.2.40.0.10.1.1.1)"));
	}

	@Test
	public void unknownHostAndClosedPortGiveErrorBoxes() throws Exception {
		// The .invalid name cannot resolve, so the page must show an error box.
		String unknown = get("/sslserverinfo?hostname=no-such-host.invalid&port=443");
		assertTrue(unknown, unknown.contains("bs-callout-danger") && unknown.contains("Invalid Hostname"));
		// no host at all: an error box, not a probe of the loopback address
		String empty = get("/sslserverinfo?hostname=&port=443");
		assertTrue(empty, empty.contains("Invalid Hostname") && empty.contains("</footer>"));
		// freePort returns a port that was bound and closed again, so nothing listens there.
		String closed = get("/sslserverinfo?hostname=127.0.0.1&port=" + freePort());
		assertTrue(closed, closed.contains("The server does not seem to be reachable."));
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
		// The read timeout bounds how long a report may take before the test fails.
		c.setReadTimeout(120000);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	/**
	 * Runs a command in directory, writing its output to openssl.log there, and fails with the
	 * command line as message unless it exits with 0.
	 */
	public static void run(File directory, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(directory).redirectErrorStream(true)
				.redirectOutput(new File(directory, "openssl.log")).start();
		assertTrue(String.join(" ", command), p.waitFor() == 0);
	}

	public static int freePort() throws Exception {
		// Binding port 0 gets a port from the system; closing the socket frees it again before the
		// number is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static void waitFor(int port) throws Exception {
		// Tries to connect up to 100 times, 100 ms apart, so about 10 seconds, then fails.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("nothing listens on port " + port);
	}
}
