package demo.ecc;

import demo.DemoUtil;

import iaik.security.ssl.ExtensionList;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SupportedEllipticCurves;
import iaik.security.ssl.SupportedPointFormats;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Sets up the server context of the ECC TLS demos: the server credentials of the demo keystore and
 * the ECC extensions. Connections are served by {@link TLSEccServerThread}.
 */
public class TLSEccServer {

  /**
   * Adds the server credentials of the demo keystore (the entries whose alias starts with "SERVER.")
   * to the context.
   * 
   * @param context the server context.
   * @param eccOnly true for the ECDSA and ECDH credentials only, false for the RSA, DSA and DH ones too.
   * @param keyStoreDirectory the directory of the keystore, null for the working directory.
   * @throws Exception if the keystore cannot be read.
   */
  public static void setServerCertificates(SSLServerContext context, boolean eccOnly, String keyStoreDirectory) throws Exception {
    // A null directory falls back to KS_DEFAULT_DIR. SSLKeyStore.init instead falls back to the
    // working directory.
    File ksFile = ECCDemoUtil.getEccKeyStoreFile(keyStoreDirectory == null ? ECCDemoUtil.KS_DEFAULT_DIR : keyStoreDirectory,
        ECCDemoUtil.KS_FILENAME);
    KeyStore keyStore = KeyStore.getInstance(DemoUtil.KEYSTORE_TYPE);
    // The stream is closed even when loading fails. The failure propagates to the caller.
    try (InputStream in = new FileInputStream(ksFile)) {
      keyStore.load(in, ECCDemoUtil.KS_PASSWORD);
    }
    // The aliases are compared upper-cased, so both prefixes must stay upper case. "SERVER.EC"
    // selects only entries whose key type starts with EC.
    String prefix = eccOnly ? "SERVER.EC" : "SERVER.";
    for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
      String alias = e.nextElement();
      // the keystore may report its aliases in lower case
      if (alias.toUpperCase(Locale.ROOT).startsWith(prefix) && keyStore.isKeyEntry(alias)) {
        // Entries that are certificates only are skipped above, because they have no key to pair
        // with the chain.
        Certificate[] chain = keyStore.getCertificateChain(alias);
        X509Certificate[] x509Chain = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
          // A non-X.509 certificate throws ClassCastException, which propagates to the caller.
          x509Chain[i] = (X509Certificate) chain[i];
        }
        // Credentials are added in the order the key store enumerates its aliases.
        context.addServerCredentials(new KeyAndCert(x509Chain, (PrivateKey) keyStore.getKey(alias, ECCDemoUtil.KS_PASSWORD)));
      }
    }
  }

  /**
   * Sets the ECC extensions (all supported curves, the supported point formats), none of them critical.
   * 
   * @param context the server context.
   */
  public static void setExtensions(SSLServerContext context) {
    ExtensionList extensions = new ExtensionList();
    extensions.addExtension(new SupportedEllipticCurves());
    extensions.addExtension(new SupportedPointFormats());
    // Marking them non-critical lets handshakes go ahead with peers that do not understand these
    // extensions.
    extensions.setAllCritical(false);
    context.setExtensions(extensions);
  }
}
