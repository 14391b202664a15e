package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * Algorithm for computing the square root in a prime field <code>GF(p)</code>
 * where <code>p</code> is congruent to 5 modulo 8.
 *
 */
final class SqrtModPrime5Mod8 implements SquareRootAlgorithm {

  /** The exponent <code>(p + 3) / 8</code>. */
  private final BigInteger eighthExponent;

  /** The exponent <code>(p - 1) / 4</code>. */
  private final BigInteger quarterExponent;

  /** The constant <code>2 ^ (2 * ((p + 3) / 8) - 1)</code>. */
  private final PrimeFieldElement twoPowerRoot;

  /**
   * Creates the algorithm for computing the square root in a prime field
   * <code>GF(p)</code>, where <code>p</code> is congruent to 5 modulo 8.
   * 
   * @param field A prime field to determine square roots in.
   */
  public SqrtModPrime5Mod8(PrimeField field) {
    // p = 5 mod 8 makes p + 3 divisible by 8 and p - 1 by 4; e.g. p = 13 gives 2 and 3.
    this.eighthExponent = field.getP().add(Constants.BIG_3).shiftRight(3);
    this.quarterExponent = field.getP().subtract(Constants.BIG_1).shiftRight(2);

    // 2 * ((p + 3) / 8) - 1 equals (p - 1) / 4; for p = 13 this is 2^3 = 8, and 8^2 = 64 = -1 mod
    // 13.
    this.twoPowerRoot = field.newElement(Constants.BIG_2, false)
        .exponentiate(this.eighthExponent.multiply(Constants.BIG_2).subtract(
            Constants.BIG_1));
  }

  /**
   * Computes the square root of <code>n</code> by computing
   * <code>n ^ ((p + 3) / 8)</code>, multiplied by {@link #twoPowerRoot} if
   * <code>n ^ ((p - 1) / 4)</code> is not one.
   * 
   * @param n The element of which a square root is to be computed.
   * 
   * @return A square root of <code>n</code>
   */
  @Override
  public PrimeFieldElement sqrt(final PrimeFieldElement n) {
    // The copy keeps n's value available for the second exponentiation.
    final PrimeFieldElement nem4 =
        n.clone().exponentiate(this.quarterExponent);
    PrimeFieldElement nem8 = n.exponentiate(this.eighthExponent);
    // For a residue n, n^((p - 1) / 4) is 1 or -1. For p = 13, n = 4 it is -1, so n^2 = 3 times 8
    // gives 11, and 11^2 = 4.
    if (!nem4.isOne()) {
      nem8 = nem8.multiply(this.twoPowerRoot);
    }
    return nem8;
  }
}
