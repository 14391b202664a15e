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
import java.security.cert.X509Certificate;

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
      return 1;
    case "DSA":
      return 2;
    case "DH":
    case "DiffieHellman":
      return signedWithRsa ? 3 : 4;
    case "EC":
      // a key for key agreement only is a fixed ECDH key
      if (usage != null && !usage[0] && usage[4]) {
        return signedWithRsa ? 65 : 66;
      }
      return 64;
    default:
      return -1;
    }
  }

  public static String certTypeToString(int type) {
    switch (type) {
    case 1:
      return "RSA";
    case 2:
      return "DSS";
    case 3:
      return "RSA fixed DH";
    case 4:
      return "DSS fixed DH";
    case 64:
      return "ECDSA";
    case 65:
      return "RSA fixed ECDH";
    case 66:
      return "ECDSA fixed ECDH";
    default:
      return "Unknown (" + type + ")";
    }
  }
}
