/*
 * Ensures the demo key store exists, then starts an InfoServer on a port the system picks. openssl
 * s_client connects, limited to TLS 1.2 and three cipher suites, and sends a request with
 * User-Agent "junit". The returned page must list the offered suites in order, the extensions, the
 * chosen protocol and suite, and that no client certificate came.
 */
package demo.sslclientinfo;

import static org.junit.Assert.assertTrue;

import demo.ecc.TLSEccPSKServerTest;

import org.junit.Test;

/**
 * Job B: the client-info server on 127.0.0.1, set up as SSLClientInfo.main does, shows openssl
 * s_client what it offered.
 */
public class SSLClientInfoTest {

	@Test(timeout = 120000)
	public void pageShowsTheOfferedSuitesInOrderTheExtensionsAndNoClientCertificate() throws Exception {
		TLSEccPSKServerTest.createKeyStore();
		// Port 0 lets the system choose; getLocalPort reads the chosen port back for s_client.
		InfoServer server = new InfoServer(0, SSLClientInfo.DEFAULT_MINKEYLENGTH, null);
		server.init();
		server.startServer();
		try {
			String page = TLSEccPSKServerTest.sClient(server.getLocalPort(), "-no_tls1_3", "-cipher",
					"AES256-SHA:ECDHE-ECDSA-AES128-GCM-SHA256:DHE-RSA-AES128-SHA256");
			int first = page.indexOf("<td>TLS_RSA_WITH_AES_256_CBC_SHA</td>");
			int second = page.indexOf("<td>TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256</td>");
			int third = page.indexOf("<td>TLS_DHE_RSA_WITH_AES_128_CBC_SHA256</td>");
			// Rising indexes mean the suites appear in the order of the -cipher string, with the
			// renegotiation SCSV listed after all three.
			assertTrue(page, first > 0 && first < second && second < third && page.indexOf("<td>TLS_EMPTY_RENEGOTIATION_INFO_SCSV</td>") > third);
			assertTrue(page, page.contains("<br>junit<br>") && page.contains("</strong>TLS 1.2<br>")
					&& page.contains("</strong><br>TLS_RSA_WITH_AES_256_CBC_SHA\n"));
			assertTrue(page, page.contains("<td>extended_master_secret</td><td>23</td>") && page.contains("No certificate received."));
			// The handshake used TLS_RSA_WITH_AES_256_CBC_SHA, the first suite the client offered.
			assertTrue(page, page.contains("Handshake completed: TLS 1.2, TLS_RSA_WITH_AES_256_CBC_SHA"));
		} finally {
			// shutdown in finally stops the server even when an assertion fails.
			server.shutdown();
		}
	}
}
