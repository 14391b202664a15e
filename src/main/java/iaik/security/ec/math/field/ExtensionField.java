package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * An extension field.
 *
 * @see PrimeCharacteristicField
 */
public interface ExtensionField extends PrimeCharacteristicField {

    /**
     * @return the extension depth, i.e. the number of extension fields lying over the base field
     */
    int getDepth();

    /**
     * The degree of the field as an extension over the base field.
     *
     * @return the degree
     */
    int getDegree();

    /**
     * Returns the degree as an extension over its sub field.
     */
    int getDegreeOverBaseField();

    /**
     * @param a the field element to negate
     * @return additive inverse of a.
     */
    ExtensionFieldElement negate(GenericFieldElement a);

    /**
     * @param a first summand
     * @param b second summand
     * @return a + b
     */
    ExtensionFieldElement add(GenericFieldElement a, GenericFieldElement b);

    /**
     * @param a minuend
     * @param b subtrahend
     * @return a - b
     */
    ExtensionFieldElement subtract(GenericFieldElement a, GenericFieldElement b);

    /**
     * @param a first factor
     * @param b second factor
     * @return a * b
     */
    ExtensionFieldElement multiply(GenericFieldElement a, GenericFieldElement b);

    /**
     * @param b operand to multiplication
     * @param n the factor
     * @return b times n
     */
    ExtensionFieldElement multiply(GenericFieldElement b, BigInteger n);

    /**
     * @param b operand to multiplication
     * @param n the factor
     * @return b times n
     */
    ExtensionFieldElement multiply(ExtensionFieldElement b, PrimeFieldElement n);

    /**
     * Multiply an element with the adjoint root of the field.
     * Note that this operation might not be supported (depending on the field).
     *
     * @param b the element to multiply by adjoint root
     * @return b * w
     */
    ExtensionFieldElement multiplyByAdjointRoot(ExtensionFieldElement b);

    /**
     * @param b     the operand to division
     * @param denom the denominator
     * @return b / denom
     */
    ExtensionFieldElement divide(GenericFieldElement b, GenericFieldElement denom);

    /**
     * @param b the operand to division by 2
     * @return b / 2
     */
    ExtensionFieldElement divideBy2(PrimeCharacteristicFieldElement b);

    /**
     * Apply the Galois automorphism yielding the conjugate element.
     *
     * @param b the element to conjugate
     * @return the conjugate element
     */
    ExtensionFieldElement conjugate(ExtensionFieldElement b);

    /**
     * Apply the conjugation automorphism the given number of times.
     *
     * @param a      the element to conjugate
     * @param degree the number of iterated applications of the conjugation automorphism
     * @return the conjugated element
     */
    ExtensionFieldElement conjugate(ExtensionFieldElement a, int degree);

    /**
     * @param b the element to invert
     * @return b^(-1)
     */
    ExtensionFieldElement invert(GenericFieldElement b);

    /**
     * @param b the squared operand
     * @return b * b
     */
    ExtensionFieldElement square(GenericFieldElement b);

    /**
     * @param b the base operand
     * @param n the exponent operand
     * @return b^n
     */
    ExtensionFieldElement exponentiate(GenericFieldElement b, BigInteger n);

    /**
     * Apply the Frobenius-automorphism the given number of times to <code>a</code>.
     *
     * @param a the operand
     * @param n the number of times to apply Frobenius
     * @return \f$ a^{p^{n}} \f$
     */
    ExtensionFieldElement applyFrobenius(ExtensionFieldElement a, int n);

    /**
     * @param a the base operand
     * @param b the exponent parameter
     * @return \f$ a^{2^{b}} \f$
     */
    ExtensionFieldElement exponentiateByPowerOf2(GenericFieldElement a, int b);

    /**
     * @param a the operand
     * @return the square root of a
     */
    ExtensionFieldElement squareRoot(ExtensionFieldElement a);

    /**
     * Returns the square root of the given operand
     *
     * @param b         the operand
     * @param calculate a flag selecting how the square root is obtained
     * @return sqrt(b)
     */
    ExtensionFieldElement squareRoot(ExtensionFieldElement b, boolean calculate);

    /**
     * @param b the extension field operand to norm
     * @return the norm of b
     */
    PrimeFieldElement getNorm(ExtensionFieldElement b);

    /**
     * @return the one element of this field
     */
    ExtensionFieldElement getOne();

    /**
     * @return the zero element of the field
     */
    ExtensionFieldElement getZero();

    /**
     * @return the base field, i.e. the first Galois-field in the sequence of extension-fields
     */
    PrimeField getBaseField();

    /**
     * @return the sub field, i.e. Galois field over which the extension field is defined,
     * e.g. GF(p^4, p^8) = GF((p^4)^2) has the field GF(p^4) as its sub-field.
     */
    ExtensionField getSubField();

    /**
     * Factory method for a new element of this field from the given object.
     */
    ExtensionFieldElement newElement(Object p);

    /**
     * Byte-array counterpart of newElement(Object).
     */
    ExtensionFieldElement newElement(byte[] b);

    /**
     * @param p the element to test
     * @return true if <code>p</code> is an element of this extension field, else false
     */
    boolean containsElement(Object p);

    /**
     * Returns the BigInteger representations of the leaf base field elements.
     *
     * @param b the element to convert to big integers
     * @return the BigInteger representation of b
     */
    Object toBigIntegers(ExtensionFieldElement b);

    /**
     * Builds an element of this field from an element of the base field given by getBaseField().
     */
    ExtensionFieldElement newElementFromBaseField(PrimeFieldElement a);

    /**
     * Builds an element of this field from an element of the sub field given by getSubField().
     */
    ExtensionFieldElement newElementFromSubField(
            PrimeCharacteristicFieldElement primeCharacteristicFieldElement);
}
