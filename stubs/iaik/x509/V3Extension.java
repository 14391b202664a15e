// Stand-in for outside code (the X.509 library's base class of certificate extensions); the DER form of the
// values is handed on to BouncyCastle by the subclasses.
package iaik.x509;

import iaik.asn1.ObjectID;

public abstract class V3Extension {

  public abstract ObjectID getObjectID();

  /** Whether the extension is marked critical in a certificate. */
  protected abstract boolean isCritical();

  /** The DER encoding of the extension value (the contents of extnValue). */
  protected abstract byte[] encodeValue();
}
