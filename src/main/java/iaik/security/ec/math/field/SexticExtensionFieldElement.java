/*
 * Represents one element of a degree-six extension over a quadratic field as an array of six
 * coefficient objects, and passes every arithmetic operation to the owning field object with
 * itself as the first argument. The array reference is final, but in-place operations let the
 * field overwrite its entries. Beyond the generic operations, the class exposes squaring and
 * exponentiation for the cyclotomic subgroup and four sparse multiplications, all implemented by
 * the field. Equality, hashing and the one and zero tests read the array contents at the moment
 * they are called.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Element a[0] + a[1]*w + ... + a[5]*w^5 of a {@link SexticOverQuadraticTowerExtensionField}, with
 * coefficients in the quadratic sub field and w the adjoint root. All arithmetic is delegated to
 * the field object; operations without OutOfPlace in their name change this element and return
 * it.
 */
public final class SexticExtensionFieldElement extends AbstractExtensionFieldElement {

    /**
     * Fixed at construction. equals compares it, but hashCode does not.
     */
    private final SexticOverQuadraticTowerExtensionField field;

    /** The six coefficients, a[i] belonging to w^i. */
    final PrimeCharacteristicFieldElement[] a;

    /**
     * Creates an element with six empty coefficients that the caller sets.
     */
    SexticExtensionFieldElement(final SexticOverQuadraticTowerExtensionField field) {
        // All six slots start as null, so isZero, isOne and clone throw NullPointerException until
        // every slot is set.
        this(field, new PrimeCharacteristicFieldElement[6]);
    }

    /**
     * Keeps the given array itself, not a copy. Its length is not checked, and the loops in
     * isZeroFrom and clone run over that length rather than a fixed six.
     */
    SexticExtensionFieldElement(final SexticOverQuadraticTowerExtensionField field,
            final PrimeCharacteristicFieldElement[] a) {
        this.field = field;
        this.a = a;
    }

    @Override
    public SexticExtensionFieldElement negate() {
        return field.negate(this);
    }

    @Override
    public SexticExtensionFieldElement add(final GenericFieldElement aval) {
        return field.add(this, aval);
    }

    @Override
    public SexticExtensionFieldElement addOutOfPlace(final PrimeCharacteristicFieldElement aval) {
        return field.addOutOfPlace(this, aval);
    }

    /**
     * Adds an element of the prime base field.
     */
    @Override
    public SexticExtensionFieldElement addBase(final GenericFieldElement aval) {
        // The cast selects the field's prime-base-field overload; any other argument type throws
        // ClassCastException.
        return field.add(this, (PrimeFieldElement) aval);
    }

    @Override
    public SexticExtensionFieldElement subtract(final GenericFieldElement aval) {
        return field.subtract(this, aval);
    }

    @Override
    public SexticExtensionFieldElement subtractOutOfPlace(final GenericFieldElement aval) {
        return field.subtractOutOfPlace(this, aval);
    }

    @Override
    public SexticExtensionFieldElement invert() {
        return field.invert(this);
    }

    @Override
    public SexticExtensionFieldElement multiply(final GenericFieldElement aval) {
        return field.multiply(this, aval);
    }

    @Override
    public SexticExtensionFieldElement multiplyOutOfPlace(final GenericFieldElement aval) {
        return field.multiplyOutOfPlace(this, aval);
    }

    @Override
    public SexticExtensionFieldElement multiply(final BigInteger aval) {
        return field.multiply(this, aval);
    }

    @Override
    public SexticExtensionFieldElement multiplyOutOfPlace(final BigInteger aval) {
        return field.multiplyOutOfPlace(this, aval);
    }

    /**
     * Multiplies by an element of the prime base field.
     */
    @Override
    public SexticExtensionFieldElement multiplyByBase(final GenericFieldElement aval) {
        return field.multiply(this, (PrimeFieldElement) aval);
    }

    @Override
    public SexticExtensionFieldElement multiplyByBaseOutOfPlace(final GenericFieldElement aval) {
        // Clones first and then applies the field's in-place multiply to the copy, so this element
        // is left untouched; the cast fails for an argument that is not a prime field element.
        return field.multiply(clone(), (PrimeFieldElement) aval);
    }

    @Override
    public SexticExtensionFieldElement multiplyBy2() {
        return field.multiplyBy2(this);
    }

    @Override
    public SexticExtensionFieldElement multiplyBy2OutOfPlace() {
        return field.multiplyBy2OutOfPlace(this);
    }

    @Override
    public SexticExtensionFieldElement multiplyBy3() {
        return field.multiplyBy3(this);
    }

    @Override
    public SexticExtensionFieldElement multiplyBy3OutOfPlace() {
        return field.multiplyBy3OutOfPlace(this);
    }

    @Override
    public SexticExtensionFieldElement multiplyByPowerOf2(final int n) {
        return field.multiplyByPowerOf2(this, n);
    }

    @Override
    public SexticExtensionFieldElement multiplyByPowerOf2OutOfPlace(final int n) {
        return field.multiplyByPowerOf2OutOfPlace(this, n);
    }

    @Override
    public SexticExtensionFieldElement multiplyByAdjointRoot() {
        return field.multiplyByAdjointRoot(this);
    }

    @Override
    public SexticExtensionFieldElement divide(final GenericFieldElement aval) {
        return field.divide(this, aval);
    }

    @Override
    public SexticExtensionFieldElement divideBy2() {
        return field.divideBy2(this);
    }

    @Override
    public SexticExtensionFieldElement square() {
        return field.square(this);
    }

    @Override
    public SexticExtensionFieldElement squareOutOfPlace() {
        return field.squareOutOfPlace(this);
    }

    @Override
    public SexticExtensionFieldElement squareRoot() {
        return field.squareRoot(this);
    }

    @Override
    public SexticExtensionFieldElement squareRoot(final boolean checkCharacter) {
        return field.squareRoot(this, checkCharacter);
    }

    @Override
    public SexticExtensionFieldElement exponentiate(final BigInteger e) {
        // The field's exponentiate is declared with a broader return type, so the result is cast
        // back to this element's type.
        return (SexticExtensionFieldElement) field.exponentiate(this, e);
    }

    @Override
    public SexticExtensionFieldElement exponentiate(final int e) {
        return (SexticExtensionFieldElement) field.exponentiate(this, e);
    }

    @Override
    public SexticExtensionFieldElement exponentiateByPowerOf2(final int e) {
        return (SexticExtensionFieldElement) field.exponentiateByPowerOf2(this, e);
    }

    @Override
    public SexticExtensionFieldElement applyFrobenius(final int n) {
        return field.applyFrobenius(this, n);
    }

    @Override
    public SexticExtensionFieldElement conjugate() {
        return field.conjugate(this);
    }

    @Override
    public SexticExtensionFieldElement conjugate(final int i) {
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

    /**
     * Squares an element of the cyclotomic subgroup.
     */
    public SexticExtensionFieldElement squareUni() {
        return field.squareUni(this);
    }

    /**
     * Exponentiates an element of the cyclotomic subgroup.
     */
    public SexticExtensionFieldElement exponentiateUni(final BigInteger e) {
        return field.exponentiateUni(this, e);
    }

    public SexticExtensionFieldElement multiplyDenseSparse023(final ExtensionFieldElement other) {
        return field.multiplyDenseSparse023(this, other);
    }

    public SexticExtensionFieldElement multiplySparse023(final ExtensionFieldElement other) {
        return field.multiplySparse023(this, other);
    }

    public SexticExtensionFieldElement multiplyDenseSparse034(final ExtensionFieldElement other) {
        return field.multiplyDenseSparse034(this, other);
    }

    public SexticExtensionFieldElement multiplySparse034(final ExtensionFieldElement other) {
        return field.multiplySparse034(this, other);
    }

    @Override
    public GenericFieldElement[] getValues() {
        // Copies the array but not the coefficients, so the returned entries are the live objects
        // of this element.
        return a.clone();
    }

    @Override
    public PrimeCharacteristicFieldElement getValue(final int i) {
        // Indices outside the array throw ArrayIndexOutOfBoundsException, unlike the quadratic
        // element, which maps any non-zero index to its second coefficient.
        return a[i];
    }

    @Override
    public BigInteger[][] toBigIntegers() {
        return field.toBigIntegers(this);
    }

    @Override
    public boolean isOne() {
        // One means a[0] is one and every later coefficient is zero; a[0] is tested first, so a
        // constant term other than one returns without scanning the rest.
        return a[0].isOne() && isZeroFrom(1);
    }

    @Override
    public boolean isZero() {
        return isZeroFrom(0);
    }

    /**
     * Returns true when every coefficient from start to the end is zero; when start equals the
     * array length, the loop does not run and the result is true.
     */
    private boolean isZeroFrom(final int start) {
        for (int i = start; i < a.length; i++) {
            if (!a[i].isZero()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public SexticOverQuadraticTowerExtensionField getField() {
        return field;
    }

    @Override
    public SexticExtensionFieldElement clone() {
        // Clones each coefficient and not only the array, so in-place changes to the copy cannot
        // reach this element through shared objects.
        final PrimeCharacteristicFieldElement[] copy = new PrimeCharacteristicFieldElement[a.length];
        for (int i = 0; i < a.length; i++) {
            copy[i] = a[i].clone();
        }
        return new SexticExtensionFieldElement(field, copy);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SexticExtensionFieldElement)) {
            return false;
        }
        final SexticExtensionFieldElement other = (SexticExtensionFieldElement) obj;
        // Arrays.equals compares entry by entry using each coefficient's equals, and two null
        // entries count as equal.
        return field.equals(other.field) && Arrays.equals(a, other.a);
    }

    @Override
    public int hashCode() {
        // The field is left out, which stays consistent with equals because equal elements have
        // equal arrays; Arrays.hashCode also accepts null slots.
        return Arrays.hashCode(a);
    }

    @Override
    public String toString() {
        // Lists the coefficients in order, a[0] first, in Arrays.toString format.
        return Arrays.toString(a);
    }
}
