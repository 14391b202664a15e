package iaik.security.ec.math.field;

import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * Interface to be implemented by all field classes. It extends the
 * {@link GenericField} interface and defines methods returning
 * field elements being implementations of the {@link FieldElement}
 * interface.
 *
 */
public interface Field extends GenericField {

  /**
   * These redeclare the GenericField operations with the narrower return type FieldElement, so
   * callers holding a Field need no casts.
   */
  public FieldElement negate(GenericFieldElement a);

  public FieldElement add(GenericFieldElement a, GenericFieldElement b);

  public FieldElement subtract(GenericFieldElement a, GenericFieldElement b);

  public FieldElement multiply(GenericFieldElement a, GenericFieldElement b);

  /**
   * The OutOfPlace variants return the result in a new object, as GenericField specifies.
   */
  public FieldElement multiplyOutOfPlace(GenericFieldElement a, GenericFieldElement b);

  public FieldElement multiply(GenericFieldElement a, BigInteger b);

  public FieldElement multiplyOutOfPlace(GenericFieldElement a, BigInteger b);

  public FieldElement divide(GenericFieldElement a, GenericFieldElement b);

  public FieldElement invert(GenericFieldElement a);

  public FieldElement square(GenericFieldElement a);

  public FieldElement squareOutOfPlace(GenericFieldElement a);

  /**
   * exponentiate with an int exponent, invertElements and toElement are not narrowed here and
   * still return GenericFieldElement.
   */
  public FieldElement exponentiate(GenericFieldElement a, BigInteger b);

  public FieldElement exponentiateByPowerOf2(GenericFieldElement a, int b);

  /**
   * getOne and getZero are narrowed in the same way, so identities can be used with FieldElement
   * methods directly.
   */
  public FieldElement getOne();

  public FieldElement getZero();

  /**
   * Gets a square root of the given element.
   * 
   * @param a An element of which a square root is to be obtained.
   * 
   * @return A square root of <code>a</code>.
   */
  public FieldElement squareRoot(FieldElement a);

  /**
   * Creates a new field element from the given BigInteger value.
   * 
   * @param value The value used to create the field element.
   * @return A new <code>FieldElement</code> object for <code>value</code>
   */
  public FieldElement newElement(BigInteger value);

  /**
   * Checks if this field contains an element with the given BigInteger value.
   * 
   * @param value The BigInteger to check for containment in this field.
   * @return {@code true} iff this field contains {@code value}.
   */
  public boolean containsElement(BigInteger value);

  /**
   * Creates a new field element from a byte representation.
   * 
   * @param value The byte presentation of the field element.
   * @return A new <code>FieldElement</code> object, holding the 
   * representation given by the <code>value</code> array.
   */
  public FieldElement newElement(byte[] value);

  /**
   * Determines whether the given byte sequence denotes an element in this field.
   * 
   * @param value The bytes to check for containment in this field.
   * @return {@code true} iff this field contains {@code value}.
   */
  public boolean containsElement(byte[] value);

  /**
   * Returns the <code>SEQUENCE</code> representing the ASN.1 definition
   * of this field.
   *
   * @return The ASN.1 <code>SEQUENCE</code> of the finite field.
   */
  public SEQUENCE toASN1Object();
  
  /**
   * Converts the given <code>FieldElement</code> to a byte array. 
   * 
   * @param element The <code>FieldElement</code> to convert to a byte array.
   * @return The byte array representation of <code>element</code>.
   */
  public byte[] toByteArray(FieldElement element);
}
