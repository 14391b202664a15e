package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * Helper class for encoding a scalar in non adjacent form.
 *
 * @see NafPointMultiplier
 */
final class NafEncoder
{

  /*
   * Field members
   */

  private final BigInteger scalar;

  private final BigInteger scalar3;

  /*
   * - Implementation -
   */

  public NafEncoder(BigInteger s)
  {
    this.scalar = s;
    // The NAF digits of k come from the bits of 3k minus the bits of k, taken bit by bit.
    this.scalar3 = scalar.multiply(Constants.BIG_3);
  }

  public int getNafLength()
  {
    // 3k has one more bit than the NAF needs, so one is subtracted.
    return this.scalar3.bitLength() - 1;
  }

  /**
   * Returns the digit of the scalar in non-adjacent form (NAF) at position <code>bitSelector</code>.
   */
  public int getDigit(int bitSelector)
  {
    // Each digit lies in {-1, 0, 1}. Example: k = 7, 3k = 21 (10101), k (00111): at bit 3 the
    // digit is 0 - 0 = 0, and at bit 1 it is 0 - 1 = -1.
    return (this.scalar3.testBit(bitSelector) ? 1 : 0) - (this.scalar.testBit(bitSelector) ? 1 : 0);
  }
}
