/*
 * Runs SetupEccKeyStore.main for the server name "localhost" with its output and working directory
 * pointed at a temporary folder, then reloads the key store file it wrote there. It checks the
 * exact alias set, and that each certificate chain ends at the ROOT.RSA certificate and verifies
 * link by link. It also checks that each EC certificate's public key lies on the curve named in
 * its alias, and that "localhost" holds a 64-byte secret key. Finally it checks that SSLKeyStore,
 * started on the same folder, hands out the same root and slot certificates.
 */
package demo.ecc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import demo.SSLKeyStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupEccKeyStoreTest {

  /**
   * Alias prefixes for the EC entries: each is joined with every name in SetupEccKeyStore.CURVES,
   * so with two curves the store must hold twelve EC aliases such as "SERVER.ECDSA." plus the
   * curve name.
   */
  private static final String[] EC_KINDS = { "SERVER.ECDSA.", "CLIENT.ECDSA.", "SERVER.ECDH-RSA.", "SERVER.ECDH-ECDSA.",
    "CLIENT.ECDH-RSA.", "CLIENT.ECDH-ECDSA." };

  /** SSLKeyStore's slots 0 to 3, server (0) and client (1). */
  private static final String[][] SLOTS = { { "SERVER.RSA", "CLIENT.RSA" }, { "SERVER.DSA", "CLIENT.DSA" },
    { "SERVER.DH-RSA", "CLIENT.DH-RSA" }, { "SERVER.DH-DSA", "CLIENT.DH-DSA" } };

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesTheDemoKeyStoreForAServerName() throws Exception {
    File dir = folder.getRoot();
    // ECCDemoUtil fixes its default directory on first use: let that be the real working directory
    char[] password = ECCDemoUtil.KS_PASSWORD;
    String userDir = System.getProperty("user.dir");
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // The store file is written into the folder only for the run; the finally block puts both
    // user.dir and System.out back even if main throws.
    System.setProperty("user.dir", dir.getAbsolutePath());
    // Autoflush makes every printed line reach the log before it is searched for "Failed:".
    System.setOut(new PrintStream(log, true));
    try {
      SetupEccKeyStore.main(new String[] { "localhost" });
    } finally {
      System.setOut(out);
      System.setProperty("user.dir", userDir);
    }
    // The captured log is the failure message, so a failed setup step shows its own output.
    assertFalse(log.toString(), log.toString().contains("Failed:"));

    // The file is read back with the "IAIKKeyStore" type, so getInstance throws unless a provider
    // registering that type is installed.
    KeyStore keyStore = KeyStore.getInstance("IAIKKeyStore");
    try (InputStream in = new FileInputStream(new File(dir, ECCDemoUtil.KS_FILENAME))) {
      keyStore.load(in, password);
    }
    // PKCS12 under the stand-in keeps aliases in lower case
    Set<String> expected = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    // The TreeSet uses case-insensitive order, so alias case does not matter.
    expected.addAll(Arrays.asList("ROOT.RSA", "CA.DSA", "CA.RSA", "CA.ECDSA", "localhost"));
    for (String[] slot : SLOTS) {
      expected.addAll(Arrays.asList(slot));
    }
    for (String curve : SetupEccKeyStore.CURVES) {
      for (String kind : EC_KINDS) {
        expected.add(kind + curve);
      }
    }
    // The order of arguments matters: equals runs containsAll on expected, so lookups use
    // expected's case-insensitive comparator, not the natural order of the second set.
    assertEquals(expected, new TreeSet<>(Collections.list(keyStore.aliases())));

    // The first element of the ROOT.RSA chain is the root certificate itself.
    Certificate root = keyStore.getCertificateChain("ROOT.RSA")[0];
    // "localhost" holds a secret key and no certificate chain, so it is left out of the chain
    // checks.
    expected.remove("localhost");
    for (String alias : expected) {
      Certificate[] chain = keyStore.getCertificateChain(alias);
      assertEquals(alias, root, chain[chain.length - 1]);
      for (int i = 0; i < chain.length; i++) {
        // Math.min makes the last certificate verify against its own key, which checks the root as
        // self-signed; a failed verify throws and fails the test.
        chain[i].verify(chain[Math.min(i + 1, chain.length - 1)].getPublicKey());
      }
    }
    for (String curve : SetupEccKeyStore.CURVES) {
      X9ECParameters named = ECNamedCurveTable.getByName(curve);
      for (String kind : EC_KINDS) {
        SubjectPublicKeyInfo info = org.bouncycastle.asn1.x509.Certificate
            .getInstance(keyStore.getCertificateChain(kind + curve)[0].getEncoded()).getSubjectPublicKeyInfo();
        X962Parameters params = X962Parameters.getInstance(info.getAlgorithm().getParameters());
        // A certificate may name its curve by OID or spell out the parameters; both forms are
        // resolved to X9ECParameters before comparing.
        X9ECParameters used = params.isNamedCurve() ? ECNamedCurveTable.getByOID((ASN1ObjectIdentifier) params.getParameters())
            : X9ECParameters.getInstance(params.getParameters());
        assertTrue(kind + curve, named.getCurve().equals(used.getCurve()));
        // Generators are compared in uncompressed encoding, so a different point representation
        // cannot hide a mismatch.
        assertArrayEquals(kind + curve, named.getG().getEncoded(false), used.getG().getEncoded(false));
        // The key bytes must decode to a valid point on the curve named in the alias.
        assertTrue(kind + curve, named.getCurve().decodePoint(info.getPublicKeyData().getBytes()).isValid());
      }
    }

    Key psk = keyStore.getKey("localhost", password);
    assertTrue(psk instanceof SecretKey);
    assertEquals(64, psk.getEncoded().length);

    // By the SLOTS comment, i runs over slots 0 to 3 and j is 0 for server and 1 for client; only
    // the leaf certificates are compared.
    SSLKeyStore.init(dir.getAbsolutePath());
    assertEquals(root, SSLKeyStore.getRootCertificate());
    for (int i = 0; i < SLOTS.length; i++) {
      for (int j = 0; j < 2; j++) {
        assertEquals(SLOTS[i][j], keyStore.getCertificateChain(SLOTS[i][j])[0],
                     SSLKeyStore.getCredentials(i, j).getCertificateChain()[0]);
      }
    }
  }
}
