// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// One entry of the server_name extension (RFC 6066).
package iaik.security.ssl;

/**
 * A server name of a given type (0 = host_name) and its encoded value.
 */
public class ServerName {

  private final int type;
  private final byte[] name;

  ServerName(int type, byte[] name) {
    this.type = type;
    this.name = name.clone();
  }

  int getType() {
    return type;
  }

  byte[] getEncodedName() {
    return name.clone();
  }
}
