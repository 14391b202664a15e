// Stand-in for outside code (the utility library's conversions); string encoding is handed on to the JDK,
// certificate parsing to iaik.x509.X509Certificate (the JDK's CertificateFactory).
package iaik.utils;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import iaik.x509.X509Certificate;

public final class Util {

  private Util() {
  }

  /** The UTF-8 octets of the string. */
  public static byte[] toByteArray(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /** The certificate as an iaik.x509.X509Certificate (the same object if it is one already). */
  public static X509Certificate convertCertificate(java.security.cert.X509Certificate cert)
      throws CertificateException {
    return cert instanceof X509Certificate ? (X509Certificate) cert : new X509Certificate(cert.getEncoded());
  }
}
