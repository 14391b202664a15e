// Stand-in for outside code (the utility library's array comparisons); the comparison is handed on to
// java.util.Arrays.
package iaik.utils;

import java.util.Arrays;

public final class CryptoUtils {

  private CryptoUtils() {
  }

  public static boolean equalsBlock(long[] a, long[] b) {
    return Arrays.equals(a, b);
  }

  /** Whether a[aOff..aOff+len) equals b[bOff..bOff+len). */
  public static boolean equalsBlock(long[] a, int aOff, long[] b, int bOff, int len) {
    return Arrays.equals(a, aOff, aOff + len, b, bOff, bOff + len);
  }
}
