// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// A TLS extension by its IANA type; the engine (BouncyCastle's org.bouncycastle.tls) reads the extensions a
// context holds when it builds the hello, and names the types (ExtensionType) of those a peer sent.
package iaik.security.ssl;

import org.bouncycastle.tls.ExtensionType;

/**
 * A TLS extension (RFC 6066 and others) with its IANA type. The extensions a peer sent are of this
 * class itself.
 */
public class Extension {

  private final int type;
  boolean critical = true;

  Extension(int type) {
    this.type = type;
  }

  /** The IANA extension type, for example 10 for supported_groups. */
  public int getType() {
    return type;
  }

  /** The IANA name of the type, for example supported_groups. */
  public String getName() {
    return ExtensionType.getName(type);
  }

  @Override
  public String toString() {
    return getName() + " (" + type + ")";
  }
}
