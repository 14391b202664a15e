package iaik.security.ec.common;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Provides constants used within the whole ECC Provider implementation.
 */
public final class Constants
{

  /** Certainty parameter to be used for prime number tests (e.g. Miller-Rabin test). */
  public static final int MILLER_RABIN_CERTAINTY = 100;

  /** BigInteger representations of small negative values. */
  public static final BigInteger BIG_M1 = BigInteger.valueOf(-1), BIG_M2 = BigInteger
      .valueOf(-2), BIG_M3 = BigInteger.valueOf(-3);

  /** BigInteger representation of 0. */
  public static final BigInteger BIG_0 = BigInteger.ZERO;

  /** BigInteger representation of 1. */
  public static final BigInteger BIG_1 = BigInteger.ONE;

  /** BigInteger representations of small positive values. */
  public static final BigInteger BIG_2 = BigInteger.valueOf(2),
      BIG_3 = BigInteger.valueOf(3), BIG_4 = BigInteger.valueOf(4),
      BIG_5 = BigInteger.valueOf(5), BIG_6 = BigInteger.valueOf(6),
      BIG_7 = BigInteger.valueOf(7), BIG_8 = BigInteger.valueOf(8),
      BIG_9 = BigInteger.valueOf(9);

  /** BigDecimal representation of 0. */
  static final BigDecimal BIG_DEC_0 = BigDecimal.ZERO;

  /** BigDecimal representation of 1. */
  static final BigDecimal BIG_DEC_1 = BigDecimal.ONE;

  /** BigDecimal representation of 2. */
  static final BigDecimal BIG_DEC_2 = BigDecimal.valueOf(2.0);

  /** The names under which Util reads the start value and 2 of its square root. */
  static final BigDecimal BIG_DECIMAL_START = BIG_DEC_1, BIG_DECIMAL_2 = BIG_DEC_2;

  /**
   * Disabled Constructor for non-instantiability.
   */
  private Constants()
  {
  }
}
