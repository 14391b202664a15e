// Stand-in for outside code (the ASN.1 library's BIT STRING node, whole octets only); DER coding is handed on
// to BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;

public class BIT_STRING extends ASN1Object {

  private final byte[] value;

  /** A bit string of the given octets, no unused bits. */
  public BIT_STRING(byte[] value) {
    this.value = value.clone();
  }

  public ASN getAsnType() {
    return ASN.BIT_STRING;
  }

  /** The octets as a byte[]. */
  public Object getValue() {
    return value.clone();
  }

  ASN1Encodable toBC() {
    return new DERBitString(value);
  }
}
