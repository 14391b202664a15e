// Stand-in for outside code (the X.509 library's SubjectPublicKeyInfo base class of public keys); DER coding is
// handed on to the iaik.asn1 stand-ins (BouncyCastle), foreign keys to the JCA KeyFactory of their algorithm.
package iaik.x509;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 * A subclass gives the contents of the BIT STRING ({@link #encode()}) and reads them ({@link #decode(byte[])}).
 */
public abstract class PublicKeyInfo implements PublicKey {

  private static final long serialVersionUID = 1L;

  protected AlgorithmID public_key_algorithm;

  private byte[] encoding;

  protected PublicKeyInfo() {
  }

  public PublicKeyInfo(ASN1Object spki) throws InvalidKeyException {
    decodePublicKeyInfo(spki);
  }

  public PublicKeyInfo(byte[] spki) throws InvalidKeyException {
    try {
      decodePublicKeyInfo(DerCoder.decode(spki));
    } catch (CodingException e) {
      throw new InvalidKeyException("No SubjectPublicKeyInfo: " + e.getMessage());
    }
  }

  public PublicKeyInfo(InputStream is) throws IOException, InvalidKeyException {
    this(readObject(is));
  }

  private static byte[] readObject(InputStream is) throws IOException {
    org.bouncycastle.asn1.ASN1Primitive obj = new ASN1InputStream(is).readObject();
    if (obj == null) {
      throw new java.io.EOFException("No SubjectPublicKeyInfo in the stream");
    }
    return obj.getEncoded();
  }

  private void decodePublicKeyInfo(ASN1Object spki) throws InvalidKeyException {
    try {
      if (!spki.isA(ASN.SEQUENCE) || spki.countComponents() != 2 || !spki.getComponentAt(1).isA(ASN.BIT_STRING)) {
        throw new InvalidKeyException("No SubjectPublicKeyInfo");
      }
      public_key_algorithm = new AlgorithmID(spki.getComponentAt(0));
    } catch (CodingException e) {
      throw new InvalidKeyException("No SubjectPublicKeyInfo: " + e.getMessage());
    }
    decode((byte[]) spki.getComponentAt(1).getValue());
    createPublicKeyInfo();
  }

  /** Reads the contents of the subjectPublicKey BIT STRING; public_key_algorithm is set. */
  protected abstract void decode(byte[] subjectPublicKey) throws InvalidKeyException;

  /** The contents of the subjectPublicKey BIT STRING. */
  protected abstract byte[] encode();

  /** Builds the encoding from public_key_algorithm and {@link #encode()}. */
  protected void createPublicKeyInfo() {
    SEQUENCE spki = new SEQUENCE();
    spki.addComponent(public_key_algorithm.toASN1Object());
    spki.addComponent(new BIT_STRING(encode()));
    encoding = DerCoder.encode(spki);
  }

  public byte[] getEncoded() {
    if (encoding == null) {
      createPublicKeyInfo();
    }
    return encoding.clone();
  }

  public String getFormat() {
    return "X.509";
  }

  /**
   * The public key of the encoding, from the KeyFactory of its algorithm: of the named provider if that is
   * installed, else of the first provider that has one.
   */
  public static PublicKey getPublicKey(byte[] spki, String provider) throws InvalidKeyException {
    try {
      AlgorithmID algorithm = new AlgorithmID(DerCoder.decode(spki).getComponentAt(0));
      String name = algorithm.getName();
      KeyFactory factory = provider != null && java.security.Security.getProvider(provider) != null
          ? KeyFactory.getInstance(name, provider) : KeyFactory.getInstance(name);
      return factory.generatePublic(new X509EncodedKeySpec(spki));
    } catch (Exception e) {
      throw new InvalidKeyException("Cannot read public key: " + e, e);
    }
  }
}
