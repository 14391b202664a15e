// Stand-in for outside code (the X.509 library's certificate: built with setters and signed, or read from DER).
// The TBSCertificate and its signature are made by BouncyCastle (bcpkix X509v3CertificateBuilder, signing through
// the JCA Signature of the key); every read of the finished certificate is handed on to the JDK's parsed
// certificate.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

public class X509Certificate extends java.security.cert.X509Certificate {

  private static final long serialVersionUID = 1L;

  private BigInteger serialNumber;
  private X500Name subject;
  private X500Name issuer;
  private PublicKey publicKey;
  private Date notBefore;
  private Date notAfter;
  private final List<V3Extension> extensions = new ArrayList<>();

  /** The signed (or read) certificate that answers all reads. */
  private java.security.cert.X509Certificate cert;

  /** An empty certificate to be filled with the setters and signed. */
  public X509Certificate() {
  }

  /** The certificate of the DER encoding. */
  public X509Certificate(byte[] encoded) throws CertificateException {
    cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(encoded));
  }

  private static X500Name toX500Name(Principal name) {
    if (name instanceof Name) {
      return X500Name.getInstance(((Name) name).getEncoded());
    }
    X500Principal p = name instanceof X500Principal ? (X500Principal) name : new X500Principal(name.getName());
    return X500Name.getInstance(p.getEncoded());
  }

  public void setSerialNumber(BigInteger serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setSubjectDN(Principal subject) {
    this.subject = toX500Name(subject);
  }

  public void setIssuerDN(Principal issuer) {
    this.issuer = toX500Name(issuer);
  }

  public void setPublicKey(PublicKey publicKey) {
    this.publicKey = publicKey;
  }

  public void setValidNotBefore(Date notBefore) {
    this.notBefore = notBefore;
  }

  public void setValidNotAfter(Date notAfter) {
    this.notAfter = notAfter;
  }

  public void addExtension(V3Extension extension) {
    extensions.add(extension);
  }

  /** Signs the certificate as set with the algorithm (through its JCA Signature) and the issuer's key. */
  public void sign(AlgorithmID algorithm, PrivateKey issuerKey)
      throws CertificateException, InvalidKeyException, NoSuchAlgorithmException {
    try {
      X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, serialNumber, notBefore, notAfter,
          subject, SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
      for (V3Extension e : extensions) {
        builder.addExtension(new ASN1ObjectIdentifier(e.getObjectID().getID()), e.isCritical(), e.encodeValue());
      }
      byte[] encoded = builder.build(new JcaContentSignerBuilder(algorithm.getName()).build(issuerKey)).getEncoded();
      cert = new X509Certificate(encoded).cert;
    } catch (OperatorCreationException e) {
      throw new InvalidKeyException("Cannot sign with " + algorithm.getName() + ": " + e.getMessage(), e);
    } catch (IOException e) {
      throw new CertificateEncodingException(e.getMessage(), e);
    }
  }

  /** The extensions (V3Extension), in certificate order. */
  public Enumeration<V3Extension> listExtensions() throws CertificateEncodingException {
    if (cert == null) {
      return Collections.enumeration(extensions);
    }
    List<V3Extension> list = new ArrayList<>();
    Extensions exts = Certificate.getInstance(cert.getEncoded()).getTBSCertificate().getExtensions();
    if (exts != null) {
      for (ASN1ObjectIdentifier oid : exts.getExtensionOIDs()) {
        Extension e = exts.getExtension(oid);
        // Once the certificate is signed or read, every extension comes back here as an
        // UnknownExtension that holds only its OID, critical flag and DER value. In IAIK,
        // extensions of registered types, such as BasicConstraints and KeyUsage, come back as
        // objects of those classes.
        list.add(new UnknownExtension(new ObjectID(oid.getId()), e.isCritical(), e.getExtnValue().getOctets()));
      }
    }
    return Collections.enumeration(list);
  }

  private java.security.cert.X509Certificate cert() {
    if (cert == null) {
      throw new IllegalStateException("Certificate not signed yet");
    }
    return cert;
  }

  /** An RSA key comes as iaik.security.rsa.RSAPublicKey. */
  public PublicKey getPublicKey() {
    PublicKey key = cert == null ? publicKey : cert.getPublicKey();
    if (key instanceof RSAPublicKey && !(key instanceof iaik.security.rsa.RSAPublicKey)) {
      RSAPublicKey rsa = (RSAPublicKey) key;
      key = new iaik.security.rsa.RSAPublicKey(rsa.getModulus(), rsa.getPublicExponent());
    }
    return key;
  }

  /** The subject as a Name. */
  public Principal getSubjectDN() {
    return toName(cert().getSubjectX500Principal());
  }

  /** The issuer as a Name. */
  public Principal getIssuerDN() {
    return toName(cert().getIssuerX500Principal());
  }

  private static Name toName(X500Principal p) {
    try {
      return new Name(p.getEncoded());
    } catch (CodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return cert().getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    cert().verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert().verify(key, sigProvider);
  }

  public String toString() {
    return cert == null ? "unsigned certificate for " + subject : cert.toString();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert().hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return cert().getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return cert().getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert().getExtensionValue(oid);
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert().checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert().checkValidity(date);
  }

  public int getVersion() {
    return cert().getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert().getSerialNumber();
  }

  public X500Principal getSubjectX500Principal() {
    return cert().getSubjectX500Principal();
  }

  public X500Principal getIssuerX500Principal() {
    return cert().getIssuerX500Principal();
  }

  public Date getNotBefore() {
    return cert().getNotBefore();
  }

  public Date getNotAfter() {
    return cert().getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert().getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert().getSignature();
  }

  public String getSigAlgName() {
    return cert().getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert().getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert().getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert().getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert().getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert().getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert().getBasicConstraints();
  }
}
