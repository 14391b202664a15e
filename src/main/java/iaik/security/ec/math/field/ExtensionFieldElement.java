package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Product representation of an extension field element as a recursive product
 * representation \f$ (a_0, a_1, ..., a_n) \f$ which is equivalent to the sum
 * representation \f$ \sum_{i=0}^{n} a_iX^i \f$.
 */
public interface ExtensionFieldElement extends PrimeCharacteristicFieldElement {

    /**
     * @return the additive inverse of this element
     */
    ExtensionFieldElement negate();

    /**
     * In-place element addition, i.e. this element is replaced by sum \f$ this + a \f$ which is also returned.
     *
     * @param a addend to be added to this element
     * @return this + a
     */
    ExtensionFieldElement add(GenericFieldElement a);

    /**
     * In-place addition of a base-field element, i.e. this element is replaced by sum \f$ this + a \f$
     * which is also returned.
     *
     * @param a base-field element addend to be added to this element
     * @return {@code this + a}
     */
    ExtensionFieldElement addBase(GenericFieldElement a);

    /**
     * In-place element subtraction, i.e. this element is replaced by difference \f$ this - a \f$ which is also returned.
     *
     * @param a subtrahend
     * @return {@code this - a}
     */
    ExtensionFieldElement subtract(GenericFieldElement a);

    /**
     * In-place element inversion, i.e. this element is replaced by \f$this^{-1}\f$ .
     *
     * @return {@code this^{-1}}
     */
    ExtensionFieldElement invert();

    /**
     * In-place element multiplication, i.e. this element is replaced by product \f$ this \cdot a \f$ which is also returned.
     *
     * @param a multiplication factor
     * @return {@code this * a}
     */
    ExtensionFieldElement multiply(GenericFieldElement a);

    /**
     * @param b factor for multiplication
     * @return product \f$ this \cdot b\f$, this and b are not changed
     */
    ExtensionFieldElement multiplyOutOfPlace(GenericFieldElement b);

    /**
     * In-place multiplication by base field element, this element is replaced by product \f$ this \cdot a \f$.
     *
     * @param a base-field element multiplication factor
     * @return {@code this * a}
     */
    ExtensionFieldElement multiplyByBase(GenericFieldElement a);

    /**
     * In-place multiplication by a natural number, this element is replaced by product \f$ this \cdot a \f$.
     *
     * @param a natural number multiplication factor
     * @return {@code this * a}
     */
    ExtensionFieldElement multiply(BigInteger a);

    /**
     * @return sum this + this
     */
    ExtensionFieldElement multiplyBy2();

    /**
     * @return sum this + this + this
     */
    ExtensionFieldElement multiplyBy3();

    /**
     * @param m power of two
     * @return product \f$ this \cdot 2^m \f$
     */
    ExtensionFieldElement multiplyByPowerOf2(int m);

    /**
     * @return element multiplied by the adjoint root of the field
     */
    ExtensionFieldElement multiplyByAdjointRoot();

    /**
     * In-place element division, i.e. this element is replaced by \f$ this / b \f$ which is also returned.
     *
     * @param b divisor
     * @return {@code this / b}
     */
    ExtensionFieldElement divide(GenericFieldElement b);

    /**
     * @return result of division by 2
     */
    ExtensionFieldElement divideBy2();

    /**
     * @return the recursive product representation of this element as an array of {@link GenericFieldElement}s,
     * i.e. index n of the returned array is an base field or extension field element such that \f$ p = a_0 \dots a_n \f$.
     */
    GenericFieldElement[] getValues();

    /**
     * @return the product representation of the element as an array of linear field elements
     */
    PrimeFieldElement[] getValuesRecursive();

    /**
     * @param i index of the value to get
     * @return {@code this_i}
     */
    PrimeCharacteristicFieldElement getValue(int i);

    /**
     * Get the norm of this element as a base-field value, i.e. the product of it and all of its
     * Galois-conjugates.
     *
     * @return norm N_{F||F_{0}}(this)
     */
    PrimeFieldElement getNorm();

    /**
     * @return the conjugate of this element
     */
    ExtensionFieldElement conjugate();

    /**
     * Return the i-th iterated application of the conjugation function
     * \f$ conj_{i}(this) \f$
     *
     * @param i the number of iterated applications of the conjugation automorphism
     * @return conj_i(this)
     */
    ExtensionFieldElement conjugate(int i);

    /**
     * @return {@code this * this}
     */
    ExtensionFieldElement square();

    /**
     * @return product \f$this \cdot this \f$, this value is not changed
     */
    ExtensionFieldElement squareOutOfPlace();

    /**
     * Calculate the in-place square root of this element, i.e. the element is replaced by sqrt(this) which is also returned.
     *
     * @return sqrt(this)
     */
    ExtensionFieldElement squareRoot();

    /**
     * In-place element exponentiation, i.e. this element is replaced by \f$ this^{e} \f$ which is also returned.
     *
     * @param e exponent
     * @return {@code this^e}
     */
    ExtensionFieldElement exponentiate(BigInteger e);

    /**
     * In-place Frobenius-endomorphism application, i.e. this element is replaced by \f$ this^{p^{n}} \f$ which is also returned.
     *
     * @param n number of iterated applications of Frobenius
     * @return {@code this^{p^n}}
     */
    ExtensionFieldElement applyFrobenius(int n);

    /**
     * @return the element as a BigInteger representation of its values
     */
    Object toBigIntegers();

    /**
     * Byte representation of this element, alongside toBigIntegers().
     */
    byte[] toByteArray();

    /**
     * @return a deep copy of this element
     */
    ExtensionFieldElement clone();
}
