// Stand-in for outside code (the X.509 library's BasicConstraints extension, RFC 5280 4.2.1.9); the value is
// encoded by BouncyCastle.
package iaik.x509.extensions;

import java.io.IOException;

import iaik.asn1.ObjectID;
import iaik.utils.InternalErrorException;
import iaik.x509.V3Extension;

public class BasicConstraints extends V3Extension {

  private static final ObjectID OID = new ObjectID("2.5.29.19");

  private final boolean ca;

  public BasicConstraints(boolean ca) {
    this.ca = ca;
  }

  public ObjectID getObjectID() {
    return OID;
  }

  protected boolean isCritical() {
    return true;
  }

  protected byte[] encodeValue() {
    try {
      return new org.bouncycastle.asn1.x509.BasicConstraints(ca).getEncoded();
    } catch (IOException e) {
      throw new InternalErrorException(e);
    }
  }
}
