/*
 * Starts TLSEccPSKServer on a free port in a daemon thread, reads the pre-shared key for
 * "localhost", and drives openssl s_client with it over TLS 1.2. A second run with one key bit
 * flipped must get no HTTP 200 answer. createKeyStore and sClient are public static so other tests
 * reuse them.
 */
package demo.ecc;

import static demo.sslserverinfo.SSLServerInfoTest.freePort;
import static demo.sslserverinfo.SSLServerInfoTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * Job D: TLSEccPSKServer on 127.0.0.1 answers openssl s_client with the keystore's pre-shared key
 * and refuses a client with another key.
 */
public class TLSEccPSKServerTest {

	@Test(timeout = 120000)
	public void answersTheStoresKeyAndRefusesAnother() throws Exception {
		createKeyStore();
		// The port is set before the server thread starts, and waitFor below polls that same port.
		TLSEccPSKServer.port = freePort();
		Thread server = new Thread(() -> TLSEccPSKServer.main(new String[0]));
		// As a daemon, the server thread cannot keep the JVM running after the test ends.
		server.setDaemon(true);
		server.start();
		waitFor(TLSEccPSKServer.port);
		// The key comes from the store returned by setPSKCredential(null), under alias "localhost"
		// and the demo password.
		byte[] psk = TLSEccPSKServer.setPSKCredential(null).getKey("localhost", ECCDemoUtil.KS_PASSWORD).getEncoded();

		String page = sClient(TLSEccPSKServer.port, "-psk", Hex.toHexString(psk), "-psk_identity", "localhost");
		assertTrue(page, page.contains("<H1>TLS Extension Test ok.</H1>") && page.contains("Active protocol version: TLS 1.2"));
		assertTrue(page, page.contains("Active ciphersuite: <CODE>TLS_ECDHE_PSK_WITH_") && page.contains("supported_groups (10)"));
		assertTrue(page, page.contains("User-Agent: junit"));

		// Flipping the lowest bit of the first byte gives a key that differs in exactly one bit,
		// so the handshake must not yield the page.
		psk[0] ^= 1;
		String refused = sClient(TLSEccPSKServer.port, "-psk", Hex.toHexString(psk), "-psk_identity", "localhost");
		assertFalse(refused, refused.contains("HTTP/1.0 200 OK"));
	}

	/** Job C writes the demo keystore into the working directory unless it is there. */
	public static void createKeyStore() {
		// Setup runs only when the file is absent from KS_DEFAULT_DIR, so an existing store is
		// reused as it is.
		if (!new File(ECCDemoUtil.KS_DEFAULT_DIR, ECCDemoUtil.KS_FILENAME).exists()) {
			SetupEccKeyStore.main(new String[] { "localhost" });
		}
	}

	/** Sends an HTTP request with openssl s_client and returns all it printed. */
	public static String sClient(int port, String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("openssl", "s_client", "-connect", "127.0.0.1:" + port, "-quiet"));
		command.addAll(Arrays.asList(options));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		try {
			// Closing the input after the request tells s_client that no more data follows.
			p.getOutputStream().write("GET / HTTP/1.0\r\nUser-Agent: junit\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			p.getOutputStream().close();
			// ISO_8859_1 maps every byte to one character, so any output decodes without error.
			String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			// The output is read to its end before waiting, which keeps a full pipe from stalling
			// the process; it must then exit within 30 seconds.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			return output;
		} finally {
			// destroy in finally ends the process even when an assertion or read fails.
			p.destroy();
		}
	}
}
