// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// Holds the settings that SSLSocket hands on to the BouncyCastle TLS engine (org.bouncycastle.tls)
// at each handshake.
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings shared by the TLS connections made with it. Every handshake reads the settings that
 * the context holds at the moment it starts.
 */
public class SSLContext {

  /** TLS 1.0 (769) to TLS 1.2 (771) unless set otherwise. */
  private int minVersion = 769;
  private int maxVersion = 771;
  private CipherSuiteList enabledSuites = new CipherSuiteList(3);
  private ExtensionList extensions;
  private ChainVerifier chainVerifier;
  private SessionManager sessionManager;
  private boolean allowLegacyRenegotiation;
  final List<KeyAndCert> credentials = new ArrayList<KeyAndCert>();

  SSLContext() {
  }

  /** Keeps the given list itself: later changes to it apply to later handshakes. */
  public synchronized void setEnabledCipherSuiteList(CipherSuiteList suites) {
    enabledSuites = suites;
  }

  /** The extensions to send, or null for none beyond what the engine needs. */
  public synchronized void setExtensions(ExtensionList extensions) {
    this.extensions = extensions;
  }

  /**
   * The protocol versions allowed: 2 = SSL 2.0, 768 = SSL 3.0, 769 to 771 = TLS 1.0 to 1.2.
   */
  public synchronized void setAllowedProtocolVersions(int min, int max) {
    minVersion = min;
    maxVersion = max;
  }

  /** null accepts every certificate chain. */
  public synchronized void setChainVerifier(ChainVerifier verifier) {
    chainVerifier = verifier;
  }

  /** null keeps no sessions. */
  public synchronized void setSessionManager(SessionManager manager) {
    sessionManager = manager;
  }

  /** Whether to talk to peers that do not support secure renegotiation (RFC 5746). */
  public synchronized void setAllowLegacyRenegotiation(boolean allow) {
    allowLegacyRenegotiation = allow;
  }

  synchronized int getMinVersion() {
    return minVersion;
  }

  synchronized int getMaxVersion() {
    return maxVersion;
  }

  synchronized CipherSuite[] getEnabledCipherSuites() {
    return enabledSuites == null ? new CipherSuite[0] : enabledSuites.toArray();
  }

  synchronized ExtensionList getExtensions() {
    return extensions;
  }

  synchronized boolean isAllowLegacyRenegotiation() {
    return allowLegacyRenegotiation;
  }

  synchronized List<KeyAndCert> getCredentials() {
    return new ArrayList<KeyAndCert>(credentials);
  }
}
