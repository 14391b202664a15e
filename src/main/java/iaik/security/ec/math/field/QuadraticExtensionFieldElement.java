/*
 * Represents one element a + u*b of a quadratic extension as two coefficient objects, and passes
 * every arithmetic operation to the owning field object with itself as the first argument. The
 * field does the work; the class comment says operations without OutOfPlace overwrite this
 * element's coefficients. The coefficients are mutable and are handed out by reference through
 * getValues and getValue, so a caller that needs a stable value should clone first. Equality and
 * hashing read the current coefficients, so an element changed after it was put in a hash set or
 * used as a map key is no longer found there.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Element a + u*b of a {@link QuadraticExtensionField}, where u is the adjoint root. All arithmetic
 * is delegated to the field object; operations without OutOfPlace in their name change this
 * element and return it.
 */
public final class QuadraticExtensionFieldElement extends AbstractExtensionFieldElement {

    /**
     * The field that does all arithmetic for this element. equals also compares it, so equal
     * coefficients in different fields do not make equal elements.
     */
    private final QuadraticExtensionField field;

    /** The constant coefficient. */
    PrimeCharacteristicFieldElement a;

    /** The coefficient of u. */
    PrimeCharacteristicFieldElement b;

    /**
     * Creates an element whose coefficients the caller sets.
     */
    QuadraticExtensionFieldElement(final QuadraticExtensionField2 field) {
        // The parameter is declared as QuadraticExtensionField2 but stored as
        // QuadraticExtensionField, so an argument that is not also a QuadraticExtensionField
        // throws ClassCastException here.
        this.field = (QuadraticExtensionField) field;
    }

    /**
     * Keeps the given coefficients by reference, without copying; clone relies on this by passing
     * in freshly cloned coefficients.
     */
    QuadraticExtensionFieldElement(final QuadraticExtensionField2 field,
            final PrimeCharacteristicFieldElement a, final PrimeCharacteristicFieldElement b) {
        this(field);
        this.a = a;
        this.b = b;
    }

    @Override
    public QuadraticExtensionFieldElement negate() {
        return field.negate(this);
    }

    @Override
    public QuadraticExtensionFieldElement add(final GenericFieldElement aval) {
        return field.add(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement addOutOfPlace(final PrimeCharacteristicFieldElement aval) {
        return field.addOutOfPlace(this, aval);
    }

    /**
     * Adds an element of the prime base field.
     */
    @Override
    public QuadraticExtensionFieldElement addBase(final GenericFieldElement aval) {
        // The cast picks the field's overload for prime base field elements; an argument of
        // another type fails with ClassCastException before the field is reached.
        return field.add(this, (PrimeFieldElement) aval);
    }

    @Override
    public QuadraticExtensionFieldElement subtract(final GenericFieldElement aval) {
        return field.subtract(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement subtractOutOfPlace(final GenericFieldElement aval) {
        return field.subtractOutOfPlace(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement invert() {
        return field.invert(this);
    }

    @Override
    public QuadraticExtensionFieldElement multiply(final GenericFieldElement aval) {
        return field.multiply(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyOutOfPlace(final GenericFieldElement aval) {
        return field.multiplyOutOfPlace(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement multiply(final BigInteger aval) {
        return field.multiply(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyOutOfPlace(final BigInteger aval) {
        return field.multiplyOutOfPlace(this, aval);
    }

    /**
     * Multiplies by an element of the prime base field.
     */
    @Override
    public QuadraticExtensionFieldElement multiplyByBase(final GenericFieldElement aval) {
        // The same cast as in addBase, which selects the base-field multiply overload in place of
        // the general one.
        return field.multiply(this, (PrimeFieldElement) aval);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyByBaseOutOfPlace(final GenericFieldElement aval) {
        return field.multiplyOutOfPlace(this, (PrimeFieldElement) aval);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyBy2() {
        return field.multiplyBy2(this);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyBy2OutOfPlace() {
        return field.multiplyBy2OutOfPlace(this);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyBy3() {
        return field.multiplyBy3(this);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyBy3OutOfPlace() {
        return field.multiplyBy3OutOfPlace(this);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyByPowerOf2(final int n) {
        return field.multiplyByPowerOf2(this, n);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyByPowerOf2OutOfPlace(final int n) {
        return field.multiplyByPowerOf2OutOfPlace(this, n);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyByAdjointRoot() {
        return field.multiplyByAdjointRoot(this);
    }

    public QuadraticExtensionFieldElement multiplyByAdjointRootOutOfPlace() {
        return field.multiplyByAdjointRootOutOfPlace(this);
    }

    @Override
    public QuadraticExtensionFieldElement divide(final GenericFieldElement aval) {
        return field.divide(this, aval);
    }

    @Override
    public QuadraticExtensionFieldElement divideBy2() {
        return field.divideBy2(this);
    }

    @Override
    public QuadraticExtensionFieldElement square() {
        return field.square(this);
    }

    @Override
    public QuadraticExtensionFieldElement squareOutOfPlace() {
        return field.squareOutOfPlace(this);
    }

    /**
     * Returns null if this element is no square.
     */
    @Override
    public QuadraticExtensionFieldElement squareRoot() {
        return field.squareRoot(this);
    }

    @Override
    public QuadraticExtensionFieldElement squareRoot(final boolean checkCharacter) {
        return field.squareRoot(this, checkCharacter);
    }

    @Override
    public QuadraticExtensionFieldElement exponentiate(final BigInteger e) {
        // The field's exponentiate is declared with a broader return type, hence the cast back to
        // this element's type.
        return (QuadraticExtensionFieldElement) field.exponentiate(this, e);
    }

    @Override
    public QuadraticExtensionFieldElement exponentiate(final int e) {
        return (QuadraticExtensionFieldElement) field.exponentiate(this, e);
    }

    @Override
    public QuadraticExtensionFieldElement exponentiateByPowerOf2(final int e) {
        return (QuadraticExtensionFieldElement) field.exponentiateByPowerOf2(this, e);
    }

    @Override
    public QuadraticExtensionFieldElement applyFrobenius(final int n) {
        return field.applyFrobenius(this, n);
    }

    @Override
    public QuadraticExtensionFieldElement conjugate() {
        return field.conjugate(this);
    }

    @Override
    public QuadraticExtensionFieldElement conjugate(final int i) {
        return field.conjugate(this, i);
    }

    @Override
    public PrimeFieldElement getNorm() {
        return field.getNorm(this);
    }

    @Override
    public int getQuadraticCharacter() {
        return field.getQuadraticCharacter(this);
    }

    @Override
    public GenericFieldElement[] getValues() {
        // The new array holds the live coefficient objects, so changing an entry in place changes
        // this element.
        return new GenericFieldElement[] {a, b};
    }

    @Override
    public PrimeCharacteristicFieldElement getValue(final int i) {
        // Any index other than 0, including negative or out-of-range ones, yields b; no bounds
        // check is made.
        return i == 0 ? a : b;
    }

    @Override
    public BigInteger[] toBigIntegers() {
        return field.toBigIntegers(this);
    }

    @Override
    public boolean isOne() {
        // One means a = 1 and b = 0, since u*b must vanish: 1 + u*0 is one, but 1 + u*1 is not.
        return a.isOne() && b.isZero();
    }

    @Override
    public boolean isZero() {
        return a.isZero() && b.isZero();
    }

    @Override
    public QuadraticExtensionField getField() {
        return field;
    }

    @Override
    public QuadraticExtensionFieldElement clone() {
        // Clones each coefficient, so in-place operations on the copy leave this element
        // unchanged.
        return new QuadraticExtensionFieldElement(field, a.clone(), b.clone());
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof QuadraticExtensionFieldElement)) {
            return false;
        }
        final QuadraticExtensionFieldElement other = (QuadraticExtensionFieldElement) obj;
        // The field and both coefficients must match; the field check keeps equal pairs from
        // different extensions apart.
        return field.equals(other.field) && a.equals(other.a) && b.equals(other.b);
    }

    @Override
    public int hashCode() {
        // Shifting b by 8 bits makes swapped coefficients usually hash differently: hashes a = 1
        // and b = 2 give 1 ^ 512 = 513, while the swap gives 2 ^ 256 = 258. Leaving the field out
        // still keeps hashCode consistent with equals, because equal elements have equal
        // coefficients.
        return a.hashCode() ^ (b.hashCode() << 8);
    }

    @Override
    public String toString() {
        // Prints the element in the form (a + u*b), using each coefficient's own toString.
        return "(" + a + " + u*" + b + ")";
    }
}
