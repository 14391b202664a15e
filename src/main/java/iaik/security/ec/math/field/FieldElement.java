package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Element of a prime or binary field. The declarations narrow the return types of
 * {@link GenericFieldElement} to <code>FieldElement</code>, as {@link Field} does for fields.
 */
public interface FieldElement extends GenericFieldElement {

  /**
   * These overrides add no behaviour. They only narrow the result types, so that chained
   * operations on prime and binary field elements need no casts.
   */
  @Override
  public FieldElement negate();

  @Override
  public FieldElement add(GenericFieldElement fieldElement);

  @Override
  public FieldElement addBase(GenericFieldElement fieldElement);

  @Override
  public FieldElement subtract(GenericFieldElement fieldElement);

  @Override
  public FieldElement invert();

  @Override
  public FieldElement multiply(GenericFieldElement element);

  @Override
  public FieldElement multiplyOutOfPlace(GenericFieldElement element);

  @Override
  public FieldElement multiplyByBase(GenericFieldElement element);

  @Override
  public FieldElement multiplyByBaseOutOfPlace(GenericFieldElement element);

  @Override
  public FieldElement multiply(BigInteger fieldElement);

  @Override
  public FieldElement multiplyOutOfPlace(BigInteger fieldElement);

  @Override
  public FieldElement divide(GenericFieldElement element);

  @Override
  public FieldElement square();

  @Override
  public FieldElement squareOutOfPlace();

  @Override
  public FieldElement squareRoot();

  @Override
  public FieldElement exponentiate(BigInteger m);

  @Override
  public FieldElement exponentiate(int m);

  @Override
  public FieldElement exponentiateByPowerOf2(int m);

  /**
   * Narrowed to Field, so the field of such an element offers the prime and binary field
   * operations directly.
   */
  @Override
  public Field getField();

  /**
   * Narrowed so that a copy can be changed by the in-place operations without casting it back
   * first.
   */
  @Override
  public FieldElement clone();

  /**
   * Returns the value of this element as a non-negative integer.
   *
   * @return The element as big integer.
   */
  public BigInteger toBigInteger();

  /**
   * Tests whether the bit at the given index of the integer value is set.
   *
   * @param index The index of the bit.
   * @return {@code true} if the bit is set.
   */
  public boolean testBit(int index);

  /**
   * Returns the bit at the given index of the integer value.
   *
   * @param index The index of the bit.
   * @return 1 if the bit is set, 0 otherwise.
   */
  public int getBit(int index);
}
