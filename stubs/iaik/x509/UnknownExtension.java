// Stand-in for outside code (the X.509 library's extension of a type it does not interpret); it only keeps what
// the certificate holds.
package iaik.x509;

import iaik.asn1.ObjectID;

class UnknownExtension extends V3Extension {

  private final ObjectID oid;
  private final boolean critical;
  private final byte[] value;

  UnknownExtension(ObjectID oid, boolean critical, byte[] value) {
    this.oid = oid;
    this.critical = critical;
    this.value = value;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  protected boolean isCritical() {
    return critical;
  }

  protected byte[] encodeValue() {
    return value.clone();
  }
}
