// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// Small helpers over java.io and java.security.cert.
package iaik.security.ssl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import org.bouncycastle.tls.ClientCertificateType;

/**
 * Stream and certificate helpers for protocols spoken over TLS.
 */
public class Utils {

  private Utils() {
  }

  public static BufferedReader getASCIIReader(InputStream in) {
    return new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
  }

  public static PrintWriter getASCIIWriter(OutputStream out) {
    return getASCIIWriter(out, false);
  }

  /** An ASCII writer whose lines end in CR LF, as network protocols want. */
  public static PrintWriter getASCIIWriter(OutputStream out, boolean autoFlush) {
    return new PrintWriter(new OutputStreamWriter(out, StandardCharsets.US_ASCII), autoFlush) {
      @Override
      public void println() {
        synchronized (lock) {
          write("\r\n");
          if (autoFlush) {
            flush();
          }
        }
      }
    };
  }

  /** The name of a protocol version: 2 = SSL 2.0, 768 = SSL 3.0, 769 to 771 = TLS 1.0 to 1.2. */
  public static String getVersionString(int version) {
    switch (version) {
    case 2:
      return "SSL 2.0";
    case 768:
      return "SSL 3.0";
    case 769:
    case 770:
    case 771:
      return "TLS 1." + (version - 769);
    default:
      return "Unknown version: " + version;
    }
  }

  /**
   * The TLS ClientCertificateType (RFC 5246 7.4.4, RFC 4492 5.5) of a certificate: 1 rsa_sign, 2 dss_sign,
   * 3 rsa_fixed_dh, 4 dss_fixed_dh, 64 ecdsa_sign, 65 rsa_fixed_ecdh, 66 ecdsa_fixed_ecdh; -1 if none fits.
   */
  public static int getCertificateType(X509Certificate certificate) {
    String key = certificate.getPublicKey().getAlgorithm();
    boolean signedWithRsa = certificate.getSigAlgName().toUpperCase().contains("RSA");
    boolean[] usage = certificate.getKeyUsage();
    switch (key) {
    case "RSA":
      return ClientCertificateType.rsa_sign;
    case "DSA":
      return ClientCertificateType.dss_sign;
    case "DH":
    case "DiffieHellman":
      return signedWithRsa ? ClientCertificateType.rsa_fixed_dh : ClientCertificateType.dss_fixed_dh;
    case "EC":
      // a key for key agreement only is a fixed ECDH key
      if (usage != null && !usage[0] && usage[4]) {
        return signedWithRsa ? ClientCertificateType.rsa_fixed_ecdh : ClientCertificateType.ecdsa_fixed_ecdh;
      }
      return ClientCertificateType.ecdsa_sign;
    default:
      return -1;
    }
  }

  public static KeyPair generateKeyPair(KeyPairGenerator generator) {
    return generator.generateKeyPair();
  }

  public static String certTypeToString(int type) {
    switch (type) {
    case ClientCertificateType.rsa_sign:
      return "RSA";
    case ClientCertificateType.dss_sign:
      return "DSS";
    case ClientCertificateType.rsa_fixed_dh:
      return "RSA fixed DH";
    case ClientCertificateType.dss_fixed_dh:
      return "DSS fixed DH";
    case ClientCertificateType.ecdsa_sign:
      return "ECDSA";
    case ClientCertificateType.rsa_fixed_ecdh:
      return "RSA fixed ECDH";
    case ClientCertificateType.ecdsa_fixed_ecdh:
      return "ECDSA fixed ECDH";
    default:
      return "Unknown (" + type + ")";
    }
  }
}
