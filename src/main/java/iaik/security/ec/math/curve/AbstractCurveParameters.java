/*
 * Holds the shared part of the two BN twist variants. It stores the coefficient b of y^2 = x^3 + b
 * next to the seed kept by the superclass, and it builds the quadratic and sextic tower fields on
 * demand from ExtensionFieldFactory. It also derives default generator coordinates at x = 1, both
 * on the curve and on its twist. Subclasses supply only the twist coefficient and the twist type,
 * which getG2Coordinate, equals, hashCode and toString read back.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.ExtensionFieldFactory;
import iaik.security.ec.math.field.PrimeFieldElement;
import iaik.security.ec.math.field.QuadraticExtensionField;
import iaik.security.ec.math.field.SexticOverQuadraticTowerExtensionField;

import java.math.BigInteger;

abstract class AbstractCurveParameters extends BarretoNaehrigCurveParameters {

    /**
     * The coefficient b of the curve equation y^2 = x^3 + b.
     */
    final BigInteger curveB;

    AbstractCurveParameters(BigInteger seed, BigInteger curveB) {
        super(seed);
        this.curveB = curveB;
    }

    @Override
    public PrimeFieldElement getCurveB() {
        // Converts the stored integer into the prime field on every call; nothing is cached.
        return getPrimeField().newElement(curveB);
    }

    public SexticOverQuadraticTowerExtensionField getSexticField() {
        // The sextic field is built as degree 6 over the quadratic field, not over the prime
        // field, and the cast relies on the factory returning the tower type for that base.
        return (SexticOverQuadraticTowerExtensionField) ExtensionFieldFactory.getField(getQuadraticField(), 6);
    }

    public QuadraticExtensionField getQuadraticField() {
        return (QuadraticExtensionField) ExtensionFieldFactory.getField(getPrimeField(), 2);
    }

    @Override
    public Coordinate getG1Coordinate(PrimeCurveTypes curveType) {
        // point with x = 1, hence y = sqrt(1 + b)
        PrimeFieldElement b = getCurveB();

        PrimeFieldElement ySquared = b.add(b.getField().getOne());
        PrimeFieldElement y = ySquared.squareRoot();
        // A null root means 1 + b is not a square in the prime field, so there is no point with x
        // = 1. Callers get null, not a different x.
        if (y == null) {
            return null; // no such point on this curve
        }

        return createCoordinate(curveType, y.getField().getOne(), y);
    }

    @Override
    public Coordinate getG2Coordinate(PrimeCurveTypes curveType) {
        /*
         * point on the twist with x = 1, hence y = sqrt(1 + b')
         */
        ExtensionFieldElement one = getQuadraticField().getOne();
        // Supplied by the subclass, so D-type and M-type twists give different y values at the
        // same x.
        ExtensionFieldElement bp = getTwistCoefficient();

        // One cubed is one, so ySquared holds 1 + b', the value of y^2 on the twist at x = 1.
        ExtensionFieldElement ySquared = bp.add(one.clone().exponentiate(3));
        ExtensionFieldElement y = ySquared.squareRoot();
        if (y == null) {
            return null; // no such point on this curve
        }

        return createCoordinate(curveType, one, y);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AbstractCurveParameters)) {
            return false;
        }

        AbstractCurveParameters other = (AbstractCurveParameters) obj;
        // The twist type is part of equality, so D-type and M-type parameters with the same seed
        // and b are not equal. hashCode mixes the same three values.
        return seed.equals(other.seed) && curveB.equals(other.curveB) && getTwistType().equals(other.getTwistType());
    }

    @Override
    public int hashCode() {
        return seed.hashCode() ^ (curveB.hashCode() << 16) ^ (getTwistType().hashCode() << 24);
    }

    @Override
    public String toString() {
        return "BN parameter x = " + seed + ", b = " + curveB + " (twists type: " + getTwistType() + ")";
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
