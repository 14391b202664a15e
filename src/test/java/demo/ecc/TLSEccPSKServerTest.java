package demo.ecc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static demo.sslserverinfo.SSLServerInfoTest.freePort;
import static demo.sslserverinfo.SSLServerInfoTest.waitFor;

import demo.DemoUtil;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.PreSharedKey;
import iaik.security.ssl.SSLServerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * Job D: TLSEccPSKServer on 127.0.0.1 answers openssl s_client with the keystore's pre-shared key
 * and refuses a client with another key.
 */
public class TLSEccPSKServerTest {

	@Test(timeout = 120000)
	public void answersTheStoresKeyAndRefusesAnother() throws Exception {
		File store = new File(ECCDemoUtil.KS_DEFAULT_DIR, ECCDemoUtil.KS_FILENAME);
		byte[] psk = writeKeyStore(store);
		try {
			// TLSEccPSKServer.main0 after its EC provider install, which needs the EC provider of step 6
			SSLServerContext context = new SSLServerContext();
			TLSEccPSKServer.setPSKCredential(context);
			CipherSuiteList suites = new CipherSuiteList();
			suites.add(CipherSuite.CS_ECDHE_PSK);
			context.setEnabledCipherSuiteList(suites);
			context.updateCipherSuites();
			TLSEccServer.setExtensions(context);
			TLSEccPSKServer.port = freePort();
			Thread server = new Thread(() -> new TLSEccPSKServer(context).start());
			server.setDaemon(true);
			server.start();
			waitFor(TLSEccPSKServer.port);

			String page = sClient(TLSEccPSKServer.port, "-psk", Hex.toHexString(psk), "-psk_identity", "localhost");
			assertTrue(page, page.contains("<H1>TLS Extension Test ok.</H1>") && page.contains("Active protocol version: TLS 1.2"));
			assertTrue(page, page.contains("Active ciphersuite: <CODE>TLS_ECDHE_PSK_WITH_") && page.contains("supported_groups (10)"));
			assertTrue(page, page.contains("User-Agent: junit"));

			psk[0] ^= 1;
			String refused = sClient(TLSEccPSKServer.port, "-psk", Hex.toHexString(psk), "-psk_identity", "localhost");
			assertFalse(refused, refused.contains("HTTP/1.0 200 OK"));
		} finally {
			store.delete();
		}
	}

	/**
	 * Writes a demo keystore with the RSA server credentials (SERVER.RSA) and the pre-shared key
	 * (localhost), and returns the key.
	 */
	public static byte[] writeKeyStore(File file) throws Exception {
		DemoUtil.initDemos();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=localhost");
		long now = System.currentTimeMillis();
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 86400000L), new Date(now + 86400000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		KeyStore keyStore = KeyStore.getInstance(DemoUtil.KEYSTORE_TYPE);
		keyStore.load(null, null);
		keyStore.setKeyEntry("SERVER.RSA", keyPair.getPrivate(), ECCDemoUtil.KS_PASSWORD, new Certificate[] { cert });
		byte[] psk = new byte[64];
		new SecureRandom().nextBytes(psk);
		keyStore.setKeyEntry("localhost", new PreSharedKey(psk), ECCDemoUtil.KS_PASSWORD, null);
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, ECCDemoUtil.KS_PASSWORD);
		}
		return psk;
	}

	/** Sends an HTTP request with openssl s_client and returns all it printed. */
	public static String sClient(int port, String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("openssl", "s_client", "-connect", "127.0.0.1:" + port, "-quiet"));
		command.addAll(Arrays.asList(options));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		try {
			p.getOutputStream().write("GET / HTTP/1.0\r\nUser-Agent: junit\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			p.getOutputStream().close();
			String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			return output;
		} finally {
			p.destroy();
		}
	}
}
