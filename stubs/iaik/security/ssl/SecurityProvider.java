// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The cryptographic hooks of the TLS engine, each handed on to the JCA (java.security, javax.crypto)
// and to BouncyCastle (bcprov, bctls) for point coding, curve tables and the TLS PRF.
package iaik.security.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.IDN;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.tls.CertificateStatusRequest;
import org.bouncycastle.tls.CertificateStatusType;
import org.bouncycastle.tls.IdentifierType;
import org.bouncycastle.tls.OCSPStatusRequest;
import org.bouncycastle.tls.PRFAlgorithm;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * The cryptographic operations the TLS engine asks for. The installed provider (see
 * {@link #setSecurityProvider}) does the ECDHE key exchange of every handshake.
 */
public class SecurityProvider {

  private static SecurityProvider installed = new IaikProvider();

  /** The JCA provider for the EC operations, or null for the JCA's order of providers. */
  private final String ecProvider;
  private final Map<SupportedEllipticCurves.NamedCurve, Boolean> curveSupport = new ConcurrentHashMap<SupportedEllipticCurves.NamedCurve, Boolean>();

  SecurityProvider(String ecProvider) {
    this.ecProvider = ecProvider;
  }

  public static synchronized void setSecurityProvider(SecurityProvider provider) {
    installed = provider;
  }

  public static synchronized SecurityProvider getSecurityProvider() {
    return installed;
  }

  private KeyPairGenerator ecKeyPairGenerator() throws Exception {
    return ecProvider == null ? KeyPairGenerator.getInstance("EC") : KeyPairGenerator.getInstance("EC", ecProvider);
  }

  private KeyFactory ecKeyFactory() throws Exception {
    return ecProvider == null ? KeyFactory.getInstance("EC") : KeyFactory.getInstance("EC", ecProvider);
  }

  private KeyAgreement keyAgreement(String algorithm) throws Exception {
    return ecProvider == null || !algorithm.startsWith("ECDH") ? KeyAgreement.getInstance(algorithm)
        : KeyAgreement.getInstance(algorithm, ecProvider);
  }

  private ECParameterSpec curveParameters(SupportedEllipticCurves.NamedCurve curve) throws Exception {
    AlgorithmParameters params = ecProvider == null ? AlgorithmParameters.getInstance("EC")
        : AlgorithmParameters.getInstance("EC", ecProvider);
    params.init(new ECGenParameterSpec(curve.getName()));
    return params.getParameterSpec(ECParameterSpec.class);
  }

  /** Decodes an X9.62 point (uncompressed or compressed) on the given domain into a public key. */
  private PublicKey decodePoint(byte[] encoded, ECParameterSpec params) throws Exception {
    org.bouncycastle.math.ec.ECPoint p = EC5Util.convertCurve(params.getCurve()).decodePoint(encoded).normalize();
    ECPoint w = new ECPoint(p.getAffineXCoord().toBigInteger(), p.getAffineYCoord().toBigInteger());
    return ecKeyFactory().generatePublic(new ECPublicKeySpec(w, params));
  }

  /** RFC 6066 trusted_authorities: 1 = SHA-1 of the key, 2 = subject name, 3 = SHA-1 of the certificate. */
  public byte[] calculateTrustedAuthorityIdentifier(int type, X509Certificate certificate) throws Exception {
    switch (type) {
    case IdentifierType.key_sha1_hash:
      return MessageDigest.getInstance("SHA-1").digest(certificate.getPublicKey().getEncoded());
    case IdentifierType.x509_name:
      return certificate.getSubjectX500Principal().getEncoded();
    case IdentifierType.cert_sha1_hash:
      return MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
    default:
      throw new IllegalArgumentException("Unknown trusted authority identifier type: " + type);
    }
  }

  /**
   * For TLS use, an extended key usage extension, if present, must allow TLS server or client
   * authentication or any purpose.
   */
  public boolean checkExtendedKeyUsage(X509Certificate certificate, boolean forTls) throws CertificateException {
    List<String> usages = certificate.getExtendedKeyUsage();
    return !forTls || usages == null || usages.contains("2.5.29.37.0") || usages.contains("1.3.6.1.5.5.7.3.1")
        || usages.contains("1.3.6.1.5.5.7.3.2");
  }

  public boolean checkIfOnSameCurve(PublicKey key1, PublicKey key2) {
    if (!(key1 instanceof ECKey) || !(key2 instanceof ECKey)) {
      return false;
    }
    ECParameterSpec p1 = ((ECKey) key1).getParams();
    ECParameterSpec p2 = ((ECKey) key2).getParams();
    return p1.getCurve().equals(p2.getCurve()) && p1.getGenerator().equals(p2.getGenerator()) && p1.getOrder().equals(p2.getOrder());
  }

  public boolean checkKeyECPointFormat(PublicKey key, SupportedPointFormats formats) {
    return formats == null || formats.contains(getECPointFormat(key));
  }

  public boolean checkKeyEllipticCurve(PublicKey key, SupportedEllipticCurves curves) {
    SupportedEllipticCurves.NamedCurve curve = getCurve(key);
    return curve != null && (curves == null || curves.getCurves().contains(curve));
  }

  /** Refuses RSA, DSA and DH keys under 1024 bits and EC keys under 160 bits. */
  public void checkKeyLength(Key key) throws Exception {
    int length = getKeyLength(key);
    int minimum = key instanceof ECKey ? 160 : 1024;
    if (length > 0 && length < minimum && !(key instanceof SecretKey)) {
      throw new SSLException("Key too short: " + length + " bit " + key.getAlgorithm());
    }
  }

  /** Called when the peer does not support secure renegotiation (RFC 5746) and legacy peers are not allowed. */
  public void continueIfPeerDoesNotSupportSecureRenegotiation(SSLTransport transport, boolean renegotiationInfoInsteadOfSCSV) throws SSLException {
    throw new SSLException("Peer does not support secure renegotiation");
  }

  /** The status_request extension (RFC 6066) of the given type; only OCSP (1) is known. */
  public byte[] createCertStatusRequest(int type) throws Exception {
    if (type != CertificateStatusType.ocsp) {
      throw new IllegalArgumentException("Unknown certificate status type: " + type);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CertificateStatusRequest(CertificateStatusType.ocsp, new OCSPStatusRequest(new Vector<Object>(), null)).encode(out);
    return out.toByteArray();
  }

  public byte[] createPkiPath(X509Certificate[] certificates) throws Exception {
    return CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certificates)).getEncoded("PkiPath");
  }

  public byte[] createSharedECDHSecret(PrivateKey privateKey, PublicKey publicKey) throws Exception {
    KeyAgreement agreement = keyAgreement("ECDH");
    agreement.init(privateKey);
    agreement.doPhase(publicKey, true);
    return agreement.generateSecret();
  }

  public PublicKey decodeECPublicKey(byte[] encoded, SupportedEllipticCurves.NamedCurve curve, SupportedPointFormats formats,
      SupportedEllipticCurves curves) throws Exception {
    if (curves != null && !curves.getCurves().contains(curve)) {
      throw new SSLException("Curve not offered: " + curve);
    }
    return decodePoint(encoded, curveParameters(curve));
  }

  public PublicKey decodeECPublicKey(byte[] encoded, PrivateKey privateKey, SupportedPointFormats formats) throws Exception {
    return decodePoint(encoded, ((ECPrivateKey) privateKey).getParams());
  }

  /** A URL of the client_certificate_url extension (RFC 6066), which is ASCII. */
  public String decodeURL(byte[] encoded) throws Exception {
    return new String(encoded, StandardCharsets.US_ASCII);
  }

  /** PBKDF2 with the given HMAC (or the HMAC of the given digest); size in bytes; a null salt is drawn at random. */
  public SecretKey deriveKey(String hmacAlgorithm, char[] password, byte[] salt, int iterationCount, int size,
      String digestAlgorithm, SecureRandom random) throws Exception {
    String hmac = hmacAlgorithm != null ? hmacAlgorithm : "Hmac" + digestAlgorithm.replace("-", "");
    if (salt == null) {
      salt = new byte[16];
      (random != null ? random : new SecureRandom()).nextBytes(salt);
    }
    byte[] key = SecretKeyFactory.getInstance("PBKDF2With" + hmac)
        .generateSecret(new PBEKeySpec(password, salt, iterationCount, size * 8)).getEncoded();
    return new SecretKeySpec(key, hmac);
  }

  /** The X9.62 uncompressed encoding of an EC public key. */
  public byte[] encodeECPublicKey(PublicKey publicKey, SupportedPointFormats formats) throws Exception {
    ECPublicKey key = (ECPublicKey) publicKey;
    return EC5Util.convertPoint(key.getParams(), key.getW()).getEncoded(false);
  }

  public byte[] encodeURL(String url) throws Exception {
    return url.getBytes(StandardCharsets.US_ASCII);
  }

  /** A new key pair on the curve of the given key. */
  public KeyPair generateECKeyPair(PublicKey publicKey) throws Exception {
    KeyPairGenerator generator = ecKeyPairGenerator();
    generator.initialize(((ECKey) publicKey).getParams());
    return generator.generateKeyPair();
  }

  /** A new key pair on the first of the given curves (all registered ones if null) that is supported. */
  public KeyPair generateECKeyPair(SupportedEllipticCurves curves, SupportedPointFormats formats) throws Exception {
    for (SupportedEllipticCurves.NamedCurve curve : (curves != null ? curves : new SupportedEllipticCurves()).getCurves()) {
      if (isNamedCurveSupported(curve)) {
        KeyPairGenerator generator = ecKeyPairGenerator();
        generator.initialize(new ECGenParameterSpec(curve.getName()));
        return generator.generateKeyPair();
      }
    }
    throw new SSLException("None of the curves is supported");
  }

  /** The TLS master secret (48 bytes) for SSL 3.0 (768) to TLS 1.2 (771), with the given PRF digest for TLS 1.2. */
  public byte[] generateMasterSecret(byte[] preMasterSecret, byte[] clientRandom, byte[] serverRandom, int version,
      String prfDigest) throws Exception {
    int prf = version <= 768 ? PRFAlgorithm.ssl_prf_legacy : version < 771 ? PRFAlgorithm.tls_prf_legacy
        : prfDigest != null && prfDigest.replace("-", "").equalsIgnoreCase("SHA384") ? PRFAlgorithm.tls_prf_sha384
        : PRFAlgorithm.tls_prf_sha256;
    byte[] seed = new byte[clientRandom.length + serverRandom.length];
    System.arraycopy(clientRandom, 0, seed, 0, clientRandom.length);
    System.arraycopy(serverRandom, 0, seed, clientRandom.length, serverRandom.length);
    return new BcTlsCrypto(new SecureRandom()).createSecret(preMasterSecret).deriveUsingPRF(prf, "master secret", seed, 48).extract();
  }

  public byte[] generateMasterSecret(byte[] preMasterSecret, byte[] clientRandom, byte[] serverRandom, int version) throws Exception {
    return generateMasterSecret(preMasterSecret, clientRandom, serverRandom, version, null);
  }

  public AlgorithmParameterGenerator getAlgorithmParameterGenerator(String algorithm) throws Exception {
    return AlgorithmParameterGenerator.getInstance(algorithm);
  }

  /** The registered curve of an EC key, found by its generator and order, or null. */
  public SupportedEllipticCurves.NamedCurve getCurve(PublicKey key) {
    if (!(key instanceof ECKey)) {
      return null;
    }
    ECParameterSpec params = ((ECKey) key).getParams();
    for (SupportedEllipticCurves.NamedCurve curve : SupportedEllipticCurves.getRegisteredCurves()) {
      X9ECParameters x9 = org.bouncycastle.asn1.x9.ECNamedCurveTable.getByName(curve.getName());
      if (x9 != null && x9.getN().equals(params.getOrder())
          && EC5Util.convertPoint(x9.getG()).equals(params.getGenerator())) {
        return curve;
      }
    }
    return null;
  }

  public String getCurveName(PublicKey key) {
    SupportedEllipticCurves.NamedCurve curve = getCurve(key);
    return curve == null ? null : curve.getName();
  }

  public SupportedEllipticCurves.NamedCurve getDefaultCurve(boolean preferSecP256r1overSecP384r1) {
    return SupportedEllipticCurves.getRegisteredCurveByName(preferSecP256r1overSecP384r1 ? "secp256r1" : "secp384r1");
  }

  /** Public keys are encoded uncompressed. */
  public SupportedPointFormats.ECPointFormat getECPointFormat(PublicKey key) {
    return SupportedPointFormats.UNCOMPRESSED;
  }

  /** A key agreement initialised with the private key (and the parameters, if any); len is the secret length the caller expects. */
  public KeyAgreement getKeyAgreement(String algorithm, int len, Key privateKey, AlgorithmParameterSpec params,
      SecureRandom random) throws Exception {
    KeyAgreement agreement = keyAgreement(algorithm);
    if (params == null) {
      agreement.init(privateKey, random);
    } else {
      agreement.init(privateKey, params, random);
    }
    return agreement;
  }

  /** The size in bits: RSA modulus, DSA and DH prime, EC field, secret key; -1 if unknown. */
  public int getKeyLength(Key key) {
    if (key instanceof RSAKey) {
      return ((RSAKey) key).getModulus().bitLength();
    } else if (key instanceof DSAKey) {
      return ((DSAKey) key).getParams().getP().bitLength();
    } else if (key instanceof DHKey) {
      return ((DHKey) key).getParams().getP().bitLength();
    } else if (key instanceof ECKey) {
      return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
    } else if (key instanceof SecretKey && key.getEncoded() != null) {
      return key.getEncoded().length * 8;
    }
    return -1;
  }

  public int getKeyLength(PrivateKey key) {
    return getKeyLength((Key) key);
  }

  public int getKeyLength(PublicKey key) {
    return getKeyLength((Key) key);
  }

  public ServerName getTLSServerName(int type, byte[] encodedName) {
    return new ServerName(type, encodedName);
  }

  public ServerName getTLSServerName(int type, String name) throws Exception {
    return new ServerName(type, IDN.toASCII(name).getBytes(StandardCharsets.US_ASCII));
  }

  /** The DNS names of the certificate's subject alternative names, or else its common names. */
  public ServerName[] getTLSServerName(int type, X509Certificate certificate) {
    List<ServerName> names = new ArrayList<ServerName>();
    try {
      if (certificate.getSubjectAlternativeNames() != null) {
        for (List<?> san : certificate.getSubjectAlternativeNames()) {
          if (((Integer) san.get(0)) == GeneralName.dNSName) {
            names.add(new ServerName(type, ((String) san.get(1)).getBytes(StandardCharsets.US_ASCII)));
          }
        }
      }
    } catch (CertificateException e) {
      // unreadable alternative names: fall back to the common names
    }
    if (names.isEmpty()) {
      for (RDN rdn : X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN)) {
        names.add(new ServerName(type, IETFUtils.valueToString(rdn.getFirst().getValue()).getBytes(StandardCharsets.US_ASCII)));
      }
    }
    return names.toArray(new ServerName[0]);
  }

  public X509Certificate getX509Certificate(InputStream in) throws Exception {
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
  }

  public X509Certificate[] getX509Certificates(byte[] encodedPkiPath) throws Exception {
    return CertificateFactory.getInstance("X.509").generateCertPath(new ByteArrayInputStream(encodedPkiPath), "PkiPath")
        .getCertificates().toArray(new X509Certificate[0]);
  }

  public boolean isBinary(PublicKey key) throws Exception {
    return ((ECKey) key).getParams().getCurve().getField() instanceof ECFieldF2m;
  }

  /** Whether the EC provider can make keys on the curve. */
  public boolean isNamedCurveSupported(SupportedEllipticCurves.NamedCurve curve) {
    return curveSupport.computeIfAbsent(curve, c -> {
      try {
        ecKeyPairGenerator().initialize(new ECGenParameterSpec(c.getName()));
        curveParameters(c);
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  /** Uncompressed and both compressed formats can be decoded. */
  public boolean isPointFormatSupported(SupportedPointFormats.ECPointFormat format) {
    return format.getId() >= 0 && format.getId() <= 2;
  }

  public KeyStore loadKeyStore(String type, char[] storePass, String provider, String path) throws Exception {
    KeyStore keyStore = provider == null ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
    try (InputStream in = new FileInputStream(path)) {
      keyStore.load(in, storePass);
    }
    return keyStore;
  }
}
