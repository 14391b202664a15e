// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The server-side settings; the TLS server engine on BouncyCastle (org.bouncycastle.tls) reads them.
package iaik.security.ssl;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import org.bouncycastle.tls.KeyExchangeAlgorithm;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * The settings of TLS server connections.
 */
public class SSLServerContext extends SSLContext {

  private static final BcTlsCrypto CRYPTO = new BcTlsCrypto(new SecureRandom());

  private boolean requestClientCertificate;

  public SSLServerContext() {
  }

  /** A certificate chain and key the server may authenticate with. */
  public synchronized void addServerCredentials(KeyAndCert credentials) {
    this.credentials.add(credentials);
  }

  /** Whether the server asks the client for a certificate (a client may still send none). */
  public synchronized void setRequestClientCertificate(boolean request) {
    requestClientCertificate = request;
  }

  synchronized boolean isRequestClientCertificate() {
    return requestClientCertificate;
  }

  /**
   * The credentials whose key has the given algorithm (RSA, DSA, EC) and may sign, or null. An EC
   * key on one of the given curves is taken first.
   */
  synchronized KeyAndCert getServerCredentials(String algorithm, int[] curves) {
    KeyAndCert found = null;
    for (KeyAndCert kac : credentials) {
      X509Certificate cert = kac.getCertificateChain()[0];
      boolean[] usage = cert.getKeyUsage();
      if (!kac.getPrivateKey().getAlgorithm().equals(algorithm) || usage != null && !usage[0] && !usage[2]) {
        continue;
      }
      if (!algorithm.equals("EC") || curves == null) {
        return kac;
      }
      SupportedEllipticCurves.NamedCurve curve = SecurityProvider.getSecurityProvider().getCurve(cert.getPublicKey());
      for (int id : curves) {
        if (curve != null && curve.getId() == id) {
          return kac;
        }
      }
      found = found == null ? kac : found;
    }
    return found;
  }

  @Override
  boolean canUse(CipherSuite suite) {
    int code = suite.getCode();
    if (CipherSuite.getByCode(code) == null || !TlsUtils.isSupportedCipherSuite(CRYPTO, code)) {
      return false;
    }
    switch (TlsUtils.getKeyExchangeAlgorithm(code)) {
    case KeyExchangeAlgorithm.RSA:
    case KeyExchangeAlgorithm.DHE_RSA:
    case KeyExchangeAlgorithm.ECDHE_RSA:
      return getServerCredentials("RSA", null) != null;
    case KeyExchangeAlgorithm.DHE_DSS:
      return getServerCredentials("DSA", null) != null;
    case KeyExchangeAlgorithm.ECDHE_ECDSA:
      return getServerCredentials("EC", null) != null;
    case KeyExchangeAlgorithm.PSK:
    case KeyExchangeAlgorithm.DHE_PSK:
    case KeyExchangeAlgorithm.ECDHE_PSK:
      return getPSKCredential() != null;
    case KeyExchangeAlgorithm.DH_anon:
    case KeyExchangeAlgorithm.ECDH_anon:
      return true;
    default:
      return false;
    }
  }
}
