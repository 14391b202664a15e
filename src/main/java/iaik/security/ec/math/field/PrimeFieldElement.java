/*
 * Holds one element of a prime field as a MultiWordInteger bound to its PrimeField. Almost every
 * arithmetic call is forwarded to that field with this element as the first operand, so the field
 * does all modular arithmetic and decides which object each call returns. The element itself only
 * carries the current value, which the field can replace through setValue. The MultiWordInteger
 * and BigInteger constructors can reduce the input through the field's reduce; the byte-array
 * constructor never reduces.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

public final class PrimeFieldElement implements FieldElement, PrimeCharacteristicFieldElement {

    /**
     * Fixed for the element's lifetime; equality and hashing depend on it.
     */
    private final PrimeField field;

    /** The multi-precision integer representing this element. */
    private MultiWordInteger value;

    /**
     * Stores the given integer without reduction or copying, so the caller must pass a value
     * already in range and must not reuse it elsewhere.
     */
    PrimeFieldElement(final PrimeField field, final MultiWordInteger mwi) {
        this(field, mwi, false);
    }

    PrimeFieldElement(final PrimeField field, final MultiWordInteger mwi, final boolean reduce) {
        this.field = field;
        // When reduce is set, the field's reduce result is stored; it may be the same object as
        // mwi, modified in place.
        this.value = reduce ? this.field.reduce(mwi) : mwi;
    }

    PrimeFieldElement(final PrimeField field, final BigInteger value) {
        // The single-argument BigInteger form always reduces, so any size of input is brought into
        // the field.
        this(field, new MultiWordInteger(value), true);
    }

    PrimeFieldElement(final PrimeField field, final BigInteger value, final boolean reduce) {
        this(field, new MultiWordInteger(value), reduce);
    }

    /**
     * The decoded bytes are stored unreduced; callers must supply a value below the prime.
     */
    PrimeFieldElement(final PrimeField field, final byte[] value) {
        this.field = field;
        this.value = new MultiWordInteger(value);
    }

    @Override
    public PrimeFieldElement negate() {
        return this.field.negate(this);
    }

    @Override
    public PrimeFieldElement add(final GenericFieldElement aval) {
        return this.field.add(this, aval);
    }

    @Override
    public PrimeFieldElement addOutOfPlace(final PrimeCharacteristicFieldElement aval) {
        return this.field.addOutOfPlace(this, aval);
    }

    @Override
    public PrimeFieldElement addBase(final GenericFieldElement aval) {
        // Identical to add: the same field call with the same operands.
        return this.field.add(this, aval);
    }

    @Override
    public PrimeFieldElement subtract(final GenericFieldElement aval) {
        return this.field.subtract(this, aval);
    }

    @Override
    public PrimeFieldElement subtractOutOfPlace(final GenericFieldElement aval) {
        return this.field.subtractOutOfPlace(this, aval);
    }

    @Override
    public PrimeFieldElement invert() {
        return this.field.invert(this);
    }

    @Override
    public PrimeFieldElement multiply(final GenericFieldElement aval) {
        return this.field.multiply(this, aval);
    }

    @Override
    public PrimeFieldElement multiplyOutOfPlace(final GenericFieldElement aval) {
        return this.field.multiplyOutOfPlace(this, aval);
    }

    @Override
    public PrimeFieldElement multiply(final BigInteger aval) {
        return this.field.multiply(this, aval);
    }

    @Override
    public PrimeFieldElement multiplyOutOfPlace(final BigInteger aval) {
        return this.field.multiplyOutOfPlace(this, aval);
    }

    @Override
    public PrimeFieldElement multiplyByBase(final GenericFieldElement aval) {
        // Identical to multiply: it forwards to the same field method.
        return this.field.multiply(this, aval);
    }

    @Override
    public PrimeFieldElement multiplyByBaseOutOfPlace(final GenericFieldElement aval) {
        return this.field.multiplyOutOfPlace(this, aval);
    }

    @Override
    public PrimeFieldElement multiplyBy2() {
        return this.field.multiplyBy2(this);
    }

    @Override
    public PrimeFieldElement multiplyBy2OutOfPlace() {
        return this.field.multiplyBy2OutOfPlace(this);
    }

    @Override
    public PrimeFieldElement multiplyBy3() {
        return this.field.multiplyBy3(this);
    }

    @Override
    public PrimeFieldElement multiplyBy3OutOfPlace() {
        return this.field.multiplyBy3OutOfPlace(this);
    }

    @Override
    public PrimeFieldElement multiplyByPowerOf2(final int n) {
        return this.field.multiplyByPowerOf2(this, n);
    }

    @Override
    public PrimeFieldElement multiplyByPowerOf2OutOfPlace(final int n) {
        return this.field.multiplyByPowerOf2OutOfPlace(this, n);
    }

    @Override
    public PrimeFieldElement divide(final GenericFieldElement aval) {
        return this.field.divide(this, aval);
    }

    @Override
    public PrimeFieldElement divideBy2() {
        return this.field.divideBy2(this);
    }

    @Override
    public PrimeFieldElement square() {
        return this.field.square(this);
    }

    @Override
    public PrimeFieldElement squareOutOfPlace() {
        return this.field.squareOutOfPlace(this);
    }

    @Override
    public PrimeField getField() {
        return this.field;
    }

    @Override
    public boolean testBit(final int idx) {
        return this.value.testBit(idx);
    }

    public int getBit(final int idx) {
        return this.value.bitAt(idx);
    }

    @Override
    public boolean isOne() {
        return this.value.isOne();
    }

    public boolean isZero() {
        return this.value.isZero();
    }

    /**
     * Returns the internal integer itself, so changing it from inside the package changes this
     * element.
     */
    MultiWordInteger getValue() {
        return this.value;
    }

    /**
     * Returns this, so a field method can replace the value and hand back the element in one
     * expression.
     */
    PrimeFieldElement setValue(final MultiWordInteger aval) {
        this.value = aval;
        return this;
    }

    @Override
    public PrimeFieldElement exponentiate(final BigInteger aexponent) {
        return this.field.exponentiate(this, aexponent);
    }

    @Override
    public PrimeFieldElement exponentiate(final int aexponent) {
        return this.field.exponentiate(this, aexponent);
    }

    @Override
    public PrimeFieldElement exponentiateByPowerOf2(final int aexponent) {
        return this.field.exponentiateByPowerOf2(this, aexponent);
    }

    @Override
    public PrimeFieldElement squareRoot() {
        return this.field.squareRoot(this);
    }

    @Override
    public PrimeFieldElement squareRoot(final boolean isReduced) {
        return this.field.squareRoot(this, isReduced);
    }

    @Override
    public int getQuadraticCharacter() {
        return this.field.getQuadraticCharacter(this);
    }

    /**
     * Returns the field element as big integer.
     *
     * @return The field element as big integer.
     */
    public BigInteger toBigInteger() {
        return this.value.toBigInteger();
    }

    public byte[] toByteArray() {
        return this.field.toByteArray(this);
    }

    @Override
    public int hashCode() {
        // Combines both parts of equality; the shift and sum may wrap around in int arithmetic,
        // which hashing tolerates.
        return (this.field.hashCode() << 16) + this.value.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = obj == this;

        // An exact class check rather than instanceof; the class is final, so this differs only in
        // rejecting null.
        if (!result && obj != null && obj.getClass() == PrimeFieldElement.class) {
            final PrimeFieldElement toCompare = (PrimeFieldElement) obj;
            // Two elements are equal only if their fields are equal and their stored integers
            // compare equal.
            result = this.field.equals(toCompare.field) && this.value.equals(toCompare.value);
        }

        return result;
    }

    @Override
    public PrimeFieldElement clone() {
        // Builds a new element around value.copy() through the non-reducing constructor, so the
        // value is not reduced again.
        return new PrimeFieldElement(this.field, this.value.copy());
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    public boolean isQthResidue(final int q) {
        return this.field.isQthResidue(this, q);
    }
}
