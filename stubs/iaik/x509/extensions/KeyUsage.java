// Stand-in for outside code (the X.509 library's KeyUsage extension, RFC 5280 4.2.1.3); the value is encoded by
// BouncyCastle.
package iaik.x509.extensions;

import java.io.IOException;

import iaik.asn1.ObjectID;
import iaik.utils.InternalErrorException;
import iaik.x509.V3Extension;

public class KeyUsage extends V3Extension {

  private static final ObjectID OID = new ObjectID("2.5.29.15");

  private final int usage;

  /**
   * @param usage bit i (value 1 << i) is KeyUsage bit i of RFC 5280: 0 digitalSignature, 1 nonRepudiation,
   *        2 keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6 cRLSign, 7 encipherOnly,
   *        8 decipherOnly
   */
  public KeyUsage(int usage) {
    this.usage = usage;
  }

  public ObjectID getObjectID() {
    return OID;
  }

  protected boolean isCritical() {
    return true;
  }

  protected byte[] encodeValue() {
    // BouncyCastle numbers the bits as they stand in the DER octets: bit i is 0x80 >> i, bit 8 is 0x8000.
    int bits = 0;
    for (int i = 0; i <= 8; i++) {
      if ((usage & (1 << i)) != 0) {
        bits |= i < 8 ? 0x80 >> i : 0x8000;
      }
    }
    try {
      return new org.bouncycastle.asn1.x509.KeyUsage(bits).getEncoded();
    } catch (IOException e) {
      throw new InternalErrorException(e);
    }
  }
}
