// Stand-in for outside code (the PKCS#8 library's PrivateKeyInfo base class of private keys); DER coding is
// handed on to the iaik.asn1 stand-ins (BouncyCastle), foreign keys to the JCA KeyFactory of their algorithm.
package iaik.pkcs.pkcs8;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/**
 * PrivateKeyInfo ::= SEQUENCE { version INTEGER (0), privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] IMPLICIT Attributes OPTIONAL }.
 * A subclass gives the contents of privateKey ({@link #encode()}) and reads them ({@link #decode(byte[])}).
 */
public abstract class PrivateKeyInfo implements PrivateKey {

  private static final long serialVersionUID = 1L;

  protected AlgorithmID private_key_algorithm;

  private byte[] encoding;

  protected PrivateKeyInfo() {
  }

  public PrivateKeyInfo(byte[] pkcs8) throws InvalidKeyException {
    try {
      ASN1Object info = DerCoder.decode(pkcs8);
      if (!info.isA(ASN.SEQUENCE) || info.countComponents() < 3 || !info.getComponentAt(0).isA(ASN.INTEGER)
          || !BigInteger.ZERO.equals(info.getComponentAt(0).getValue())
          || !info.getComponentAt(2).isA(ASN.OCTET_STRING)) {
        throw new InvalidKeyException("No PKCS#8 PrivateKeyInfo");
      }
      private_key_algorithm = new AlgorithmID(info.getComponentAt(1));
      decode((byte[]) info.getComponentAt(2).getValue());
    } catch (CodingException e) {
      throw new InvalidKeyException("No PKCS#8 PrivateKeyInfo: " + e.getMessage());
    }
    createPrivateKeyInfo();
  }

  /** Reads the contents of the privateKey OCTET STRING; private_key_algorithm is set. */
  protected abstract void decode(byte[] privateKey) throws InvalidKeyException;

  /** The contents of the privateKey OCTET STRING. */
  protected abstract byte[] encode();

  /** Builds the encoding from private_key_algorithm and {@link #encode()}. */
  protected void createPrivateKeyInfo() {
    SEQUENCE info = new SEQUENCE();
    info.addComponent(new INTEGER(0));
    info.addComponent(private_key_algorithm.toASN1Object());
    info.addComponent(new OCTET_STRING(encode()));
    encoding = DerCoder.encode(info);
  }

  public byte[] getEncoded() {
    if (encoding == null) {
      createPrivateKeyInfo();
    }
    return encoding.clone();
  }

  public String getFormat() {
    return "PKCS#8";
  }

  /**
   * The private key of the encoding, from the KeyFactory of its algorithm: of the named provider if that is
   * installed, else of the first provider that has one.
   */
  public static PrivateKey getPrivateKey(byte[] pkcs8, String provider) throws InvalidKeyException {
    try {
      AlgorithmID algorithm = new AlgorithmID(DerCoder.decode(pkcs8).getComponentAt(1));
      String name = algorithm.getName();
      KeyFactory factory = provider != null && java.security.Security.getProvider(provider) != null
          ? KeyFactory.getInstance(name, provider) : KeyFactory.getInstance(name);
      return factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    } catch (Exception e) {
      throw new InvalidKeyException("Cannot read private key: " + e, e);
    }
  }
}
