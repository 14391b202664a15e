package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * A field of odd prime characteristic: a prime field or an extension of one. The declarations
 * narrow the results of {@link GenericField} to {@link PrimeCharacteristicFieldElement} and add
 * the operations on small multiples that such fields offer. Operations without
 * <code>OutOfPlace</code> in their name work in place on their first argument and return it.
 */
public interface PrimeCharacteristicField extends GenericField {

  @Override
  public PrimeCharacteristicFieldElement negate(GenericFieldElement a);

  @Override
  public PrimeCharacteristicFieldElement add(GenericFieldElement a, GenericFieldElement b);

  /**
   * Out-of-place forms leave both arguments unchanged and return a new element.
   */
  public PrimeCharacteristicFieldElement addOutOfPlace(PrimeCharacteristicFieldElement a,
      PrimeCharacteristicFieldElement b);

  @Override
  public PrimeCharacteristicFieldElement subtract(GenericFieldElement a, GenericFieldElement b);

  public PrimeCharacteristicFieldElement subtractOutOfPlace(GenericFieldElement a,
      GenericFieldElement b);

  @Override
  public PrimeCharacteristicFieldElement multiply(GenericFieldElement a, GenericFieldElement b);

  @Override
  public PrimeCharacteristicFieldElement multiplyOutOfPlace(GenericFieldElement a,
      GenericFieldElement b);

  @Override
  public PrimeCharacteristicFieldElement multiply(GenericFieldElement a, BigInteger scalar);

  @Override
  public PrimeCharacteristicFieldElement multiplyOutOfPlace(GenericFieldElement a,
      BigInteger scalar);

  /**
   * Small multiples need only additions. In PrimeField, doubling is a doubling plus at most one
   * subtraction of p, and tripling is a + 2a.
   */
  public PrimeCharacteristicFieldElement multiplyBy2(PrimeCharacteristicFieldElement a);

  public PrimeCharacteristicFieldElement multiplyBy2OutOfPlace(PrimeCharacteristicFieldElement a);

  public PrimeCharacteristicFieldElement multiplyBy3(PrimeCharacteristicFieldElement a);

  public PrimeCharacteristicFieldElement multiplyBy3OutOfPlace(PrimeCharacteristicFieldElement a);

  /**
   * Computes a * 2<sup>n</sup>.
   *
   * @param a The element to multiply.
   * @param n The power of two.
   * @return The product.
   */
  public PrimeCharacteristicFieldElement multiplyByPowerOf2(PrimeCharacteristicFieldElement a,
      int n);

  /**
   * In PrimeField this is n reduced doublings, so n of zero or less leaves a unchanged.
   */
  public PrimeCharacteristicFieldElement multiplyByPowerOf2OutOfPlace(
      PrimeCharacteristicFieldElement a, int n);

  @Override
  public PrimeCharacteristicFieldElement divide(GenericFieldElement a, GenericFieldElement b);

  /**
   * Halving is possible because 2 is invertible in odd characteristic. It works in place on a.
   */
  public PrimeCharacteristicFieldElement divideBy2(PrimeCharacteristicFieldElement a);

  @Override
  public PrimeCharacteristicFieldElement invert(GenericFieldElement a);

  @Override
  public PrimeCharacteristicFieldElement square(GenericFieldElement a);

  @Override
  public PrimeCharacteristicFieldElement squareOutOfPlace(GenericFieldElement a);

  @Override
  public PrimeCharacteristicFieldElement exponentiate(GenericFieldElement a, BigInteger b);

  @Override
  public PrimeCharacteristicFieldElement exponentiate(GenericFieldElement a, int b);

  /**
   * Computes a^(2^b) by b squarings. In PrimeField this works in place on a, unlike exponentiate.
   */
  @Override
  public PrimeCharacteristicFieldElement exponentiateByPowerOf2(GenericFieldElement a, int b);

  /**
   * Computes the quadratic character of the given element.
   *
   * @param a The element.
   * @return 0 for zero, 1 for a square and -1 for a non-square.
   */
  public int getQuadraticCharacter(PrimeCharacteristicFieldElement a);

  /**
   * Returns the non-residue this field uses in its constructions.
   *
   * @return A quadratic non-residue of this field.
   */
  public GenericFieldElement getNonResidue();

  @Override
  public PrimeCharacteristicFieldElement getOne();

  @Override
  public PrimeCharacteristicFieldElement getZero();

  @Override
  public PrimeCharacteristicFieldElement newElement(byte[] value);

  @Override
  public PrimeCharacteristicFieldElement toElement(byte[] value);

  /**
   * The result may be zero; use the NonZero form where zero must be excluded.
   */
  public PrimeCharacteristicFieldElement getUniformlyRandomElement();

  public PrimeCharacteristicFieldElement getUniformlyRandomNonZeroElement();
}
