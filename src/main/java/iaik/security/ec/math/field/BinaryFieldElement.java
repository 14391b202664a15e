package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

import java.math.BigInteger;

/**
 * This class represents the elements of a finite field of characteristic two.
 * Each instance belongs to exactly one field of characteristic two.
 */
public final class BinaryFieldElement implements FieldElement {

	private final BinaryField field;

	private GF2Polynomial value;

	/**
	 * The degree is computed from the word array, so the words need not be trimmed.
	 */
	BinaryFieldElement(BinaryField field, long[] value) {
		this(field, new GF2Polynomial(value, GF2Polynomial.degreeOf(value)));
	}

	BinaryFieldElement(BinaryField field, GF2Polynomial value) {
		this.field = field;
		this.value = value;
	}

	BinaryFieldElement(BinaryField field, BigInteger value) {
		this.field = field;
		this.value = new GF2Polynomial(value);
	}

	@Override
	public BinaryFieldElement negate() {
		// Returns this because every element is its own negative in characteristic two.
		return this;
	}

	@Override
	public BinaryFieldElement add(GenericFieldElement b) {
		return field.add(this, b);
	}

	@Override
	public BinaryFieldElement addBase(GenericFieldElement b) {
		return field.add(this, b);
	}

	public BinaryFieldElement add(BinaryFieldElement b, boolean create) {
		return field.add(this, b, create);
	}

	@Override
	public BinaryFieldElement subtract(GenericFieldElement b) {
		return field.subtract(this, b);
	}

	@Override
	public BinaryFieldElement invert() {
		return field.invert(this);
	}

	@Override
	public BinaryFieldElement multiply(GenericFieldElement b) {
		return field.multiply(this, b);
	}

	@Override
	public BinaryFieldElement multiplyOutOfPlace(GenericFieldElement b) {
		return field.multiplyOutOfPlace(this, b);
	}

	@Override
	public BinaryFieldElement multiply(BigInteger b) {
		return field.multiply(this, b);
	}

	@Override
	public BinaryFieldElement multiplyOutOfPlace(BigInteger b) {
		return field.multiplyOutOfPlace(this, b);
	}

	@Override
	public BinaryFieldElement multiplyByBase(GenericFieldElement b) {
		return multiply(b);
	}

	@Override
	public BinaryFieldElement multiplyByBaseOutOfPlace(GenericFieldElement b) {
		return multiplyOutOfPlace(b);
	}

	public BinaryFieldElement multiply(PrecomputationData b) {
		return this.field.multiply(this, b);
	}

	public BinaryFieldElement multiplyOutOfPlace(PrecomputationData b) {
		return this.field.multiplyOutOfPlace(this, b);
	}

	public PrecomputationData getExtendedPrecomputationData() {
		return this.field.getExtendedPrecomputationData(this);
	}

	public PrecomputationData getPrecomputationData() {
		return this.field.getPrecomputationData(this);
	}

	@Override
	public BinaryFieldElement divide(GenericFieldElement b) {
		return field.divide(this, b);
	}

	@Override
	public BinaryFieldElement squareRoot() {
		return this.field.squareRoot(this);
	}

	@Override
	public BinaryFieldElement square() {
		return field.square(this);
	}

	@Override
	public BinaryFieldElement squareOutOfPlace() {
		return field.squareOutOfPlace(this);
	}

	@Override
	public BinaryFieldElement exponentiate(BigInteger k) {
		return field.exponentiate(this, k);
	}

	@Override
	public BinaryFieldElement exponentiate(int k) {
		return field.exponentiate(this, k);
	}

	@Override
	public BinaryFieldElement exponentiateByPowerOf2(int i) {
		return field.exponentiateByPowerOf2(this, i);
	}

	public int getTrace() {
		return field.getTrace(this);
	}

	/**
	 * Returns the finite field to which this element belongs.
	 *
	 * @return the finite field to which this element belongs.
	 */
	@Override
	public BinaryField getField() {
		return field;
	}

	@Override
	public boolean testBit(int index) {
		return value.isBitSet(index);
	}

	@Override
	public int getBit(int index) {
		return value.getBit(index);
	}

	@Override
	public boolean isOne() {
		return value.isOne();
	}

	@Override
	public boolean isZero() {
		return value.isZero();
	}

	/**
	 * Returns the natural number representing this field element.
	 *
	 * @return the natural number representation of this element.
	 */

	@Override
	public BigInteger toBigInteger() {
		return value.toBigInteger();
	}

	@Override
	public byte[] toByteArray() {
		return field.toByteArray(this);
	}

	@Override
	public BinaryFieldElement clone() {
		// Copies the polynomial so in-place operations on the clone do not affect this element.
		return new BinaryFieldElement(field, value.copy());
	}

	@Override
	public boolean equals(final Object b) {
		if (b == this) {
			return true;
		}
		// Equality needs equal fields and equal polynomial values; subclasses are never equal.
		if (b == null || b.getClass() != BinaryFieldElement.class) {
			return false;
		}
		final BinaryFieldElement obj = (BinaryFieldElement) b;
		return field.equals(obj.field) && value.equals(obj.value);
	}

	@Override
	public int hashCode() {
		// Combines field and value hash codes, consistent with equals since both parts are
		// compared there.
		return (field.hashCode() << 16) + value.hashCode();
	}

	/**
	 * This method returns the internal GF2Polynomial of this BinaryFieldElement
	 *
	 * @return the BinaryFieldElement polynomial
	 */
	GF2Polynomial getValue() {
		// Returns the live polynomial, not a copy; changing it changes this element.
		return value;
	}

	/**
	 * This internal method may be used to modifying the value of <code>this</code>
	 * field element.
	 *
	 * @param value
	 *            the new GF2Polynomial
	 * @return <code>this</code> field element with a new value
	 */
	BinaryFieldElement setValue(GF2Polynomial value) {
		// No reduction or field check is done; callers must pass a value already reduced modulo
		// the field polynomial.
		this.value = value;
		return this;
	}

	/**
	 * A nonblank String representing this BinaryFieldElement
	 */
	@Override
	public String toString() {
		String result;
		if (isZero()) {
			result = "0";
		} else if (isOne()) {
			result = "1";
		} else {
			result = value.toString();
		}
		return result;
	}

}
