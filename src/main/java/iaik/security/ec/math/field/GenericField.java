package iaik.security.ec.math.field;

import java.math.BigInteger;
import java.security.spec.ECField;

/**
 * Interface to be implemented by all field implementations. This interface 
 * extends Java's {@link java.security.spec.ECField ECField interface}.
 * 
 * 
 */
public interface GenericField extends ECField {

  /**
   * Negates the given element, i.e. return -a.
   *
   * @param a The element to negate.
   * @return The negated element of <code>a</code>
   */
  public GenericFieldElement negate(GenericFieldElement a);

  /**
   * Computes the addition of the given elements.
   *
   * @param a The first input element of the add op.
   * @param b The second input element of the add op.
   * @return The addition of <code>a</code> and <code>b</code>
   */
  public GenericFieldElement add(GenericFieldElement a, GenericFieldElement b);

  /**
   * Computes the subtraction of the given elements.
   *
   * @param a The first input element of the subtraction op.
   * @param b The second input element of the subtraction op.
   * @return The subtraction of <code>a</code> and <code>b</code>
   */
  public GenericFieldElement subtract(GenericFieldElement a, 
      GenericFieldElement b);

  /**
   * Computes the multiplication of the given elements.
   *
   * @param a The first input element of the multiplication op.
   * @param b The second input element of the multiplication op.
   * @return The product of <code>a</code> and <code>b</code>
   */
  public GenericFieldElement multiply(GenericFieldElement a,
      GenericFieldElement b);

  /**
   * Computes the multiplication of the given elements and returns the result
   * in a new object.
   *
   * @param a The first input element of the multiplication op.
   * @param b The second input element of the multiplication op.
   * @return The product of <code>a</code> and <code>b</code>
   */
  public GenericFieldElement multiplyOutOfPlace(GenericFieldElement a,
      GenericFieldElement b);

  /**
   * Multiplies the given element with a BigInteger.
   *
   * @param a The first input element of the operation.
   * @param scalar The scalar to multiply the input element with.
   * @return The product of <code>a</code> and <code>scalar</code>
   */
  public GenericFieldElement multiply(GenericFieldElement a, BigInteger scalar);

  /**
   * Multiplies the given element with a BigInteger and returns the result in
   * a new object.
   *
   * @param a The first input element of the operation.
   * @param scalar The scalar to multiply the input element with.
   * @return The product of <code>a</code> and <code>scalar</code>
   */
  public GenericFieldElement multiplyOutOfPlace(GenericFieldElement a, BigInteger scalar);
  
  /**
   * Computes the division of the given elements.
   *
   * @param a The first input element of the division op.
   * @param b The second input element of the division op.
   * @return The quotient of <code>a</code> and <code>b</code>
   */
  public GenericFieldElement divide(GenericFieldElement a, GenericFieldElement b);

  /**
   * Computes the inverse of the given element.
   *
   * @param a The Field-Element to compute the inverse of.
   * @return The inverse element of the given <code>a</code>
   */
  public GenericFieldElement invert(GenericFieldElement a);

  /**
   * Computes the inverse of all given elements.
   * 
   * @param elements The elements to invert.
   * @return The inverse of each element
   */
  public GenericFieldElement[] invertElements(GenericFieldElement[] elements);

  /**
   * Computes the square of the given element, i.e. a² = a * a.
   *
   * @param a The element to square.
   * @return The square of the given element.
   */
  public GenericFieldElement square(GenericFieldElement a);

  /**
   * Computes the square of the given element and returns the result in a new
   * object.
   *
   * @param a The element to square.
   * @return The square of the given element.
   */
  public GenericFieldElement squareOutOfPlace(GenericFieldElement a);
  
  /**
   * Computes a<sup>b</sup> with a BigInteger exponent.
   *
   * @param a The Field-Element to exponentiate.
   * @param b The BigInteger to exponentiate the given Field-Element by.
   * @return The result of a<sup>b</sup>.
   */
  public GenericFieldElement exponentiate(GenericFieldElement a, BigInteger b);

  /**
   * Computes a<sup>b</sup> with an int exponent.
   *
   * @param a The Field-Element to exponentiate.
   * @param b The int to exponentiate the given Field-Element by.
   * @return The result of a<sup>b</sup>.
   */
  public GenericFieldElement exponentiate(GenericFieldElement a, int b);

  /**
   * Computes a<sup>(2<sup>b</sup>)</sup>.
   *
   * @param a The Field-Element to exponentiate.
   * @param b The power of two of the exponent.
   * @return The result of a<sup>(2<sup>b</sup>)</sup>
   */
  public GenericFieldElement exponentiateByPowerOf2(GenericFieldElement a, int b);

  /**
   * Gets the Field-Element representing 1.
   *
   * @return A field element representing the multiplicative identity of the field.
   */
  public GenericFieldElement getOne();

  /**
   * Gets the Field-Element representing zero.
   *
   * @return A field element representing the additive identity of the field.
   */
  public GenericFieldElement getZero();

  /**
   * Creates a new field element from the given byte value.
   * 
   * @param value The byte representation of the element.
   * @return A new field element, holding the 
   * representation given by the <code>value</code> array.
   */
  public GenericFieldElement newElement(byte[] value);
  
  
  /**
   * Converts the given byte array to a field element.
   * 
   * @param element The element to convert to a field element
   * @return A new field element corresponding to <code>element</code>
   */
  public GenericFieldElement toElement(byte[] element);

  /**
   * Getter for the order of the field, i.e. |K|.
   *
   * @return The order of the field.
   */
  public BigInteger getCardinality();

  /**
   * Getter for the base field of this field.
   *
   * @return The base field.
   */
  public iaik.security.ec.math.field.Field getBaseField();

  /**
   * Getter for the {@link FieldTypes type} of this field.
   *
   * @return The field type.
   */
  public FieldTypes getFieldType();

  /**
   * Determines whether the given object is equal to this <code>GenericField</code>
   * object.
   * 
   * @param otherField The field to compare for equality.
   * @return <code>true</code> if <code>otherField</code> is equal
   * to this field
   */
  @Override
  public boolean equals(Object otherField);
  
  /**
   * Retrieve the hash code for this field. All <code>GenericField</code> objects
   * which are equal have the same hash code.
   * 
   * @return The hash code value for this <code>GenericField</code> object
   * 
   * @see Object#hashCode()
   */
  @Override
  public int hashCode();
}
