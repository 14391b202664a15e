package iaik.security.ec.math.field;

/**
 * Masks of the lowest bits: entry <code>i</code> has the <code>i</code> lowest bits set, i.e.
 * holds <code>2<sup>i</sup> - 1</code>.
 */
final class BitMasks {

  /** Low-bit masks as int, for i = 0..32. */
  static final int[] INT_LOW_BITS = new int[33];

  /** Low-bit masks as long, for i = 0..64. */
  static final long[] LONG_LOW_BITS = new long[65];

  static {
    // Each mask is the previous one shifted left with a new low bit, e.g. 0, 1, 3, 7. Entry 0
    // keeps its default 0, and entry 64 ends with all bits set.
    for (int i = 1; i < LONG_LOW_BITS.length; i++) {
      LONG_LOW_BITS[i] = (LONG_LOW_BITS[i - 1] << 1) | 1;
    }
    // The int masks are the low halves of the long masks, so INT_LOW_BITS[32] has all 32 bits set.
    for (int i = 0; i < INT_LOW_BITS.length; i++) {
      INT_LOW_BITS[i] = (int) LONG_LOW_BITS[i];
    }
  }

  private BitMasks() {
  }
}
