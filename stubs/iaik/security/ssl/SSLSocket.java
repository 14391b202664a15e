// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// A TLS connection run by BouncyCastle's low-level TLS API (org.bouncycastle.tls, BcTlsCrypto); the ECDHE
// key exchange is handed on to the installed SecurityProvider, certificates to iaik.x509.
package iaik.security.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.tls.AbstractTlsClient;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.AlertLevel;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ExtensionType;
import org.bouncycastle.tls.KeyExchangeAlgorithm;
import org.bouncycastle.tls.NameType;
import org.bouncycastle.tls.NamedGroup;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsCredentialedDecryptor;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsDHGroupVerifier;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsFatalAlertReceived;
import org.bouncycastle.tls.TlsPSKIdentityManager;
import org.bouncycastle.tls.TlsProtocol;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.TlsAgreement;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsDHConfig;
import org.bouncycastle.tls.crypto.TlsDHDomain;
import org.bouncycastle.tls.crypto.TlsECConfig;
import org.bouncycastle.tls.crypto.TlsECDomain;
import org.bouncycastle.tls.crypto.TlsCrypto;
import org.bouncycastle.tls.crypto.TlsSecret;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedDecryptor;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * A TLS connection. A client socket connects when it is created; a server socket comes from
 * SSLServerSocket.accept(). Both handshake in {@link #startHandshake()} (or, unless auto handshake is
 * off, at the first use of their streams) with the cipher suites and protocol versions that their
 * context holds at that moment. Suites the engine cannot speak are left out; SSL 2.0 and SSL 3.0 are
 * not spoken. A server records the suites and extensions the client offered.
 */
public class SSLSocket extends Socket implements SSLTransport {

  private static final AtomicInteger COUNTER = new AtomicInteger();
  /** The smallest Diffie-Hellman prime accepted from a server. */
  private static final int MIN_DH_BITS = 512;

  private final SSLContext sslContext;
  private final int id = COUNTER.incrementAndGet();
  /** The host name the connection was opened with (sent as server name), or null. */
  private final String hostName;
  private volatile PrintStream debug;

  private final boolean serverMode;
  private boolean autoHandshake = true;

  private TlsProtocol protocol;
  private SSLOutputStream output;
  private CipherSuite activeSuite;
  private int activeVersion;
  private volatile iaik.x509.X509Certificate[] peerChain;
  private volatile CipherSuiteList peerSuites = new CipherSuiteList();
  private volatile ExtensionList peerExtensions;

  /**
   * Connects to the given address and port; the handshake follows in startHandshake().
   */
  public SSLSocket(InetAddress address, int port, SSLClientContext context) throws IOException {
    super(address, port);
    this.sslContext = context;
    // the name the address was resolved from; toString() never does a reverse lookup
    String name = address.toString();
    int slash = name.indexOf('/');
    this.hostName = slash > 0 ? name.substring(0, slash) : null;
    this.serverMode = false;
  }

  /** An unconnected server-mode socket for SSLServerSocket.accept(). */
  SSLSocket(SSLServerContext context) {
    this.sslContext = context;
    this.hostName = null;
    this.serverMode = true;
  }

  /** Off: the streams may be used only after an explicit startHandshake(). */
  public synchronized void setAutoHandshake(boolean autoHandshake) {
    this.autoHandshake = autoHandshake;
  }

  /** The stream the handshake messages are traced to ("ssl_debug(n): ..." lines), or null for none. */
  public void setDebugStream(OutputStream out) {
    debug = out == null ? null : out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
  }

  void debug(String message) {
    PrintStream out = debug;
    if (out != null) {
      out.println("ssl_debug(" + id + "): " + message);
      out.flush();
    }
  }

  /** Runs the handshake unless it has run already. */
  public synchronized void startHandshake() throws IOException {
    if (protocol != null) {
      return;
    }
    ProtocolVersion[] versions = versions();
    if (versions.length == 0) {
      throw new SSLException("No protocol version to offer: SSL 2.0 and SSL 3.0 are not supported");
    }
    TlsProtocol p;
    TlsContext context;
    try {
      if (serverMode) {
        Server server = new Server(versions);
        debug("Waiting for client_hello (" + server.suites.length + " cipher suites enabled)...");
        TlsServerProtocol sp = new TlsServerProtocol(super.getInputStream(), super.getOutputStream());
        p = sp;
        sp.accept(server);
        context = server.getContext();
      } else {
        Client client = new Client(versions);
        if (client.suites.length == 0) {
          throw new SSLException("No enabled cipher suite can be offered");
        }
        debug("Starting handshake (" + versions[versions.length - 1] + " to " + versions[0] + ", "
            + client.suites.length + " cipher suites offered)...");
        TlsClientProtocol cp = new TlsClientProtocol(super.getInputStream(), super.getOutputStream());
        p = cp;
        cp.connect(client);
        context = client.getContext();
      }
    } catch (TlsFatalAlertReceived e) {
      throw new SSLException("Received fatal alert: " + AlertDescription.getText(e.getAlertDescription()), e);
    } catch (TlsFatalAlert e) {
      throw new SSLException("Handshake failed: " + e.getMessage(), e);
    } catch (SSLException e) {
      throw e;
    } catch (IOException | RuntimeException e) {
      throw new SSLException("Handshake failed: " + e, e);
    }
    protocol = p;
    activeVersion = context.getServerVersion().getFullVersion();
    activeSuite = CipherSuite.getByCode(context.getSecurityParametersConnection().getCipherSuite());
    debug("Handshake completed: " + context.getServerVersion() + ", " + activeSuite);
  }

  /** The versions of the context that the engine speaks, latest first. */
  private ProtocolVersion[] versions() {
    List<ProtocolVersion> versions = new ArrayList<ProtocolVersion>();
    // Only TLS 1.2, 1.1 and 1.0 are tried here, so a context whose version range covers only SSL
    // 3.0 ends with no version and startHandshake() fails, whereas the IAIK library can speak SSL
    // 3.0 itself.
    for (ProtocolVersion v : new ProtocolVersion[] { ProtocolVersion.TLSv12, ProtocolVersion.TLSv11, ProtocolVersion.TLSv10 }) {
      if (v.getFullVersion() >= sslContext.getMinVersion() && v.getFullVersion() <= sslContext.getMaxVersion()) {
        versions.add(v);
      }
    }
    return versions.toArray(new ProtocolVersion[0]);
  }

  /** The negotiated suite, or null before the handshake. */
  public CipherSuite getActiveCipherSuite() {
    return activeSuite;
  }

  /** The negotiated version (769 to 771 = TLS 1.0 to 1.2), or 0 before the handshake. */
  public int getActiveProtocolVersion() {
    return activeVersion;
  }

  /** The peer's certificate chain, leaf first, or null if none was received; never throws. */
  public iaik.x509.X509Certificate[] getPeerCertificateChain() {
    return peerChain;
  }

  /**
   * The suites the peer showed it supports: on a server, those the client offered, in its order
   * (codes the table lacks as suites of unknown algorithms); on a client, the suite the server chose.
   */
  public CipherSuiteList getPeerSupportedCipherSuiteList() {
    if (serverMode) {
      return peerSuites;
    }
    CipherSuiteList list = new CipherSuiteList();
    list.add(activeSuite);
    return list;
  }

  /** On a server, the extensions the client sent (by type), or null before its hello. */
  public ExtensionList getPeerExtensions() {
    return peerExtensions;
  }

  private synchronized TlsProtocol connection() throws IOException {
    if (autoHandshake) {
      startHandshake();
    } else if (protocol == null) {
      throw new SSLException("Handshake not started (auto handshake is off)");
    }
    return protocol;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return connection().getInputStream();
  }

  /** The application data stream, an SSLOutputStream. */
  @Override
  public synchronized OutputStream getOutputStream() throws IOException {
    TlsProtocol p = connection();
    if (output == null) {
      output = new SSLOutputStream(p.getOutputStream());
    }
    return output;
  }

  @Override
  public synchronized void close() throws IOException {
    try {
      if (protocol != null) {
        protocol.close();
      }
    } catch (IOException e) {
      // the connection is closed below in any case
    } finally {
      super.close();
    }
  }

  private static SecurityProvider provider() {
    return SecurityProvider.getSecurityProvider();
  }

  /** The BouncyCastle client side of one handshake, set up from the context. */
  private final class Client extends AbstractTlsClient {

    private final ProtocolVersion[] versions;
    final int[] suites;
    private final ExtensionList extensions = sslContext.getExtensions();

    Client(ProtocolVersion[] versions) {
      super(new Crypto());
      this.versions = versions;
      List<Integer> offer = new ArrayList<Integer>();
      for (CipherSuite s : sslContext.getEnabledCipherSuites()) {
        int code = s.getCode();
        int kex = TlsUtils.getKeyExchangeAlgorithm(code);
        boolean anyVersion = false;
        for (ProtocolVersion v : versions) {
          anyVersion |= TlsUtils.isValidVersionForCipherSuite(code, v);
        }
        // PSK and SRP suites need an identity that a client context does not hold
        if (anyVersion && CipherSuite.getByCode(code) != null && TlsUtils.isSupportedCipherSuite(getCrypto(), code)
            && kex != KeyExchangeAlgorithm.PSK && kex != KeyExchangeAlgorithm.DHE_PSK && kex != KeyExchangeAlgorithm.ECDHE_PSK
            && kex != KeyExchangeAlgorithm.RSA_PSK && kex != KeyExchangeAlgorithm.SRP && kex != KeyExchangeAlgorithm.SRP_RSA
            && kex != KeyExchangeAlgorithm.SRP_DSS && !offer.contains(code)) {
          offer.add(code);
        }
      }
      suites = offer.stream().mapToInt(Integer::intValue).toArray();
    }

    org.bouncycastle.tls.TlsClientContext getContext() {
      return context;
    }

    @Override
    protected ProtocolVersion[] getSupportedVersions() {
      return versions;
    }

    @Override
    protected int[] getSupportedCipherSuites() {
      return suites;
    }

    @Override
    protected Vector getSupportedGroups(Vector namedGroupRoles) {
      SupportedEllipticCurves curves = extensions == null ? null : extensions.get(SupportedEllipticCurves.class);
      Vector<Integer> groups = new Vector<Integer>();
      for (SupportedEllipticCurves.NamedCurve c : curves != null ? curves.getCurves() : new SupportedEllipticCurves().getCurves()) {
        if (getCrypto().hasNamedGroup(c.getId()) && provider().isNamedCurveSupported(c)) {
          groups.add(c.getId());
        }
      }
      return groups;
    }

    @Override
    protected Vector getSNIServerNames() {
      if (hostName == null || extensions == null || extensions.get(ServerNameList.class) == null) {
        return null;
      }
      Vector<org.bouncycastle.tls.ServerName> names = new Vector<org.bouncycastle.tls.ServerName>();
      names.add(new org.bouncycastle.tls.ServerName(NameType.host_name, hostName.getBytes(StandardCharsets.US_ASCII)));
      return names;
    }

    @Override
    public TlsDHGroupVerifier getDHGroupVerifier() {
      return group -> group.getP().bitLength() >= MIN_DH_BITS;
    }

    @Override
    public void notifyServerVersion(ProtocolVersion version) throws IOException {
      super.notifyServerVersion(version);
      debug("Received server_hello: " + version);
    }

    @Override
    public void notifySelectedCipherSuite(int suite) {
      super.notifySelectedCipherSuite(suite);
      debug("Server selected cipher suite " + CipherSuite.getByCode(suite));
    }

    @Override
    public void notifySecureRenegotiation(boolean secure) throws IOException {
      if (!secure && !sslContext.isAllowLegacyRenegotiation()) {
        provider().continueIfPeerDoesNotSupportSecureRenegotiation(SSLSocket.this, false);
      }
    }

    @Override
    public void processServerExtensions(Hashtable serverExtensions) throws IOException {
      super.processServerExtensions(serverExtensions);
      if (extensions != null) {
        for (Extension e : extensions.list()) {
          // a TLS 1.2 server never answers supported_groups
          if (e.critical && e.getType() != ExtensionType.supported_groups && (serverExtensions == null || !serverExtensions.containsKey(e.getType()))) {
            throw new SSLException("Server did not answer critical extension " + e.getType());
          }
        }
      }
      debug("Received server extensions: " + (serverExtensions == null ? "none" : serverExtensions.keySet()));
    }

    @Override
    public void notifyAlertRaised(short level, short description, String message, Throwable cause) {
      traceAlert("Sending", level, description, message);
    }

    @Override
    public void notifyAlertReceived(short level, short description) {
      traceAlert("Received", level, description, null);
    }

    @Override
    public TlsAuthentication getAuthentication() {
      return new TlsAuthentication() {
        @Override
        public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException {
          readPeerChain(serverCertificate.getCertificate(), "Server");
        }

        @Override
        public TlsCredentials getClientCredentials(CertificateRequest request) throws IOException {
          return clientCredentials(request);
        }
      };
    }

    /** The first client credentials whose key fits the server's request, or null to send none. */
    private TlsCredentials clientCredentials(CertificateRequest request) throws IOException {
      debug("Server requested a client certificate");
      for (KeyAndCert kac : sslContext.getCredentials()) {
        String alg = kac.getPrivateKey().getAlgorithm();
        short sig = alg.equals("RSA") ? SignatureAlgorithm.rsa : alg.equals("EC") ? SignatureAlgorithm.ecdsa
            : alg.equals("DSA") ? SignatureAlgorithm.dsa : -1;
        short type = sig == SignatureAlgorithm.rsa ? ClientCertificateType.rsa_sign
            : sig == SignatureAlgorithm.ecdsa ? ClientCertificateType.ecdsa_sign : ClientCertificateType.dss_sign;
        if (sig < 0 || !contains(request.getCertificateTypes(), type)) {
          continue;
        }
        SignatureAndHashAlgorithm sigAlg = null;
        if (TlsUtils.isTLSv12(context)) {
          sigAlg = firstWithSignature(request.getSupportedSignatureAlgorithms(), sig);
          if (sigAlg == null) {
            continue;
          }
        }
        debug("Sending client certificate " + kac.getCertificateChain()[0].getSubjectX500Principal().getName());
        return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), (BcTlsCrypto) getCrypto(),
            PrivateKeyFactory.createKey(kac.getPrivateKey().getEncoded()), certificate(getCrypto(), kac), sigAlg);
      }
      return null;
    }
  }

  /** Keeps the peer's chain as iaik.x509 certificates (none if empty); every chain is accepted. */
  private void readPeerChain(Certificate certificate, String peer) {
    TlsCertificate[] certs = certificate.getCertificateList();
    debug("Received " + peer.toLowerCase() + " certificate chain (" + certs.length + " certificates)");
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      iaik.x509.X509Certificate[] chain = new iaik.x509.X509Certificate[certs.length];
      for (int i = 0; i < certs.length; i++) {
        chain[i] = iaik.utils.Util.convertCertificate((java.security.cert.X509Certificate) factory
            .generateCertificate(new ByteArrayInputStream(certs[i].getEncoded())));
      }
      peerChain = chain.length == 0 ? null : chain;
      if (peerChain != null) {
        debug(peer + " certificate: " + chain[0].getSubjectX500Principal().getName());
      }
    } catch (Exception e) {
      // without a chain verifier every chain is accepted, even one that cannot be read here
      debug(peer + " certificate chain not readable: " + e);
    }
  }

  private static Certificate certificate(TlsCrypto crypto, KeyAndCert kac) throws IOException {
    try {
      TlsCertificate[] certs = new TlsCertificate[kac.getCertificateChain().length];
      for (int i = 0; i < certs.length; i++) {
        certs[i] = crypto.createCertificate(kac.getCertificateChain()[i].getEncoded());
      }
      return new Certificate(certs);
    } catch (java.security.cert.CertificateEncodingException e) {
      throw new TlsFatalAlert(AlertDescription.internal_error, e);
    }
  }

  private void traceAlert(String what, short level, short description, String message) {
    debug(what + " " + AlertLevel.getText(level) + " alert: " + AlertDescription.getText(description)
        + (message == null ? "" : " (" + message + ")"));
  }

  /** The BouncyCastle server side of one handshake, set up from the context. */
  private final class Server extends DefaultTlsServer {

    private final SSLServerContext serverContext = (SSLServerContext) sslContext;
    private final PSKCredential psk = sslContext.getPSKCredential();
    private final ProtocolVersion[] versions;
    final int[] suites;

    Server(ProtocolVersion[] versions) {
      super(new Crypto());
      this.versions = versions;
      suites = Arrays.stream(sslContext.getEnabledCipherSuites()).filter(sslContext::canUse)
          .mapToInt(CipherSuite::getCode).toArray();
    }

    org.bouncycastle.tls.TlsServerContext getContext() {
      return context;
    }

    @Override
    protected ProtocolVersion[] getSupportedVersions() {
      return versions;
    }

    @Override
    protected int[] getSupportedCipherSuites() {
      return suites;
    }

    /** The first curve the client offers that the context's supported_groups and the SecurityProvider allow. */
    @Override
    protected int selectECDH(int minimumCurveBits) {
      ExtensionList extensions = sslContext.getExtensions();
      SupportedEllipticCurves curves = extensions == null ? null : extensions.get(SupportedEllipticCurves.class);
      int[] offered = context.getSecurityParametersHandshake().getClientSupportedGroups();
      if (curves == null || offered == null) {
        return super.selectECDH(minimumCurveBits);
      }
      for (int id : offered) {
        SupportedEllipticCurves.NamedCurve curve = SupportedEllipticCurves.getRegisteredCurveById(id);
        if (curve != null && curves.getCurves().contains(curve) && NamedGroup.getCurveBits(id) >= minimumCurveBits
            && getCrypto().hasNamedGroup(id) && provider().isNamedCurveSupported(curve)) {
          return id;
        }
      }
      return -1;
    }

    @Override
    public void notifyClientVersion(ProtocolVersion version) throws IOException {
      super.notifyClientVersion(version);
      debug("Received client_hello: " + version);
    }

    @Override
    public void notifyOfferedCipherSuites(int[] offered) throws IOException {
      super.notifyOfferedCipherSuites(offered);
      CipherSuiteList list = new CipherSuiteList();
      for (int code : offered) {
        list.add(CipherSuite.forCode(code));
      }
      peerSuites = list;
      debug("Client offered " + offered.length + " cipher suites");
    }

    @Override
    public void processClientExtensions(Hashtable clientExtensions) throws IOException {
      super.processClientExtensions(clientExtensions);
      ExtensionList list = new ExtensionList();
      if (clientExtensions != null) {
        ((Hashtable<Integer, ?>) clientExtensions).keySet().stream().sorted().forEach(t -> list.addExtension(new Extension(t)));
      }
      peerExtensions = list;
      debug("Client extensions: " + list);
    }

    @Override
    public int getSelectedCipherSuite() throws IOException {
      int suite = super.getSelectedCipherSuite();
      debug("Selected cipher suite " + CipherSuite.getByCode(suite));
      return suite;
    }

    private boolean certified() {
      int kex = TlsUtils.getKeyExchangeAlgorithm(selectedCipherSuite);
      return kex != KeyExchangeAlgorithm.PSK && kex != KeyExchangeAlgorithm.DHE_PSK && kex != KeyExchangeAlgorithm.ECDHE_PSK
          && kex != KeyExchangeAlgorithm.DH_anon && kex != KeyExchangeAlgorithm.ECDH_anon;
    }

    @Override
    public TlsCredentials getCredentials() throws IOException {
      return certified() ? super.getCredentials() : null;
    }

    @Override
    protected TlsCredentialedDecryptor getRSAEncryptionCredentials() throws IOException {
      KeyAndCert kac = serverContext.getServerCredentials("RSA", null);
      debug("Sending server certificate " + kac.getCertificateChain()[0].getSubjectX500Principal().getName());
      return new BcDefaultTlsCredentialedDecryptor((BcTlsCrypto) getCrypto(), certificate(getCrypto(), kac),
          PrivateKeyFactory.createKey(kac.getPrivateKey().getEncoded()));
    }

    @Override
    protected TlsCredentialedSigner getRSASignerCredentials() throws IOException {
      return signer("RSA", SignatureAlgorithm.rsa);
    }

    @Override
    protected TlsCredentialedSigner getDSASignerCredentials() throws IOException {
      return signer("DSA", SignatureAlgorithm.dsa);
    }

    @Override
    protected TlsCredentialedSigner getECDSASignerCredentials() throws IOException {
      return signer("EC", SignatureAlgorithm.ecdsa);
    }

    /** The server credentials of the key algorithm, signing with a hash the client accepts. */
    private TlsCredentialedSigner signer(String algorithm, short signature) throws IOException {
      KeyAndCert kac = serverContext.getServerCredentials(algorithm, context.getSecurityParametersHandshake().getClientSupportedGroups());
      SignatureAndHashAlgorithm sigAlg = null;
      if (TlsUtils.isTLSv12(context)) {
        Vector offered = context.getSecurityParametersHandshake().getClientSigAlgs();
        sigAlg = firstWithSignature(offered == null ? TlsUtils.getDefaultSignatureAlgorithms(signature) : offered, signature);
      }
      debug("Sending server certificate " + kac.getCertificateChain()[0].getSubjectX500Principal().getName());
      return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), (BcTlsCrypto) getCrypto(),
          PrivateKeyFactory.createKey(kac.getPrivateKey().getEncoded()), certificate(getCrypto(), kac), sigAlg);
    }

    @Override
    public CertificateRequest getCertificateRequest() throws IOException {
      if (!serverContext.isRequestClientCertificate() || !certified()) {
        return null;
      }
      debug("Requesting a client certificate");
      return new CertificateRequest(new short[] { ClientCertificateType.rsa_sign, ClientCertificateType.dss_sign,
          ClientCertificateType.ecdsa_sign }, TlsUtils.isTLSv12(context) ? TlsUtils.getDefaultSupportedSignatureAlgorithms(context) : null, null);
    }

    @Override
    public void notifyClientCertificate(Certificate clientCertificate) throws IOException {
      readPeerChain(clientCertificate, "Client");
    }

    @Override
    public TlsPSKIdentityManager getPSKIdentityManager() {
      return psk == null ? null : new TlsPSKIdentityManager() {
        @Override
        public byte[] getHint() {
          return null;
        }

        @Override
        public byte[] getPSK(byte[] identity) {
          String name = new String(identity, StandardCharsets.UTF_8);
          debug("Client PSK identity: " + name);
          return name.equals(psk.getIdentity()) ? psk.getKey().getEncoded() : null;
        }
      };
    }

    @Override
    public void notifyAlertRaised(short level, short description, String message, Throwable cause) {
      traceAlert("Sending", level, description, message);
    }

    @Override
    public void notifyAlertReceived(short level, short description) {
      traceAlert("Received", level, description, null);
    }
  }

  /** The first of the signature and hash algorithms that signs with the given signature algorithm, or null. */
  private static SignatureAndHashAlgorithm firstWithSignature(Vector algorithms, short signature) {
    for (Object o : algorithms) {
      SignatureAndHashAlgorithm a = (SignatureAndHashAlgorithm) o;
      if (a.getSignature() == signature) {
        return a;
      }
    }
    return null;
  }

  private static boolean contains(short[] values, short value) {
    for (short v : values) {
      if (v == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * BouncyCastle's crypto with the key exchange traced and ECDHE handed on to the installed
   * SecurityProvider.
   */
  private final class Crypto extends BcTlsCrypto {

    Crypto() {
      super(new SecureRandom());
    }

    @Override
    public TlsDHDomain createDHDomain(TlsDHConfig config) {
      int bits = config.getExplicitGroup() != null ? config.getExplicitGroup().getP().bitLength()
          : NamedGroup.getFiniteFieldBits(config.getNamedGroup());
      debug("Server sent a " + bits + " bit DH key.");
      return super.createDHDomain(config);
    }

    @Override
    public TlsECDomain createECDomain(TlsECConfig config) {
      SupportedEllipticCurves.NamedCurve curve = SupportedEllipticCurves.getRegisteredCurveById(config.getNamedGroup());
      if (curve == null) {
        return super.createECDomain(config);
      }
      debug("Server sent a " + NamedGroup.getCurveBits(config.getNamedGroup()) + " bit ECDH key (" + curve + ").");
      return () -> new ProviderAgreement(this, curve);
    }
  }

  /** ECDH on a named curve, computed by the installed SecurityProvider. */
  private static final class ProviderAgreement implements TlsAgreement {

    private final BcTlsCrypto crypto;
    private final SupportedEllipticCurves curves;
    private final SupportedEllipticCurves.NamedCurve curve;
    private final SupportedPointFormats formats = new SupportedPointFormats();
    private KeyPair keyPair;
    private PublicKey peerKey;

    ProviderAgreement(BcTlsCrypto crypto, SupportedEllipticCurves.NamedCurve curve) {
      this.crypto = crypto;
      this.curve = curve;
      this.curves = new SupportedEllipticCurves(new SupportedEllipticCurves.NamedCurve[] { curve });
    }

    @Override
    public byte[] generateEphemeral() throws IOException {
      try {
        keyPair = provider().generateECKeyPair(curves, formats);
        return provider().encodeECPublicKey(keyPair.getPublic(), formats);
      } catch (Exception e) {
        throw new TlsFatalAlert(AlertDescription.internal_error, "ECDH key generation failed on " + curve, e);
      }
    }

    @Override
    public void receivePeerValue(byte[] peerValue) throws IOException {
      try {
        peerKey = provider().decodeECPublicKey(peerValue, curve, formats, curves);
      } catch (Exception e) {
        throw new TlsFatalAlert(AlertDescription.illegal_parameter, "Invalid ECDH point on " + curve, e);
      }
    }

    @Override
    public TlsSecret calculateSecret() throws IOException {
      try {
        return crypto.createSecret(provider().createSharedECDHSecret(keyPair.getPrivate(), peerKey));
      } catch (Exception e) {
        throw new TlsFatalAlert(AlertDescription.internal_error, "ECDH agreement failed on " + curve, e);
      }
    }
  }
}
