// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// Common base of the TLS extensions an ExtensionList holds; the engine (BouncyCastle's
// org.bouncycastle.tls) reads them when it builds the hello.
package iaik.security.ssl;

/**
 * A TLS extension (RFC 6066 and others) with its IANA type.
 */
public abstract class Extension {

  private final int type;
  boolean critical = true;

  Extension(int type) {
    this.type = type;
  }

  int getType() {
    return type;
  }
}
