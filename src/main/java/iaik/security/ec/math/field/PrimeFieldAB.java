package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * A prime field whose prime is given as the sum <code>p = a + b</code> of two integers, as
 * {@link PrimeFieldSumABFactory} builds it.
 */
final class PrimeFieldAB extends PrimeField {

  PrimeFieldAB(final BigInteger a, final BigInteger b) {
    // Only the sum p = a + b reaches the field; a and b are not kept.
    super(computePrime(a, b));
  }

  /**
   * Computes the prime <code>a + b</code>.
   *
   * @param a the first summand
   * @param b the second summand
   * @return the prime
   */
  static BigInteger computePrime(final BigInteger a, final BigInteger b) {
    return a.add(b);
  }
}
