/*
 * Extension fields built as a degree-n extension of a sub-field by a non-residue share this base.
 * The constructor derives cardinality, tower depth and the prime base field from the sub-field,
 * the degree and the non-residue, and equality and hashing look only at those three inputs. Batch
 * inversion goes to one static inverter shared by all extension fields. Exponentiation goes to a
 * per-field exponentiator. exponentiateByPowerOf2 relies on the subclass's square.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

abstract class AbstractExtensionField implements ExtensionField {

    /** The base field of the finite field. */
    final PrimeField baseField;

    /** The sub-field over which the field is constructed. */
    final PrimeCharacteristicField subField;

    /** The non-residue of the sub-field defining this extension. */
    final PrimeCharacteristicFieldElement nonResidue;

    /**
     * Degree over the immediate sub-field only; getDegreeOverBaseField multiplies the degrees down
     * the tower to get the total.
     */
    final int degree;

    /** Cardinality of this field. */
    private final BigInteger cardinality;

    /** The depth of this extension level in the tower of fields. */
    private final int depth;

    /** Exponentiator instance used to perform exponentiation operations. */
    private final ExponentiationOperation exponentiator;

    /**
     * One instance serves every extension field; it is fetched once when the class is loaded.
     */
    private final static BatchInverter inverter = BatchInverter.getInstance();


    AbstractExtensionField(PrimeCharacteristicField subField, int degree, PrimeCharacteristicFieldElement nonResidue) {
        this.baseField = (PrimeField) subField.getBaseField();
        this.subField = subField;
        this.nonResidue = nonResidue;
        // A prime sub-field gives depth 1, and each extension stacked on top adds one, so a
        // quadratic field over a cubic field over a prime field has depth 2.
        this.depth = (subField instanceof ExtensionField) ?
                ((ExtensionField) subField).getDepth() + 1 : 1;
        this.degree = degree;
        // The sub-field cardinality raised to the degree: p^2 for a quadratic extension of GF(p),
        // and (p^3)^2 = p^6 for a quadratic extension of a cubic one.
        this.cardinality = subField.getCardinality().pow(degree);
        this.exponentiator = ExponentiatorFactory.getInstance();
    }

    @Override
    public GenericFieldElement getNonResidue() {
        // A clone is handed out so that in-place element operations by callers cannot change the
        // field's own non-residue.
        return nonResidue.clone();
    }

    @Override
    public GenericFieldElement[] invertElements(GenericFieldElement[] elements) {
        return inverter.invertAll(elements);
    }

    @Override
    public ExtensionFieldElement exponentiate(GenericFieldElement base, BigInteger power) {
        return (ExtensionFieldElement) exponentiator.exponentiate(base, power);
    }

    @Override
    public ExtensionFieldElement exponentiate(GenericFieldElement base, int power) {
        return (ExtensionFieldElement) exponentiator.exponentiate(base, power);
    }

    @Override
    public ExtensionFieldElement exponentiateByPowerOf2(GenericFieldElement base, int powerOf2) {
        // Squares powerOf2 times to reach base^(2^powerOf2), e.g. 3 squarings give base^8; for
        // powerOf2 of 0 or less the loop is skipped and the same object is returned.
        ExtensionFieldElement toReturn = (ExtensionFieldElement) base;
        for (int i = 0; i < powerOf2; i++) {
            toReturn = square(toReturn);
        }
        return toReturn;
    }

    @Override
    public BigInteger getCardinality() {
        return cardinality;
    }

    @Override
    public FieldTypes getFieldType() {
        return FieldTypes.EXTENSION_FIELD;
    }

    @Override
    public int getFieldSize() {
        // Bit size multiplies up the tower, e.g. a quadratic extension of a 256-bit prime field
        // reports 512.
        return subField.getFieldSize() * degree;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public int getDegree() {
        return degree;
    }

    @Override
    public int getDegreeOverBaseField() {
        // Recurses down the tower until a prime sub-field yields null, e.g. quadratic over cubic
        // over GF(p) gives 2 * 3 = 6.
        ExtensionField subField = getSubField();
        if (subField == null) {
            return getDegree();
        } else {
            return getDegree() * subField.getDegreeOverBaseField();
        }
    }

    @Override
    public PrimeField getBaseField() {
        return (PrimeField) this.subField.getBaseField();
    }

    @Override
    public ExtensionField getSubField() {
        if (subField instanceof ExtensionField) {
            return (ExtensionField) subField;
        } else {
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Shift binds tighter than XOR, so the non-residue hash is shifted by 16 before combining;
        // the degree is left out, which still agrees with equals.
        return subField.hashCode() ^ nonResidue.hashCode() << 16;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof AbstractExtensionField)) {
            return false;
        }

        AbstractExtensionField other = (AbstractExtensionField) obj;
        // Cardinality, depth and base field are derived from these three in the constructor, so
        // they need no separate comparison.
        return this.degree == other.degree && this.subField.equals(other.subField)
                && this.nonResidue.equals(other.nonResidue);
    }
}
