// Stand-in for outside code (the ASN.1 library's node base class); DER coding is handed on to
// BouncyCastle (org.bouncycastle.asn1).
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

/**
 * A node of an ASN.1 tree.
 */
public abstract class ASN1Object {

  public abstract ASN getAsnType();

  /** The value: BigInteger, byte[], the dotted OID string, the inner object of a tag, ... */
  public abstract Object getValue();

  public boolean isA(ASN type) {
    return getAsnType().equals(type);
  }

  public int countComponents() {
    return 0;
  }

  public ASN1Object getComponentAt(int index) {
    throw new IndexOutOfBoundsException(getAsnType() + " has no components");
  }

  /** This node as a BouncyCastle object. */
  abstract ASN1Encodable toBC();

  /** Builds the node tree of a BouncyCastle object. */
  static ASN1Object fromBC(ASN1Primitive p) {
    if (p instanceof ASN1Sequence) {
      SEQUENCE seq = new SEQUENCE();
      for (ASN1Encodable e : (ASN1Sequence) p) {
        seq.addComponent(fromBC(e.toASN1Primitive()));
      }
      return seq;
    }
    if (p instanceof ASN1Integer) {
      return new INTEGER(((ASN1Integer) p).getValue());
    }
    if (p instanceof ASN1OctetString) {
      return new OCTET_STRING(((ASN1OctetString) p).getOctets());
    }
    if (p instanceof ASN1BitString) {
      return new BIT_STRING(((ASN1BitString) p).getBytes());
    }
    if (p instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) p).getId());
    }
    if (p instanceof ASN1TaggedObject && ((ASN1TaggedObject) p).getTagClass() == BERTags.CONTEXT_SPECIFIC) {
      return new CON_SPEC((ASN1TaggedObject) p);
    }
    return new Other(p);
  }

  /** Any other node (NULL, strings, sets, ...): kept as it was decoded. */
  private static final class Other extends ASN1Object {
    private final ASN1Primitive primitive;
    private final ASN type;

    Other(ASN1Primitive primitive) {
      this.primitive = primitive;
      ASN t;
      try {
        byte[] enc = primitive.getEncoded();
        t = primitive instanceof ASN1Null ? ASN.NULL : new ASN(enc[0] & 0x1f, (enc[0] & 0xc0) >> 6, "0x" + Integer.toHexString(enc[0] & 0xff));
      } catch (IOException e) {
        t = new ASN(-1, -1, "unknown");
      }
      this.type = t;
    }

    public ASN getAsnType() {
      return type;
    }

    public Object getValue() {
      return primitive instanceof ASN1Null ? null : primitive.toString();
    }

    ASN1Encodable toBC() {
      return primitive;
    }
  }

}
