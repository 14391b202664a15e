package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;
import iaik.security.ec.math.field.QuadraticExtensionField;
import iaik.security.ec.math.field.QuadraticExtensionFieldByPrimeFactory;
import iaik.security.ec.math.field.QuadraticExtensionFieldElement;
import iaik.security.ec.math.field.SexticOverQuadraticTowerExtensionField;
import iaik.security.ec.math.field.SexticOverQuadraticTowerExtensionFieldFactory;

import java.math.BigInteger;

/**
 * Custom BN parameters given by x and coefficients c and d, from which the curve coefficient b is derived.
 *
 */
final class CustomBarretoNaehrigParameters extends BarretoNaehrigCurveParameters {

    /** 
     * Enumeration of the forms in which the coefficients c and d may be given. 
     */
    enum CoefficientForm {
        /** The coefficients c and d are given such that b = c^4 + d^6. */
        C4D6,
        /** The coefficients c and d are given such that b = c^6 + 4*d^4. */
        C64D4;
    }

    /** Value of c. */
    private final BigInteger coefficientC;

    /** Value of d. */
    private final BigInteger coefficientD;

    /** Form in which the coefficients c and d are given. */
    private final CoefficientForm shape;


    /**
     * Creates custom BN parameters consisting of a x-value, coefficients c and d, and the shape in which c and d are parametrized. 
     * 
     * @param x parameter of the BN curve
     * @param c c-coefficient of BN curve
     * @param d d-coefficient of BN curve
     * @param aShape form in which c and d are given
     */
    CustomBarretoNaehrigParameters(final BigInteger x, final BigInteger c, final BigInteger d, final CoefficientForm aShape) {
        super(x);
        // Nothing here checks c and d for null.
        this.coefficientC = c;
        this.coefficientD = d;
        this.shape = aShape;
    }

    /**
     * Example: C4D6 with c = 1, d = 1 gives b = 1 + 1 = 2, and C64D4 with the same values gives b
     * = 1 + 4 = 5. A null shape makes the switch throw NullPointerException.
     */
    @Override
    public PrimeFieldElement getCurveB() {
        final PrimeField fp = getBaseField();
        PrimeFieldElement c = fp.newElement(this.coefficientC);
        PrimeFieldElement d = fp.newElement(this.coefficientD);

        switch (this.shape) {
        case C4D6:
            // c^(2^2) = c^4.
            c = c.exponentiateByPowerOf2(2);
            d = d.exponentiate(6);
            break;
        case C64D4:
            c = c.exponentiate(6);
            // d^(2^2) * 2^2 = 4*d^4.
            d = d.exponentiateByPowerOf2(2).multiplyByPowerOf2(2);
            break;
        default:
            break;
        }
        return c.add(d);
    }

    /**
     * The twist coefficient b' is the conjugate of the sextic non-residue. The G2 coordinates
     * below satisfy y^2 = x^3 + b' only with this choice.
     */
    @Override
    public ExtensionFieldElement getTwistCoefficient() {
        return getSexticField().getNonResidue().conjugate();
    }

    /**
     * The non-residue is c^2 + d^3*i for C4D6 and c^3 + 2*d^2*i for C64D4. Its norm in F_p[i] is
     * c^4 + d^6 or c^6 + 4*d^4, which equals getCurveB(), so this switch and the one in getCurveB
     * must change together.
     */
    public SexticOverQuadraticTowerExtensionField getSexticField() {
        final PrimeField fp = getBaseField();
        PrimeFieldElement c = fp.newElement(this.coefficientC);
        PrimeFieldElement d = fp.newElement(this.coefficientD);

        switch (this.shape) {
        case C4D6:
            c = c.square();
            d = d.exponentiate(3);
            break;
        case C64D4:
            c = c.exponentiate(3);
            d = d.square().multiplyBy2();
            break;
        default:
            break;
        }
        final QuadraticExtensionField fp2 = getQuadraticField();
        final QuadraticExtensionFieldElement cdNonResidue = fp2.newElement(c, d);
        return SexticOverQuadraticTowerExtensionFieldFactory.getField(fp2, cdNonResidue);
    }

    public QuadraticExtensionField getQuadraticField() {
        // This is a field only when -1 is a non-residue mod p.
        final PrimeField fp = getBaseField();
        // F_p^2 = F_p[i] with i^2 = -1
        return QuadraticExtensionFieldByPrimeFactory.getField(fp, Constants.BIG_M1);
    }

    @Override
    public Coordinate getG1Coordinate(final PrimeCurveTypes curveType) {
        final PrimeField fp = getBaseField();
        final PrimeFieldElement cElement = fp.newElement(this.coefficientC);
        final PrimeFieldElement dElement = fp.newElement(this.coefficientD);

        final PrimeFieldElement cSqr = cElement.square();
        final PrimeFieldElement dSqr = dElement.square();

        // For C4D6, (-d^2, c^2) satisfies y^2 = c^4 = -d^6 + (c^4 + d^6). For C64D4, (-c^2, 2*d^2)
        // satisfies y^2 = 4*d^4 = -c^6 + (c^6 + 4*d^4).
        PrimeFieldElement x = null;
        PrimeFieldElement y = null;
        switch (this.shape) {
        case C4D6:
            x = dSqr.negate();
            y = cSqr;
            break;
        case C64D4:
            x = cSqr.negate();
            y = dSqr.multiplyBy2();
            break;
        default:
            break;
        }
        return createCoordinate(curveType, x, y);
    }

    @Override
    public Coordinate getG2Coordinate(final PrimeCurveTypes curveType) {
        final PrimeField fp = getBaseField();
        final QuadraticExtensionField fp2 = getQuadraticField();
        final PrimeFieldElement cElement = fp.newElement(this.coefficientC);
        final PrimeFieldElement dElement = fp.newElement(this.coefficientD);
        QuadraticExtensionFieldElement x = null;
        QuadraticExtensionFieldElement y = null;
        // For C4D6, x = -d*i and y = c, so x^3 = d^3*i and x^3 + (c^2 - d^3*i) = c^2 = y^2. For
        // C64D4, x = -c and y = (1 - i)*d, so y^2 = -2*d^2*i = x^3 + (c^3 - 2*d^2*i).
        switch (this.shape) {
        case C4D6:
            final PrimeFieldElement dNeg = dElement.negate();
            x = fp2.newElement(fp.getZero(), dNeg);
            y = fp2.newElementFromBaseField(cElement);
            break;
        case C64D4:
            x = fp2.newElementFromBaseField(cElement.negate());
            y = fp2.newElement(fp.getOne(), fp.getOne().negate()).multiplyByBase(dElement);
            break;
        default:
            break;
        }
        return createCoordinate(curveType, x, y);
    }

    @Override
    public TwistTypes getTwistType() {
        return TwistTypes.TYPE_D;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // The exact class match keeps equals symmetric against other BarretoNaehrigCurveParameters
        // subclasses.
        if (o == null || o.getClass() != CustomBarretoNaehrigParameters.class) {
            return false;
        }
        final CustomBarretoNaehrigParameters cbnp = (CustomBarretoNaehrigParameters) o;
        // shape is compared here; hashCode leaves it out, which stays consistent since equal
        // objects still hash equal.
        return this.x.equals(cbnp.x) && this.coefficientC.equals(cbnp.coefficientC) && this.coefficientD.equals(cbnp.coefficientD)
                && this.shape == cbnp.shape;
    }

    @Override
    public int hashCode() {
        // << binds tighter than ^, so this is x ^ (c << 16) ^ (d << 24) on the int hashes. Bits
        // shifted past 32 are dropped.
        return this.x.hashCode() ^ this.coefficientC.hashCode() << 16 ^ this.coefficientD.hashCode() << 24;
    }

    @Override
    public String toString() {
        // b is recomputed in the field on every call.
        return "BN parameter x = " + this.x + ", b = " + getCurveB().toBigInteger() + " with c = " +
                this.coefficientC + ", d = " + this.coefficientD;
    }

    @Override
    public ExtensionField getQuadraticExtensionField() {
        return getQuadraticField();
    }

    @Override
    public ExtensionField getSexticExtensionField() {
        return getSexticField();
    }
}
