// Stand-in for outside code (the utility library's conversions); string encoding is handed on to the JDK.
package iaik.utils;

import java.nio.charset.StandardCharsets;

public final class Util {

  private Util() {
  }

  /** The UTF-8 octets of the string. */
  public static byte[] toByteArray(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
