package iaik.security.ec.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.ECPoint;

/**
 * Some utility functions.
 */
public final class Util {

  /**
   * Converts an integer to an octet string of a specified length.
   *
   * @param x
   *          The integer to convert.
   * @param outLen
   *          The length of the octet string of the result.
   * @return An octet string consisting of the bytes of the integer x.
   */
  public static byte[] intToOctetString(BigInteger x, int outLen) {
    // A negative x is converted from its two's-complement bytes, so the result is not its
    // magnitude.
    return intToOctetString(x.toByteArray(), outLen);
  }


  /**
   * Converts the byte array representation of a integer to an octet string of a given length. A leading
   * zero byte is removed. If the array is shorter than outLen, it is padded with zero bytes at the
   * beginning.
   *
   * @param elem
   *          The byte array of the element to convert.
   * @param outLen
   *          The output length.
   * @return The octet string representation of the given integer.
   */
  public static byte[] intToOctetString(final byte[] elem, int outLen) {
    if (elem == null) {
      throw new NullPointerException("elem is null");
    }

    int elemOffset = 0;
    int elemLength = elem.length;
    // An empty array throws ArrayIndexOutOfBoundsException here.
    if (elem[0] == 0) { // cut the leading 0 introduced by positive
                                    // sign from BigInteger.toByteArray
      elemLength--;
      elemOffset++;
    }

    // Input longer than outLen is never truncated, so the result can exceed outLen. For example,
    // 33 significant bytes with outLen 32 gives 33 bytes.
    final int resultLength = (elemLength < outLen) ? outLen : elemLength;
    byte[] result = new byte[resultLength];

    // fill with 0 at the beginning
    int destPos = resultLength - elem.length + elemOffset;
    System.arraycopy(elem, elemOffset, result, destPos, elem.length - elemOffset);

    // A new array is already zero-filled, so this loop only makes the padding explicit.
    for (int i = 0; i < destPos; i++) {
      result[i] = 0;
    }

    return result;
  }


  /**
   * Checks if the given <code>random</code> object is a NIST SP800-90 conformant SecureRandom PRNG and an
   * appropriate security strength.
   *
   * @param random
   *          The {@link SecureRandom} object which should be checked.
   * @param securityStrength
   *          The desired security strength.
   * @throws IllegalArgumentException
   *           if <code>random</code> is not a NIST SP800-90a compliant {@link SecureRandom} object or if its
   *           strength is smaller than the desired security strength.
   * @throws NullPointerException
   *           if <code>random</code> or <code>securityStrength</code> is null.
   */
  public static void checkSecureRandom(SecureRandom random, SecurityStrength securityStrength)
    throws IllegalArgumentException {
    if (random == null || securityStrength == null) {
      throw new NullPointerException("At least one of random, securityStrength is null!");
    }

    // check whether the PRNG is conform with NIST SP 800-90
    if (!random.getAlgorithm().endsWith("SP80090")) {
      throw new IllegalArgumentException("The PRNG is not a NIST SP800-90 PRNG!");
    }

    // check whether the PRNG provides sufficient security strength
    if (!SecurityStrength.providesStrength(random, securityStrength)) {
      throw new IllegalArgumentException("The PRNG does not have"
                                           + " the required security strength of at least " + securityStrength.getBits() + " bits!");
    }
  }


  /**
   * Returns a string describing the given <code>p</code>.
   *
   * @param p
   *          The point for which a string should be generated.
   * @return A string representing <code>p</code>.
   */
  public static String toString(ECPoint p) {
    if (p == null) {
      throw new NullPointerException("p is null!");
    }

    // Infinity has no affine coordinates, so passing it is expected to fail in getAffineX.
    return "(" + p.getAffineX().toString(16) + ", " +p.getAffineY().toString(16) + ")";
  }

  /**
   * Calculates the initial estimate for square root calculations.
   *
   * @param operand
   *      the operand.
   * @return an initial value.
   */
  private static BigInteger initialEstimate(BigInteger operand) {
    int n = operand.bitLength();

    // Making n odd before halving gives 2^((n−1)/2). For example, 100 has 7 bits, so the estimate
    // is 2^3 = 8, near 10.
    if ((n & 0x1) == 0 && n > 0) { // n is even.
      --n;
    }

    return Constants.BIG_0.setBit(n >>> 1); // a power of two close to sqrt(operand)
  }


  /**
   * Returns the square root of the given operand, computed with Newton's method
   * at a scale of 40 digits.
   *
   * @param operand
   *      The operand.
   * @return The sqrt of the given operand as a BigDecimal.
   */
  public static BigDecimal sqrt(BigInteger operand) {
    // Zero gives an estimate of 2^0 = 1 and converges toward 0 without dividing by zero.
    if (operand.signum() < 0) {
      throw new IllegalArgumentException(); // illegal argument, no sqrt
    }

    BigDecimal value = new BigDecimal(operand);
    BigDecimal x1 = new BigDecimal(initialEstimate(operand));
    BigDecimal residual;
    int count = 0;

    do {
      // This is a Newton step, x1 = (v/x1 + x1)/2, at scale 40. It stops after 100 iterations or
      // once x1² equals v exactly, so a non-square usually runs all 100.
      x1 = value.divide(x1, 40, BigDecimal.ROUND_HALF_UP).add(x1).divide(Constants.BIG_DECIMAL_2, 40,
        BigDecimal.ROUND_HALF_UP);
      residual = value.subtract(x1.multiply(x1));
    } while (++count < 100 && residual.abs().signum() > 0);

    return x1;
  }

  private Util() {}
}
