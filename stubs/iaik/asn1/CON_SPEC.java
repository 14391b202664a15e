// Stand-in for outside code (the ASN.1 library's context-specific tagged node); DER coding and the
// re-reading of implicitly tagged contents are handed on to BouncyCastle.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

public class CON_SPEC extends ASN1Object {

  private final int tag;
  private ASN1Object value;
  private boolean explicit = true;

  /** An explicitly tagged [tag] value. */
  public CON_SPEC(int tag, ASN1Object value) {
    this.tag = tag;
    this.value = value;
  }

  /** A decoded tag: the contents are read as one explicitly tagged value if they are one. */
  CON_SPEC(ASN1TaggedObject tagged) {
    this.tag = tagged.getTagNo();
    try {
      this.value = fromBC(tagged.getExplicitBaseObject().toASN1Primitive());
    } catch (RuntimeException e) {
      // not one complete value: readable only through forceImplicitlyTagged
      this.value = null;
      this.explicit = false;
      this.raw = tagged;
    }
  }

  private ASN1TaggedObject raw;

  /** Reads the contents of this tag again as the contents of a value of the given universal type. */
  public void forceImplicitlyTagged(ASN type) throws CodingException {
    try {
      ASN1TaggedObject tagged = raw != null ? raw
          : ASN1TaggedObject.getInstance(toBC().toASN1Primitive().getEncoded(ASN1Encoding.DER));
      value = fromBC(tagged.getBaseUniversal(false, type.getTag()));
      explicit = false;
      raw = null;
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Cannot read [" + tag + "] as implicitly tagged " + type + ": " + e.getMessage());
    }
  }

  public ASN getAsnType() {
    return new ASN(tag, ASN.CONTEXT_SPECIFIC, "[" + tag + "]");
  }

  /** The tagged inner object. */
  public Object getValue() {
    return value;
  }

  ASN1Encodable toBC() {
    return raw != null ? raw : new DERTaggedObject(explicit, tag, value.toBC());
  }
}
