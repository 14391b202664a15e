// Stand-in for outside code (the ASN.1 library's OCTET STRING node); DER coding is handed on to BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;

public class OCTET_STRING extends ASN1Object {

  private final byte[] value;

  public OCTET_STRING(byte[] value) {
    this.value = value.clone();
  }

  public ASN getAsnType() {
    return ASN.OCTET_STRING;
  }

  /** The octets as a byte[]. */
  public Object getValue() {
    return value.clone();
  }

  ASN1Encodable toBC() {
    return new DEROctetString(value);
  }
}
