/*
 * Builds a demo keystore of TLS credentials. An RSA root CA signs DSA, RSA and ECDSA intermediate
 * CAs. Those CAs issue server and client certificates for RSA, DSA, ECDSA, ECDH on every curve in
 * CURVES, and DH, and a pre-shared key is added too. main and testSetupKeyStore both run main0's
 * sequence: install the provider, createKeyStore, start, saveKeyStore. The order matters: start
 * fills the empty keyStore_ that createKeyStore made, and it sets keystoreFile_ and
 * commonSubjectDER_, which saveKeyStore and createCertificate read later.
 */
package demo.ecc;

import demo.DemoUtil;
import demo.SetupKeyStore;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.security.random.SecRandom;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.PreSharedKey;
import iaik.security.ssl.SecurityProvider;
import iaik.security.ssl.SupportedEllipticCurves;
import iaik.security.ssl.Utils;
import iaik.x509.V3Extension;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.KeyUsage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

/** 
 * This application creates a bunch of RSA, DSA, DH, ECDSA and ECDH keys and certificates for use with the SSLServer.
 */
public class SetupEccKeyStore {

  /**
   * Each curve here yields six end-entity entries, namely ECDSA server and client plus ECDH-RSA
   * and ECDH-ECDSA server and client, each with the curve name appended to its alias. With these
   * eleven names that is 66 entries.
   */
  static final String[] CURVES = { "secp192r1", "secp256r1", "secp384r1", "secp521r1", "sect233r1", "sect283r1", "sect409r1",
    "sect571r1", "brainpoolP256r1", "brainpoolP384r1", "brainpoolP512r1" };

  /** Key store. */
  KeyStore keyStore_;

  /** File to store key store. */
  String keystoreFile_;

  /** Encoded distinguished name for SSL certificates. */
  byte[] commonSubjectDER_;

  /**
   * When null, start asks on the console for the keystore directory and the server host name. When
   * set, it is used as the host name and the working directory is used without any prompt.
   */
  String serverName_;

  /**
   * Generate a key pair.
   * This methods uses the universal <tt>KeyPairGenerator</tt> class
   * introduced by the JCA.
   * @param algorithm key pair generator algorithm, e.g. DSA, RSA.
   * @param bits modulus/key length.
   */
  public static KeyPair generateKeyPair(String algorithm, int bits) {
    // A missing "IAIK" provider stops the run with a RuntimeException. An unknown algorithm is
    // only printed and gives null, which createCertificate reports as "KeyPair not available!"
    // before returning null, and addToKeyStore then skips it.
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "IAIK");
      generator.initialize(bits, SecRandom.getDefault());
      return Utils.generateKeyPair(generator);
    } catch (NoSuchProviderException ex) {
      throw new RuntimeException("Required provider IAIK not installed!");
    } catch (NoSuchAlgorithmException e) {
      System.out.println();
      System.out.println("Failed: " + e.toString());
    }
    return null;
  }

  /**
   * Uses whatever SecurityProvider is currently installed, so ECCDemoUtil.installIaikEccProvider
   * must run first, as main0 and testSetupKeyStore do. The single named curve is wrapped in a
   * one-element SupportedEllipticCurves list for the request.
   */
  public static KeyPair generateEccKeyPair(String curveName) throws Exception {
    SecurityProvider iaikEccProvider = SecurityProvider.getSecurityProvider();
    SupportedEllipticCurves.NamedCurve[] namedCurve = {SupportedEllipticCurves.getRegisteredCurveByName(curveName)};
    return iaikEccProvider.generateECKeyPair(new SupportedEllipticCurves(namedCurve), null);
  }

  public SetupEccKeyStore(String serverName) {
    serverName_ = serverName;
  }

  /**
   * Creates a new X.509 certificate (chain).
   * If issuer == null a self signed certificate is created using subjectKeyPair.getPrivate()
   * @param issuer a KeyAndCert object containing the signing certificate and key (or null if self signed certificate).
   * @param cn common name of new certificate, excluding subject name.
   * @param ou organizational unit of new certificate
   * @param kp key pair of new certificate.
   * @param extensions array of <tt>V3Extension</tt>s to be added.
   * @return a new KeyAndCert object.
   */
  public KeyAndCert createCertificate(KeyAndCert issuer, String cn, String ou, KeyPair kp, V3Extension[] extensions) {
    // Every failure path, a null key pair or any exception, ends in a printed message and a null
    // result instead of a thrown exception.
    try {
      if (kp == null) {
        System.out.println("KeyPair not available!");
        return null;
      }

      PrivateKey issuerKey;
      X509Certificate[] issuerChain;
      if (issuer == null) {
        // self signed:
        issuerKey = kp.getPrivate();
        issuerChain = null;
      } else {
        issuerKey = issuer.getPrivateKey();
        issuerChain = issuer.getCertificateChain();
      }

      // The subject is parsed anew from commonSubjectDER_ on each call, so the OU and CN added
      // below do not pile up across certificates. commonSubjectDER_ must already have been set by
      // start.
      Name subject = new Name(commonSubjectDER_);

      if (ou != null) {
        subject.addRDN(ObjectID.organizationalUnit, ou);
      }
      if (cn != null) {
        subject.addRDN(ObjectID.commonName, cn);
      }

      // you create a new X509 certificate
      // (this is a version 3 certificate)
      iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate();

      // you choose a random serial number and set it in the certificate
      cert.setSerialNumber(new BigInteger(20, new Random()));

      // you set the subject name of the certificate
      cert.setSubjectDN(subject);

      // you extract the public key and set in in the cert
      cert.setPublicKey(kp.getPublic());

      // With an issuer, the issuer DN is the subject of the first certificate in its chain, which
      // is the issuing CA's own certificate.
      if (issuerChain != null) {
        cert.setIssuerDN(issuerChain[0].getSubjectDN()); // issuer is CA
      } else {
        cert.setIssuerDN(subject); // cert has to be self signed
      }

      // you set the valid time for five years
      GregorianCalendar date = new GregorianCalendar();
      cert.setValidNotBefore(date.getTime());
      date.add(Calendar.YEAR, 5);
      cert.setValidNotAfter(date.getTime());

      // you set a proper signature algorithm identifier (depends on the PrivateKey)
      AlgorithmID algorithm;
      // In case of a CA/issuer:
      if (issuerKey instanceof DSAPrivateKey) {
        // The signature algorithm follows the issuer's key type, not the subject's. For example,
        // an ECDH-RSA certificate holds an EC public key but is signed under the RSA CA key with
        // sha1WithRSAEncryption. Any key that is neither DSA nor RSA falls through to ECDSA with
        // SHA-256.
        algorithm = (AlgorithmID) AlgorithmID.dsaWithSHA.clone();
      } else if (issuerKey instanceof RSAPrivateKey) {
        algorithm = (AlgorithmID) AlgorithmID.sha1WithRSAEncryption.clone();
      } else { // ECDSA
        algorithm = (AlgorithmID) AlgorithmID.ecdsa_With_SHA256.clone();
      }

      // A null array means no extensions are added.
      if (extensions != null) {
        for (int i = 0; i < extensions.length; i++) {
          cert.addExtension(extensions[i]);
        }
      }

      // you sign the certificate
      cert.sign(algorithm, issuerKey);

      // The chain is ordered leaf first. A server RSA certificate issued by CA.RSA, whose chain is
      // [CA.RSA, ROOT.RSA], gets a chain of length 3: [server, CA.RSA, ROOT.RSA].
      iaik.x509.X509Certificate[] chain;
      if (issuerChain == null) {
        chain = new iaik.x509.X509Certificate[] { cert };
      } else {
        int n = issuerChain.length;
        chain = new iaik.x509.X509Certificate[n + 1];
        chain[0] = cert;
        System.arraycopy(issuerChain, 0, chain, 1, n);
      }
      // Stores the private key of the new certificate's own pair, not the issuer's key.
      return new KeyAndCert(chain, kp.getPrivate());
    } catch (Exception e) {
      System.out.println();
      System.out.println("Failed: " + e.toString());
    }

    return null;
  }

  /**
   * load(null, null) initialises an empty keystore. Without it, the setKeyEntry calls in
   * addToKeyStore would fail. A failure here ends the process with status 1.
   */
  private void createKeyStore() {
    try {
      keyStore_ = KeyStore.getInstance(DemoUtil.KEYSTORE_TYPE);
      keyStore_.load(null, null);
    } catch (Exception ex) {
      System.out.println("Error creating new IAIK KeyStore!");
      ex.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * Writes to keystoreFile_, so it must come after start. Errors are printed and not rethrown.
   */
  private void saveKeyStore() {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(keystoreFile_);
      keyStore_.store(fos, ECCDemoUtil.KS_PASSWORD);
      fos.flush();
      fos.close();
    } catch (Exception ex) {
      System.out.println("Error saving KeyStore!");
      ex.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * A null credential from a failed generation is silently skipped, so one failure only leaves
   * that alias missing.
   */
  private void addToKeyStore(KeyAndCert kac, String alias) throws KeyStoreException {
    if (kac == null) {
      return;
    }
    PrivateKey privateKey = kac.getPrivateKey();
    keyStore_.setKeyEntry(alias, privateKey, ECCDemoUtil.KS_PASSWORD, kac.getCertificateChain());
  }

  /**
   * The pre-shared key is stored as a key entry with no certificate chain.
   */
  private void addToKeyStore(PreSharedKey psk, String alias) throws KeyStoreException {
    if (psk != null && alias != null) {
      keyStore_.setKeyEntry(alias, psk, ECCDemoUtil.KS_PASSWORD, null);
    }
  }

  /**
   * Picks the target file and host name, builds the shared subject, then generates the CA
   * hierarchy and all end-entity entries in dependency order: root, then the CAs, then the leaves
   * signed by them.
   */
  public void start(boolean quiet) throws Exception {
    System.out.println();
    System.out.println("This program generates certificate for the iSaSiLk ECC demos.");
    System.out.println("Depending on your CPU speed it may take a few minutes.");
    System.out.println();

    String keystore_dir = System.getProperty("user.dir");

    String localhost = "(unknown)";

    if (serverName_ == null) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
      String line;
      // get directory to store KeyStore:
      while (true) {
        line = "";
        if (!quiet) {
          System.out.print("Create new KeyStore in directory: " + keystore_dir + " [y]");
          line = readLine(reader);
        }
        if (line.length() == 0 || (line.equalsIgnoreCase("y"))) {
          break;
        }
        // get directory for KeyStore:
        System.out.print("Enter directory: ");
        keystore_dir = reader.readLine();
      }

      // create a filename relative to the given directory:
      File ks = new File(keystore_dir, ECCDemoUtil.KS_FILENAME);
      keystoreFile_ = ks.getAbsolutePath();
      System.out.println("KeyStore will be saved to: " + keystoreFile_);
      System.out.println();

      // store demo host name:
      try {
        // The forward lookup is followed by a reverse lookup of the address to get the full name.
        // If lookup fails, localhost keeps "(unknown)" as the offered default.
        InetAddress myself = InetAddress.getLocalHost();
        localhost = myself.getHostName();
        // get full host name via DNS reverse lookup:
        localhost = InetAddress.getByName(myself.getHostAddress()).getHostName();

      } catch (UnknownHostException ex) {
        System.out.print("UnknownHostException: " + ex.getMessage());
      }
      line = "";
      if (!quiet) {
        System.out.print("Server host name [" + localhost + "]:");
        line = readLine(reader);
      }
      // A typed host name replaces the looked-up one; an empty answer, or quiet mode, keeps it.
      if (line.length() != 0) {
        localhost = line;
      }
    } else {
      localhost = serverName_;
      // create a filename relative to the given directory:
      File ks = new File(keystore_dir, ECCDemoUtil.KS_FILENAME);
      keystoreFile_ = ks.getAbsolutePath();
      System.out.println("Create KeyStore " + keystoreFile_ + " for server name \"" + localhost + "\"...");
    }

    System.out.println();

    // extensions for the CA certificates:
    V3Extension[] extensions;
    // CA certificate extension set, with the basic constraints CA flag set to true.
    extensions = new V3Extension[] { new BasicConstraints(true), new KeyUsage(96) };

    // Create common subject for all SSL demo certificates:
    Name commonSubject = new Name();
    // Masking with 0x7fffff clears the sign and upper bits, so the value lies in 0 to 8388607. For
    // example, a masked value of 1194684 becomes "123ABC". This marks certificates from separate
    // runs apart.
    String uid = BigInteger.valueOf(SecRandom.getDefault().nextInt() & 0x7fffff).toString(16).toUpperCase();

    commonSubject.addRDN(ObjectID.locality, "Internet");
    commonSubject.addRDN(ObjectID.organization, "iSaSiLk 4 Java SSL/TLS Library http://jce.iaik.tugraz.at/");
    commonSubject.addRDN(ObjectID.organization, "User Generated Demo Certificates UID " + uid);

    // Only the encoded form is kept; createCertificate re-parses it for each certificate.
    commonSubjectDER_ = commonSubject.getEncoded();

    System.out.println("Generating RSA Root CA key pair and certificate");
    KeyPair rootRSAKeyPair = generateKeyPair("RSA", 2048);

    // A null issuer makes the root self-signed with its own RSA key.
    KeyAndCert rootCred = createCertificate(null, "RSA Root CA Certificate", null, rootRSAKeyPair, extensions);
    addToKeyStore(rootCred, "ROOT.RSA");

    System.out.println("Generating DSA CA key pair and certificate");
    KeyPair caDSAKeyPair = generateKeyPair("DSA", 1024);

    // All three intermediate CAs are signed by the root RSA key, so each CA chain is [CA, root].
    KeyAndCert caDSACred = createCertificate(rootCred, "DSA CA Certificate", null, caDSAKeyPair, extensions);
    addToKeyStore(caDSACred, "CA.DSA");

    System.out.println("Generating RSA CA key pair and certificate");
    KeyPair caRSAKeyPair = generateKeyPair("RSA", 2048);

    KeyAndCert caRSACred = createCertificate(rootCred, "RSA CA Certificate", null, caRSAKeyPair, extensions);
    addToKeyStore(caRSACred, "CA.RSA");

    System.out.println("Generating ECDSA CA key pair and certificate");
    // The ECDSA CA key is always on secp256r1, regardless of the curve of the certificates it
    // later issues.
    KeyPair caECDSAKeyPair = generateEccKeyPair("secp256r1");

    KeyAndCert caECDSACred = createCertificate(rootCred, "ECDSA CA Certificate", null, caECDSAKeyPair, extensions);
    addToKeyStore(caECDSACred, "CA.ECDSA");

    // extensions for the RSA end entity certificates:
    extensions = new V3Extension[] { new BasicConstraints(false), new KeyUsage(13) };

    System.out.println("Generating RSA Server key pair and certificate");
    KeyPair serverRSAKeyPair = generateKeyPair("RSA", 1024);

    // Server certificates take the chosen host name as CN, while client certificates below use the
    // fixed CN "TLS CLIENT".
    KeyAndCert serverRSACred = createCertificate(caRSACred, localhost, "RSA Server Certificate", serverRSAKeyPair, extensions);
    addToKeyStore(serverRSACred, "SERVER.RSA");

    System.out.println("Generating RSA Client key pair and certificate");
    KeyPair clientRSAKeyPair = generateKeyPair("RSA", 1024);

    KeyAndCert clientRSACred = createCertificate(caRSACred, "TLS CLIENT", "RSA Client Certificate", clientRSAKeyPair, extensions);
    addToKeyStore(clientRSACred, "CLIENT.RSA");

    // extensions for the DSA and ECDSA end entity certificates:
    extensions = new V3Extension[] { new BasicConstraints(false), new KeyUsage(1) };

    System.out.println("Generating DSA Server key pair and certificate");
    KeyPair serverDSAKeyPair = generateKeyPair("DSA", 1024);

    KeyAndCert serverDSACred = createCertificate(caDSACred, localhost, "DSA Server Certificate", serverDSAKeyPair, extensions);
    addToKeyStore(serverDSACred, "SERVER.DSA");

    System.out.println("Generating DSA Client key pair and certificate");
    KeyPair clientDSAKeyPair = generateKeyPair("DSA", 1024);

    KeyAndCert clientDSACred = createCertificate(caDSACred, "TLS CLIENT", "DSA Client Certificate", clientDSAKeyPair, extensions);
    addToKeyStore(clientDSACred, "CLIENT.DSA");

    // For example, on secp256r1 this produces the alias "SERVER.ECDSA.secp256r1", issued under the
    // ECDSA CA.
    for (int i=0; i<CURVES.length; i++) {
    String curveName = CURVES[i];
    System.out.println("Generating ECDSA (" + curveName + ") Server key pair and certificate");

    KeyPair serverECDSAKeyPair = generateEccKeyPair(curveName);

    KeyAndCert serverECDSACred = createCertificate(caECDSACred, localhost, "ECDSA " + curveName + " Server Certificate", serverECDSAKeyPair, extensions);
    addToKeyStore(serverECDSACred, "SERVER.ECDSA." + curveName);
  }

  for (int i=0; i<CURVES.length; i++) {
    String curveName = CURVES[i];
    System.out.println("Generating ECDSA (" + curveName + ") Client key pair and certificate");
    KeyPair clientECDSAKeyPair = generateEccKeyPair(curveName);

    KeyAndCert clientECDSACred = createCertificate(caECDSACred, "TLS CLIENT", "ECDSA " + curveName + " Client Certificate", clientECDSAKeyPair, extensions);
    addToKeyStore(clientECDSACred, "CLIENT.ECDSA." + curveName);
  }

  // extensions for the ECDH and DH end entity certificates:
  extensions = new V3Extension[] { new BasicConstraints(false), new KeyUsage(16)
  };
  // ECDH-RSA entries are issued by the RSA CA and ECDH-ECDSA entries by the ECDSA CA; the subject
  // key is an EC key either way. This extension set is kept for the DH certificates at the end.
  for (int i = 0; i < CURVES.length; i++) {
    String curveName = CURVES[i];
    System.out.println("Generating ECDH-RSA (" + curveName + ") Server key pair and certificate");
    KeyPair serverECDHKeyPair = generateEccKeyPair(curveName);

    KeyAndCert serverECDHCred = createCertificate(caRSACred, localhost, "ECDH-RSA " + curveName + " Server Certificate",
                                                  serverECDHKeyPair, extensions);
    addToKeyStore(serverECDHCred, "SERVER.ECDH-RSA." + curveName);
  }
  for (int i = 0; i < CURVES.length; i++) {
    String curveName = CURVES[i];
    System.out.println("Generating ECDH-ECDSA (" + curveName + ") key pair and certificate");
    KeyPair serverECDHKeyPair = generateEccKeyPair(curveName);

    KeyAndCert serverECDHCred = createCertificate(caECDSACred, localhost, "ECDH-ECDSA " + curveName + " Server Certificate",
                                                  serverECDHKeyPair, extensions);
    addToKeyStore(serverECDHCred, "SERVER.ECDH-ECDSA." + curveName);
  }

  for (int i = 0; i < CURVES.length; i++) {
    String curveName = CURVES[i];
    System.out.println("Generating ECDH-RSA (" + curveName + ") Client key pair and certificate");
    KeyPair serverECDHKeyPair = generateEccKeyPair(curveName);

    KeyAndCert clientECDHCred = createCertificate(caRSACred, "TLS CLIENT", "ECDH-RSA " + curveName + " Client Certificate",
                                                  serverECDHKeyPair, extensions);
    addToKeyStore(clientECDHCred, "CLIENT.ECDH-RSA." + curveName);
  }
  for (int i = 0; i < CURVES.length; i++) {
    String curveName = CURVES[i];
    System.out.println("Generating ECDH-ECDSA (" + curveName + ") Client key pair and certificate");
    KeyPair serverECDHKeyPair = generateEccKeyPair(curveName);

    KeyAndCert clientECDHCred = createCertificate(caECDSACred, "TLS CLIENT", "ECDH-ECDSA " + curveName +
                                                                                                    " Client Certificate",
                                                  serverECDHKeyPair, extensions);
    addToKeyStore(clientECDHCred, "CLIENT.ECDH-ECDSA." + curveName);
  }

    // Each DH pair is made once and certified twice, under the RSA CA and the DSA CA, so
    // SERVER.DH-RSA and SERVER.DH-DSA share one private key, and so do the two client entries.
    System.out.println("Generating DH Server key pair");
    KeyPair serverDHKeyPair = generateKeyPair("DH", 1024);

    System.out.println("Generating DH Client key pair");
    KeyPair clientDHKeyPair = generateKeyPair("DH", 1024);

    System.out.println("Generating DH-RSA Server certificate");

    KeyAndCert serverDHRSACred = createCertificate(caRSACred, localhost, "DH-RSA Server Certificate", serverDHKeyPair,
                                                   extensions);
    addToKeyStore(serverDHRSACred, "SERVER.DH-RSA");

    System.out.println("Generating DH-RSA Client certificate");
    KeyAndCert clientDHRSACred = createCertificate(caRSACred, "TLS CLIENT", "DH-RSA Client Certificate", clientDHKeyPair,
                                                   extensions);
    addToKeyStore(clientDHRSACred, "CLIENT.DH-RSA");

    System.out.println("Generating DH-DSA Server certificate");

    KeyAndCert serverDHDSACred = createCertificate(caDSACred, localhost, "DH-DSA Server Certificate", serverDHKeyPair,
                                                   extensions);
    addToKeyStore(serverDHDSACred, "SERVER.DH-DSA");

    System.out.println("Generating DH-DSA Client certificate");
    KeyAndCert clientDHDSACred = createCertificate(caDSACred, "TLS CLIENT", "DH-DSA Client Certificate", clientDHKeyPair,
                                                   extensions);
    addToKeyStore(clientDHDSACred, "CLIENT.DH-DSA");

    // Stored under alias "localhost", which is the alias TLSEccPSKServer.setPSKCredential reads
    // back.
    PreSharedKey psk = SetupKeyStore.generatePSK(64);
    addToKeyStore(psk, "localhost");

    System.out.println();
  }

  public void start() throws Exception {
    start(false);
  }

  /**
   * The provider must be installed before start, since generateEccKeyPair depends on it. A blank
   * or whitespace-only first argument counts as no server name, which leads to the interactive
   * prompts.
   */
  private static void main0(String[] arg) throws Exception {
    DemoUtil.initDemos();
    ECCDemoUtil.installIaikEccProvider();

    String serverName = null;
    if (arg != null && arg.length > 0) {
      serverName = arg[0];
      if (serverName != null) {
        serverName = serverName.trim();
        if (serverName.length() == 0) {
          serverName = null;
        }
      }
    }
    SetupEccKeyStore suks = new SetupEccKeyStore(serverName);
    suks.createKeyStore();
    suks.start();
    suks.saveKeyStore();
  }

  /**
   * @param args no arguments required; an optional first argument gives the server name
   */
  public static void main(String[] args) {
    // "KeyStore created." is printed only if main0 returns normally; any Throwable is reported
    // instead.
    try {
      main0(args);
      System.out.println("KeyStore created.");
    } catch (Throwable e) {
      System.err.println("An error occured:");
      e.printStackTrace(System.err);
    }
  }

  /**
   * Runs the same sequence with quiet mode and no server name: working directory, looked-up host
   * name, and no console input.
   */
  public static void testSetupKeyStore() throws Exception {
    DemoUtil.initDemos();
    ECCDemoUtil.installIaikEccProvider();

    SetupEccKeyStore suks = new SetupEccKeyStore(null);
    suks.createKeyStore();
    suks.start(true);
    suks.saveKeyStore();
  }

  /**
   * End of input becomes an empty string, so callers treat it as accepting the offered default.
   */
  private static final String readLine(BufferedReader reader) throws IOException {
    String line = reader.readLine();
    if (line != null) {
      line = line.trim();
    } else {
      line = "";
    }
    return line;
  }
}
