package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Parameters of a Barreto-Naehrig curve y^2 = x^3 + b over F_p with p = 36x^4 + 36x^3 + 24x^2 + 6x + 1 and prime
 * order r = 36x^4 + 36x^3 + 18x^2 + 6x + 1, and of its sextic twist y^2 = x^3 + b' over F_p^2, which holds G2.
 * Subclasses give b, b', the fields and the generators.
 */
abstract class BarretoNaehrigCurveParameters {

    /** Types of the sextic twist: b' = b * xi (M-type) or b' = b / xi (D-type). */
    enum TwistTypes {
        TYPE_M, TYPE_D
    }

    /** The parameter x of the family; {@code seed} is the same value. */
    final BigInteger x, seed;

    /** The affine G2 generator, once known. */
    private AffineCoordinate g2Generator;

    BarretoNaehrigCurveParameters(final BigInteger x) {
        this.x = x;
        // seed always equals x, so getSeed and getX return the same value.
        this.seed = x;
    }

    /**
     * Example with x = 1: 36 + 36 + 24 + 6 + 1 = 103. x is not checked and may be negative.
     */
    static BigInteger computeFieldPrime(final BigInteger x) {
        // 36x^4 + 36x^3 + 24x^2 + 6x + 1, by Horner's rule
        return x.multiply(BigInteger.valueOf(36)).add(BigInteger.valueOf(36)).multiply(x).add(BigInteger.valueOf(24))
                .multiply(x).add(Constants.BIG_6).multiply(x).add(BigInteger.ONE);
    }

    /**
     * Example with x = 1: 103 - 6 = 97, which is 36 + 36 + 18 + 6 + 1.
     */
    static BigInteger computeOrder(final BigInteger x) {
        // p - 6x^2: 36x^4 + 36x^3 + 18x^2 + 6x + 1
        return computeFieldPrime(x).subtract(x.multiply(x).multiply(Constants.BIG_6));
    }

    /**
     * This and the getters below, up to getSecondGroupCoordinate, only forward to other getters
     * under other names.
     */
    BigInteger getX() {
        return x;
    }

    BigInteger getSeed() {
        return seed;
    }

    /**
     * The prime is recomputed from x on every call and not cached.
     */
    BigInteger getFieldPrime() {
        return computeFieldPrime(x);
    }

    BigInteger getPrime() {
        return getFieldPrime();
    }

    BigInteger getOrder() {
        return computeOrder(x);
    }

    BigInteger getGroupOrder() {
        return getOrder();
    }

    /** The order r(2p - r) of the twist over F_p^2. */
    BigInteger getCurveOrder() {
        // Example with x = 1: 97 * (2 * 103 - 97) = 97 * 109 = 10573.
        final BigInteger r = getOrder();
        return r.multiply(getFieldPrime().shiftLeft(1).subtract(r));
    }

    PrimeField getPrimeField() {
        return PrimeFieldByPrimeFactory.getField(getFieldPrime());
    }

    PrimeField getBaseField() {
        return getPrimeField();
    }

    public abstract PrimeFieldElement getCurveB();

    public abstract ExtensionFieldElement getTwistCoefficient();

    public abstract TwistTypes getTwistType();

    /** F_p^2, the field of the twist. */
    public abstract ExtensionField getQuadraticExtensionField();

    /** F_p^12 as a sextic tower over F_p^2, the target field. */
    public abstract ExtensionField getSexticExtensionField();

    /** A point of G1 in the given coordinates, or null. */
    public abstract Coordinate getG1Coordinate(PrimeCurveTypes curveType);

    /** A point of the twist in the given coordinates, or null; not necessarily in G2. */
    public abstract Coordinate getG2Coordinate(PrimeCurveTypes curveType);

    PrimeFieldElement getCoefficientElement() {
        return getCurveB();
    }

    ExtensionFieldElement getExtensionFieldElement() {
        return getTwistCoefficient();
    }

    ExtensionField getExtensionField() {
        return getQuadraticExtensionField();
    }

    ExtensionField getTowerField() {
        return getSexticExtensionField();
    }

    ExtensionField getField() {
        return getSexticExtensionField();
    }

    Coordinate getFirstGroupCoordinate(final PrimeCurveTypes curveType) {
        return getG1Coordinate(curveType);
    }

    Coordinate getSecondGroupCoordinate(final PrimeCurveTypes curveType) {
        return getG2Coordinate(curveType);
    }

    /** Stores the G2 generator from a scaled coordinate. */
    void setG2Generator(final Coordinate generator) {
        // Only x and y are kept as affine values, so the coordinate must already be scaled. Any
        // other component is dropped.
        this.g2Generator = new AffineCoordinate(generator.getX(), generator.getY());
    }

    /** The G2 generator in the given coordinates, or null if none is known yet. */
    Coordinate getG2Generator(final PrimeCurveTypes curveType) {
        // Each call builds a new coordinate from clones of the stored x and y.
        return g2Generator == null ? null
                : createCoordinate(curveType, g2Generator.getX().clone(), g2Generator.getY().clone());
    }

    static Coordinate createCoordinate(final PrimeCurveTypes curveType, final GenericFieldElement x,
            final GenericFieldElement y) {
        // A null curveType throws NullPointerException. Any type other than the three named ones
        // falls through to ExtendedJacobianCoordinate.
        switch (curveType) {
        case AFFINE:
            return new AffineCoordinate(x, y);
        case PROJECTIVE:
            return new ProjectiveCoordinate(x, y);
        case JACOBIAN:
            return new JacobianCoordinate(x, y);
        default:
            return new ExtendedJacobianCoordinate(x, y);
        }
    }
}
