package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * Square root algorithm to compute a square root of an element of a prime field 
 * <code>GF(p)</code> with <code>p = 3 mod 4</code>.
 *
 */
final class SqrtModPrime3Mod4 implements SquareRootAlgorithm {

  /** The exponent <code>(p + 1) / 4</code> used to compute the square root.  */
  private final BigInteger exponent;

  /**
   * Creates the algorithm for the given prime field.
   * 
   * @param field A prime field to determine square roots in.
   **/
  public SqrtModPrime3Mod4(PrimeField field) {
    // p = 3 mod 4 makes p + 1 a multiple of 4, so the shift divides exactly; e.g. p = 7 gives 2.
    this.exponent = field.getP().add(Constants.BIG_1).shiftRight(2);
  }

  /**
   * Computes the square root of <code>element</code> by computing
   * <code>element ^ ((p + 1) / 4)</code>.
   * 
   * @param element The element of which a square root is to be computed.
   * 
   * @return A square root of <code>element</code>
   */
  @Override
  public PrimeFieldElement sqrt(final PrimeFieldElement element) {
    // No residue check: for p = 7, 2^2 = 4 and 4^2 = 2 mod 7, but a non-residue yields a wrong
    // value.
    return element.exponentiate(this.exponent);
  }
}
