// Stand-in for outside code (the RSA library's public key); the SubjectPublicKeyInfo encoding is handed on to
// BouncyCastle.
package iaik.security.rsa;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import iaik.utils.InternalErrorException;

public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

  private static final long serialVersionUID = 1L;

  private final BigInteger modulus;
  private final BigInteger publicExponent;

  public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public String getFormat() {
    return "X.509";
  }

  public byte[] getEncoded() {
    try {
      return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
          new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded();
    } catch (IOException e) {
      throw new InternalErrorException(e);
    }
  }
}
