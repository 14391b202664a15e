// Stand-in for outside code (the ASN.1 library's OBJECT IDENTIFIER node and name registry); DER coding and the
// curve and attribute names are handed on to BouncyCastle.
package iaik.asn1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;

public class ObjectID extends ASN1Object {

  private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

  public static final ObjectID commonName = new ObjectID("2.5.4.3", "commonName");
  public static final ObjectID locality = new ObjectID("2.5.4.7", "locality");
  public static final ObjectID organization = new ObjectID("2.5.4.10", "organization");
  public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "organizationalUnit");

  private final String id;

  /** @throws IllegalArgumentException if the string is no dotted object identifier */
  public ObjectID(String id) {
    this.id = new ASN1ObjectIdentifier(id).getId();
  }

  private ObjectID(String id, String name) {
    this(id);
    NAMES.put(id, name);
  }

  public static ObjectID getObjectID(String id) {
    return new ObjectID(id);
  }

  /** The name registered for the dotted OID (named curves and attribute types included), or null. */
  public static String getRegisteredName(String id) {
    String name = NAMES.get(id);
    if (name == null) {
      ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(id);
      name = ECNamedCurveTable.getName(oid);
      if (name == null) {
        name = BCStyle.INSTANCE.oidToDisplayName(oid);
      }
    }
    return name;
  }

  public String getID() {
    return id;
  }

  public ASN getAsnType() {
    return ASN.ObjectID;
  }

  /** The dotted OID string. */
  public Object getValue() {
    return id;
  }

  ASN1Encodable toBC() {
    return new ASN1ObjectIdentifier(id);
  }

  public boolean equals(Object obj) {
    return obj instanceof ObjectID && ((ObjectID) obj).id.equals(id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    String name = NAMES.get(id);
    return name == null ? id : name + " (" + id + ")";
  }
}
