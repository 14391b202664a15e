// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The ec_point_formats extension (RFC 4492); ids from BouncyCastle's org.bouncycastle.tls.ECPointFormat.
package iaik.security.ssl;

import org.bouncycastle.tls.ExtensionType;

/**
 * The EC point formats a peer accepts. Created empty it holds the uncompressed format, the only one
 * that the TLS engine sends.
 */
public class SupportedPointFormats extends Extension {

  static final ECPointFormat UNCOMPRESSED = new ECPointFormat(org.bouncycastle.tls.ECPointFormat.uncompressed);

  private final ECPointFormat[] formats;

  public SupportedPointFormats() {
    super(ExtensionType.ec_point_formats);
    formats = new ECPointFormat[] { UNCOMPRESSED };
  }

  boolean contains(ECPointFormat format) {
    for (ECPointFormat f : formats) {
      if (f.equals(format)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An EC point format with its TLS id.
   */
  public static class ECPointFormat {

    private final short id;

    ECPointFormat(short id) {
      this.id = id;
    }

    short getId() {
      return id;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ECPointFormat && ((ECPointFormat) o).id == id;
    }

    @Override
    public int hashCode() {
      return id;
    }
  }
}
