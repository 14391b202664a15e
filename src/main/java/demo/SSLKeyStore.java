package demo;

import demo.ecc.ECCDemoUtil;
import iaik.security.ssl.KeyAndCert;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * The demo credentials, read from the key store that demo.ecc.SetupEccKeyStore writes. Slots: 0 RSA,
 * 1 DSA, 2 DH certified by RSA, 3 DH certified by DSA; each with server (0) and client (1)
 * credentials.
 */
public class SSLKeyStore {

	private static final Logger logger = Logger.getLogger(SSLKeyStore.class);

	private static final String[] KEY_TYPES = { "RSA", "DSA", "DH-RSA", "DH-DSA" };
	private static final String[] ROLES = { "SERVER", "CLIENT" };

	/**
	 * Indexed as [slot][role], sized by KEY_TYPES and ROLES.
	 */
	private static KeyAndCert[][] credentials = new KeyAndCert[KEY_TYPES.length][ROLES.length];
	private static X509Certificate rootCertificate;

	private SSLKeyStore() {
	}

	/**
	 * Reads the key store from the working directory.
	 */
	public static void init() {
		init(null);
	}

	/**
	 * Reads the key store: null means the working directory, a directory holds the key store file,
	 * anything else is the file itself. Without a readable key store every slot stays empty.
	 */
	public static synchronized void init(String dirOrFile) {
		// Null means the working directory, not a default key store directory.
		File file = new File(dirOrFile == null ? System.getProperty("user.dir") : dirOrFile);
		if (file.isDirectory()) {
			file = new File(file, ECCDemoUtil.KS_FILENAME);
		}
		// Loading goes into fresh arrays that replace the old ones at the end. A failure before
		// any entry is read leaves every slot null, even after an earlier successful load. A
		// failure partway keeps the slots read before it.
		KeyAndCert[][] loaded = new KeyAndCert[KEY_TYPES.length][ROLES.length];
		X509Certificate root = null;
		try (InputStream in = new FileInputStream(file)) {
			// the key store's EC certificates are read through the EC provider
			DemoUtil.getEccSecurityProvider();
			KeyStore keyStore = KeyStore.getInstance(DemoUtil.KEYSTORE_TYPE);
			keyStore.load(in, ECCDemoUtil.KS_PASSWORD);
			for (int slot = 0; slot < KEY_TYPES.length; slot++) {
				for (int role = 0; role < ROLES.length; role++) {
					// The alias is role then key type, for example "SERVER.RSA" or
					// "CLIENT.DH-DSA".
					String alias = ROLES[role] + "." + KEY_TYPES[slot];
					// An absent alias, or one that only holds a certificate, leaves its slot null.
					if (keyStore.isKeyEntry(alias)) {
						loaded[slot][role] = new KeyAndCert(toX509(keyStore.getCertificateChain(alias)), (PrivateKey) keyStore.getKey(alias, ECCDemoUtil.KS_PASSWORD));
					}
				}
			}
			// Null if there is no such entry. A non-X.509 entry throws and is logged by the catch
			// below.
			root = (X509Certificate) keyStore.getCertificate("ROOT.RSA");
			logger.info("Key store " + file + " loaded");
		} catch (Exception e) {
			logger.error("Cannot load key store " + file + ": " + e);
		}
		credentials = loaded;
		rootCertificate = root;
	}

	/**
	 * Each element is cast. A non-X.509 certificate throws ClassCastException, which init logs.
	 */
	private static X509Certificate[] toX509(Certificate[] chain) {
		X509Certificate[] result = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			result[i] = (X509Certificate) chain[i];
		}
		return result;
	}

	/**
	 * @return the credentials of the slot for server (0) or client (1), or null
	 */
	public static synchronized KeyAndCert getCredentials(int slot, int serverOrClient) {
		// Out-of-range indices give null instead of an exception.
		if (slot < 0 || slot >= KEY_TYPES.length || serverOrClient < 0 || serverOrClient >= ROLES.length) {
			return null;
		}
		return credentials[slot][serverOrClient];
	}

	/**
	 * @return the self-signed root certificate of the test CA (ROOT.RSA), or null
	 */
	public static synchronized X509Certificate getRootCertificate() {
		return rootCertificate;
	}
}
