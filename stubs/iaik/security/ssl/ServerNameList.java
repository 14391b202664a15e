// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The server_name extension (RFC 6066); the engine (BouncyCastle's org.bouncycastle.tls) sends it.
package iaik.security.ssl;

import org.bouncycastle.tls.ExtensionType;

/**
 * The server_name extension. Created empty, it asks the client to send the host name of the
 * connection (the name it was opened with, never a reverse lookup).
 */
public class ServerNameList extends Extension {

  public ServerNameList() {
    super(ExtensionType.server_name);
  }
}
