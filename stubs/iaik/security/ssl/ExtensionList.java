// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The extensions a context asks its handshakes to send; the engine (BouncyCastle's org.bouncycastle.tls)
// turns them into hello extensions.
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of TLS extensions, at most one of each type. A critical extension that the peer does not
 * answer fails the handshake.
 */
public class ExtensionList {

  private final List<Extension> extensions = new ArrayList<Extension>();

  public synchronized void addExtension(Extension extension) {
    extensions.removeIf(e -> e.getType() == extension.getType());
    extensions.add(extension);
  }

  public synchronized void setAllCritical(boolean critical) {
    for (Extension e : extensions) {
      e.critical = critical;
    }
  }

  synchronized <T extends Extension> T get(Class<T> type) {
    for (Extension e : extensions) {
      if (type.isInstance(e)) {
        return type.cast(e);
      }
    }
    return null;
  }

  synchronized List<Extension> list() {
    return new ArrayList<Extension>(extensions);
  }
}
