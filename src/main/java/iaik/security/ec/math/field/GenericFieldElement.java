package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Element of a mathematical field. This object represents an element from a 
 * finite field.
 * 
 * 
 */
public interface GenericFieldElement extends Cloneable {

  /**
   * Computes the negation of the element. The method returns the element 
   * - a, with a = <code>this</code>.
   *
   * @return The negation of <code>this</code>.
   */
  public GenericFieldElement negate();

  /**
   * Adds the given element to <code>this</code> element and 
   * returns the sum <code>a</code> + <code>b</code>, where <code>a</code> and
   * <code>b</code> denote this and <code>fieldElement</code> respectively.
   * 
   * @param fieldElement The element to add to this element.
   * 
   * @return The sum 
   */
  public GenericFieldElement add(GenericFieldElement fieldElement);

  /**
   * Adds the given element of the base field to <code>this</code> element.
   * 
   * @param fieldElement The base field element to add to this element.
   * 
   * @return The sum of <code>this</code> and <code>fieldElement</code>.
   */
  public GenericFieldElement addBase(GenericFieldElement fieldElement);

  /**
   * Subtracts the given element from <code>this</code> element and 
   * returns the difference <code>a</code> - <code>b</code>, where <code>a</code> and
   * <code>b</code> denote this and <code>fieldElement</code> respectively.
   * 
   * @param fieldElement The element to subtract from this element.
   * 
   * @return The difference 
   */
  public GenericFieldElement subtract(GenericFieldElement fieldElement);
  
  /**
   * Computes the inverse of this element in the field.
   * 
   * @return The inverse of the <code>this</code> element.
   */
  public GenericFieldElement invert();

  /**
   * Computes the field product <code>a</code> * <code>b</code> of this element 
   * <code>a</code> with the <code>b</code> = <code>element</code> element.
   * 
   * @param element The element to multiply with this element.
   * 
   * @return The result of the multiplication.
   */
  public GenericFieldElement multiply(GenericFieldElement element);
  
  /**
   * Computes the field product <code>this</code> * <code>element</code> and
   * stores the result in the newly returned object.
   * 
   * @param element The element to multiply with this element.
   * 
   * @return The result of the multiplication.
   */
  public GenericFieldElement multiplyOutOfPlace(GenericFieldElement element);
  
  /**
   * Computes the product of this element with an element of the base field.
   * 
   * @param element The base field element to multiply with this element.
   * 
   * @return The result of the multiplication.
   */
  public GenericFieldElement multiplyByBase(GenericFieldElement element);

  /**
   * Computes the product of this element with an element of the base field
   * and stores the result in the newly returned object.
   * 
   * @param element The base field element to multiply with this element.
   * 
   * @return The result of the multiplication.
   */
  public GenericFieldElement multiplyByBaseOutOfPlace(GenericFieldElement element);
  
  /**
   * Computes the product of this element with the given integer.
   * 
   * @param fieldElement The integer to multiply with this element.
   * @return The result of the multiplication.
   */
  public GenericFieldElement multiply(BigInteger fieldElement);

  /**
   * Computes the product of this element with the given integer and stores
   * the result in the newly returned object.
   * 
   * @param fieldElement The integer to multiply with this element.
   * 
   * @return The result of the multiplication.
   */
  public GenericFieldElement multiplyOutOfPlace(BigInteger fieldElement);
  

  /**
   * Computes the quotient a
   * <code>/</code> <code>b</code> of this element a with the b = 
   * <code>element</code> element.
   * 
   * @param element The element to divide this element with.
   * 
   * @return The result of the division.
   */
  public GenericFieldElement divide(GenericFieldElement element);

  /**
   * Squares this element, i.e. a² = this * this.
   * 
   * @return a * a 
   */
  public GenericFieldElement square();
  
  /**
   * Squares this element and stores the result in the newly returned object.
   * 
   * @return a * a 
   */
  public GenericFieldElement squareOutOfPlace();

  /**
   * Computes a square root of this element.
   * 
   * @return a square root of <code>this</code>.
   */
  public GenericFieldElement squareRoot();

  /**
   * Computes a<sup>m</sup> with m as a BigInteger.
   *
   * @param m The BigInteger to exponentiate this element by.
   * @return The result of a<sup>m</sup>.
   */
  public GenericFieldElement exponentiate(BigInteger m);


  /**
   * Computes a<sup>m</sup> with m as an Integer.
   *
   * @param m The Integer to exponentiate this element by.
   * @return The result of a<sup>m</sup>.
   */
  public GenericFieldElement exponentiate(final int m);


  /**
   * Computes a<sup>(2<sup>m</sup>)</sup> with m as an Integer.
   *
   * @param m The power of two of the exponent.
   * @return The result of a<sup>(2<sup>m</sup>)</sup>.
   */
  public GenericFieldElement exponentiateByPowerOf2(int m);

  /**
   * Determines if the element is the multiplicative identity of its field.
   *
   * @return {@code true} if the field element is the multiplicative identity.
   */
  public boolean isOne();

  /**
   * Determines if the element is the additive identity of its field.
   *
   * @return {@code true} in case this field element is the additive identity.
   */
  public boolean isZero();
  
  /**
   * Retrieves the field the element is created in.
   * 
   * @return The field the element is an element of.
   */
  public GenericField getField();
  
  /**
   * Creates a copy of this field element.
   * 
   * @return A field element which contains the same value as <code>this</code>.
   */
  public GenericFieldElement clone();

  /**
   * Determines whether the given object is equal to this field element.
   * 
   * @param obj The object to compare for equality.
   * 
   * @return {@code true} if <code>obj</code> is equal to <code>this</code>,
   * {@code false} otherwise.
   */
  @Override
  public boolean equals(Object obj);
  
  /**
   * Determines the hash value for this field element. Equal 
   * field elements also have the same hash value.
   * 
   * @see Object#hashCode()
   */
  @Override
  public int hashCode();
  
  /**
   * Returns the string representation of this field element.
   * @return The String representation of this field element.
   */
  @Override
  public String toString();
  
  
  /**
   * Encodes this field element as byte array.
   * 
   * @return The byte array representation of this field element. 
   */
  public byte[] toByteArray();
}
