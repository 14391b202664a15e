/*
 * Quadratic extension of a prime field, with elements a + b*X where X^2 is the non-residue, as
 * toString prints. Negation, addition, subtraction, halving and conjugation work on the two
 * coordinates here. Multiplication, squaring, inversion, square roots and Frobenius are left to
 * subclasses. negate, add, subtract, divideBy2 and conjugate overwrite the coordinates of their
 * first argument and return it, so callers must clone a value they still need. addOutOfPlace and
 * subtractOutOfPlace build a new element instead.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

abstract class QuadraticExtensionField2 extends AbstractExtensionField {

    /**
     * Construct a new QuadraticExtensionField2.
     *
     * @param baseField serves as base field
     * @param s         is the non-residue of this extension
     */
    QuadraticExtensionField2(PrimeField baseField, PrimeCharacteristicFieldElement s) {
        // The prime field is the sub-field with degree 2, so the superclass sets depth 1 and
        // cardinality p^2.
        super(baseField, 2, s);
    }

    @Override
    public QuadraticExtensionFieldElement negate(GenericFieldElement value) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;
        // -(a + b*X) = -a - b*X; both coordinates are replaced in the given object, with no copy
        // made.
        element.a = element.a.negate();
        element.b = element.b.negate();
        return element;
    }

    @Override
    public QuadraticExtensionFieldElement add(GenericFieldElement value, GenericFieldElement other) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;
        QuadraticExtensionFieldElement otherElement = (QuadraticExtensionFieldElement) other;

        // Coordinate-wise: (a1 + b1*X) + (a2 + b2*X) = (a1+a2) + (b1+b2)*X, stored into value.
        element.a = element.a.add(otherElement.a);
        element.b = element.b.add(otherElement.b);
        return element;
    }

    @Override
    public QuadraticExtensionFieldElement addOutOfPlace(PrimeCharacteristicFieldElement value,
                                                        PrimeCharacteristicFieldElement other) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;
        QuadraticExtensionFieldElement otherElement = (QuadraticExtensionFieldElement) other;

        // A new element over this field receives the coordinate sums; neither argument has its
        // coordinates reassigned.
        QuadraticExtensionFieldElement res = new QuadraticExtensionFieldElement(this);
        res.a = element.a.addOutOfPlace(otherElement.a);
        res.b = element.b.addOutOfPlace(otherElement.b);

        return res;
    }

    public QuadraticExtensionFieldElement add(QuadraticExtensionFieldElement value, PrimeFieldElement other) {
        // A prime-field scalar only changes the constant coordinate a, since it has no X part; b
        // stays as it is.
        value.a = value.a.addBase(other);
        return value;
    }

    @Override
    public QuadraticExtensionFieldElement subtract(GenericFieldElement value, GenericFieldElement other) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;
        QuadraticExtensionFieldElement otherElement = (QuadraticExtensionFieldElement) other;

        // Coordinate-wise difference written into value; subtractOutOfPlace below does the same
        // into a new element.
        element.a = element.a.subtract(otherElement.a);
        element.b = element.b.subtract(otherElement.b);
        return element;
    }

    @Override
    public QuadraticExtensionFieldElement subtractOutOfPlace(GenericFieldElement value, GenericFieldElement other) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;
        QuadraticExtensionFieldElement otherElement = (QuadraticExtensionFieldElement) other;

        QuadraticExtensionFieldElement res = new QuadraticExtensionFieldElement(this);
        res.a = element.a.subtractOutOfPlace(otherElement.a);
        res.b = element.b.subtractOutOfPlace(otherElement.b);

        return res;
    }

    /**
     * Everything that depends on the rule X^2 = non-residue is supplied by each concrete subclass.
     */
    public abstract QuadraticExtensionFieldElement multiply(GenericFieldElement value,
                                                            GenericFieldElement other);

    public abstract QuadraticExtensionFieldElement multiplyOutOfPlace(GenericFieldElement value,
                                                                      GenericFieldElement other);

    public abstract QuadraticExtensionFieldElement multiply(ExtensionFieldElement value,
                                                            PrimeFieldElement other);

    public abstract QuadraticExtensionFieldElement multiplyOutOfPlace(ExtensionFieldElement value,
                                                                      PrimeFieldElement other);

    public abstract QuadraticExtensionFieldElement multiply(GenericFieldElement value, BigInteger other);

    public abstract QuadraticExtensionFieldElement multiplyOutOfPlace(GenericFieldElement value,
                                                                      BigInteger other);

    public abstract QuadraticExtensionFieldElement multiplyByAdjointRoot(ExtensionFieldElement value);

    public abstract QuadraticExtensionFieldElement multiplyByAdjointRootOutOfPlace(ExtensionFieldElement value);

    public abstract QuadraticExtensionFieldElement multiplyBy2(PrimeCharacteristicFieldElement value);

    public abstract QuadraticExtensionFieldElement multiplyBy2OutOfPlace(PrimeCharacteristicFieldElement value);

    public abstract QuadraticExtensionFieldElement multiplyBy3(PrimeCharacteristicFieldElement value);

    public abstract QuadraticExtensionFieldElement multiplyBy3OutOfPlace(PrimeCharacteristicFieldElement value);

    public abstract QuadraticExtensionFieldElement multiplyByPowerOf2(PrimeCharacteristicFieldElement value,
                                                                      int power);

    public abstract QuadraticExtensionFieldElement multiplyByPowerOf2OutOfPlace(PrimeCharacteristicFieldElement value,
                                                                                int power);

    @Override
    public QuadraticExtensionFieldElement divide(GenericFieldElement value, GenericFieldElement other) {
        // A zero divisor is rejected before any inversion is attempted.
        if (other.isZero()) {
            throw new IllegalArgumentException("Division by zero.");
        }
        // The divisor is cloned, so inverting it never touches the caller's other; the quotient
        // then comes from the subclass's multiply.
        return this.multiply(value, other.clone().invert());
    }

    @Override
    public QuadraticExtensionFieldElement divideBy2(PrimeCharacteristicFieldElement value) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;
        // (a + b*X)/2 = a/2 + (b/2)*X, so halving each coordinate halves the element.
        element.a = element.a.divideBy2();
        element.b = element.b.divideBy2();
        return element;
    }

    @Override
    public QuadraticExtensionFieldElement conjugate(ExtensionFieldElement value) {
        return this.conjugate(value, 1);
    }

    @Override
    public QuadraticExtensionFieldElement conjugate(ExtensionFieldElement value, int power) {
        QuadraticExtensionFieldElement element = (QuadraticExtensionFieldElement) value;

        // Conjugation maps a + b*X to a - b*X, and applying it twice restores the element, so only
        // the parity of power matters: power 3 negates b, while power 2 returns the element
        // unchanged.
        if ((power & 1) == 1) {
            element.b = element.b.negate();
        }

        return element;
    }

    public abstract QuadraticExtensionFieldElement applyFrobenius(ExtensionFieldElement value, int exponent);

    public abstract QuadraticExtensionFieldElement invert(GenericFieldElement value);

    public abstract QuadraticExtensionFieldElement square(GenericFieldElement value);

    public abstract QuadraticExtensionFieldElement squareOutOfPlace(GenericFieldElement value);

    public abstract QuadraticExtensionFieldElement squareRoot(ExtensionFieldElement value);

    public abstract QuadraticExtensionFieldElement squareRoot(ExtensionFieldElement value,
                                                             boolean checkCharacter);

    @Override
    public QuadraticExtensionFieldElement getOne() {
        // One is 1 + 0*X and zero is 0 + 0*X, each built fresh from the sub-field's constants.
        return new QuadraticExtensionFieldElement(this,
                this.subField.getOne(), this.subField.getZero());
    }

    @Override
    public QuadraticExtensionFieldElement getZero() {
        return new QuadraticExtensionFieldElement(this,
                this.subField.getZero(), this.subField.getZero());
    }

    @Override
    public String toString() {
        StringBuilder desc = new StringBuilder();
        desc.append(subField);
        // Prints the field as the sub-field modulo X^2 minus the non-residue, its defining
        // polynomial.
        desc.append("/(X^2-");
        desc.append(nonResidue);
        desc.append(")");
        return desc.toString();
    }
}
