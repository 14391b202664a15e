// Stand-in for outside code (the ASN.1 library's INTEGER node); DER coding is handed on to BouncyCastle.
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

public class INTEGER extends ASN1Object {

  private final BigInteger value;

  public INTEGER(BigInteger value) {
    this.value = value;
  }

  public INTEGER(int value) {
    this(BigInteger.valueOf(value));
  }

  public ASN getAsnType() {
    return ASN.INTEGER;
  }

  /** The value as a BigInteger. */
  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return new ASN1Integer(value);
  }
}
