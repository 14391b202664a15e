package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Provides the exponentiation used by the binary and extension fields: left-to-right square and
 * multiply on a copy of the base, so the base stays unchanged.
 */
final class ExponentiatorFactory {

  /**
   * The operation holds no state, so one shared instance serves all callers.
   */
  private static final ExponentiationOperation squareAndMultiply = new ExponentiationOperation() {

    @Override
    public GenericFieldElement exponentiate(final GenericFieldElement base,
        final BigInteger exponent) {
      // x^0 is one for every base, zero included.
      if (exponent.signum() == 0) {
        return base.getField().getOne();
      }
      // A negative exponent inverts a copy of the base, so the base is kept. A zero base has no
      // inverse.
      final GenericFieldElement b = exponent.signum() < 0 ? base.clone().invert() : base;
      final BigInteger e = exponent.abs();
      // The top bit of e is always 1 and is covered by this copy, so the loop starts at bitLength
      // - 2. Example e = 5 = 101b: b, then b^2, then b^4 * b = b^5.
      GenericFieldElement result = b.clone();
      for (int i = e.bitLength() - 2; i >= 0; i--) {
        // square() rather than multiply(result), which may fail when both operands are one object
        result = result.square();
        if (e.testBit(i)) {
          result = result.multiply(b);
        }
      }
      return result;
    }

    @Override
    public GenericFieldElement exponentiate(final GenericFieldElement base, final int exponent) {
      // Widened to BigInteger so both forms share one code path, negative exponents included.
      return exponentiate(base, BigInteger.valueOf(exponent));
    }
  };

  static ExponentiationOperation getInstance() {
    return squareAndMultiply;
  }

  private ExponentiatorFactory() {
  }
}
