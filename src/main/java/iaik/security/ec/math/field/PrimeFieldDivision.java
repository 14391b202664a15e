package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Inversion and division in prime fields.
 * 
 */
final class PrimeFieldDivision implements Inverter<PrimeFieldElement> {

  /**
   * The prime of the field.
   */
  private final BigInteger modulus;

  /**
   * Creates a new division helper for the given field {@code primeField}.
   * 
   * @param primeField The field used to compute modular inverses and quotients.
   * 
   * @see Inverter
   */
  public PrimeFieldDivision(PrimeField primeField) {
    this.modulus = primeField.getP();
  }

  /**
   * Computes the inverse of the given {@link PrimeFieldElement}.
   * 
   * @param element The input element to invert.
   * 
   * @return The inverse of the given <code>element</code>.
   */
  @Override
  public PrimeFieldElement invert(PrimeFieldElement element) {
    // modInverse throws ArithmeticException when the element is zero mod p, since zero has no
    // inverse.
    final BigInteger primeFieldElementInverse =
        element.toBigInteger().modInverse(this.modulus);
    
    // The inverse is written through setValue on the given element, and that call's result is
    // returned.
    return element.setValue(
        new MultiWordInteger(primeFieldElementInverse));
  }

  /**
   * Computes the quotient of the two given {@code PrimeFieldElement}s.
   * 
   * @param a The dividend element.
   * @param b The divisor.
   * 
   * @return The product <code>a * b
   * <sup>-1</sup></code>.
   */
  @Override
  public PrimeFieldElement divide(PrimeFieldElement a, PrimeFieldElement b) {
    // b is passed to invert, which calls setValue on b; a zero b raises ArithmeticException.
    return a.multiply(invert(b));
  }
}
