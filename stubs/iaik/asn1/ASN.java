// Stand-in for outside code (the ASN.1 library's type descriptor); the encoding itself is handed on to
// BouncyCastle (org.bouncycastle.asn1) by DerCoder.
package iaik.asn1;

/**
 * The type (tag class and tag number) of an ASN.1 node.
 */
public final class ASN {

  static final int UNIVERSAL = 0;
  static final int CONTEXT_SPECIFIC = 2;

  public static final ASN INTEGER = new ASN(2, "INTEGER");
  public static final ASN BIT_STRING = new ASN(3, "BIT STRING");
  public static final ASN OCTET_STRING = new ASN(4, "OCTET STRING");
  public static final ASN NULL = new ASN(5, "NULL");
  public static final ASN ObjectID = new ASN(6, "OBJECT IDENTIFIER");
  public static final ASN SEQUENCE = new ASN(16, "SEQUENCE");

  private final int tag;
  private final int tagClass;
  private final String name;

  ASN(int tag, int tagClass, String name) {
    this.tag = tag;
    this.tagClass = tagClass;
    this.name = name;
  }

  private ASN(int tag, String name) {
    this(tag, UNIVERSAL, name);
  }

  public int getTag() {
    return tag;
  }

  public boolean equals(Object obj) {
    return obj instanceof ASN && ((ASN) obj).tag == tag && ((ASN) obj).tagClass == tagClass;
  }

  public int hashCode() {
    return tag * 4 + tagClass;
  }

  public String toString() {
    return name;
  }
}
