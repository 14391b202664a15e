/*
 * Turns a BN family parameter x into validated curve parameters and shares them through one cache
 * keyed by x. A request checks the cache, then rejects x unless the derived field prime p is 3 mod
 * 4 and 1 mod 3 and both p and the order r test as probable primes. It then tries coefficient
 * choices, sparse powers of two before consecutive field elements, until isValid accepts one.
 * isValid checks the G1 generator against the order, then checks G2 through verifyOrderPoint,
 * which stores a derived G2 generator on the parameters it checks. validate and isValidCurve let
 * other factories put ready-made parameters into the same cache.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;
import iaik.security.ec.math.field.PrimeFieldElement;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

final class BigIntegerParametersFactory {

    /**
     * Holds the first parameters stored for each x. createParameters and validate both write with
     * putIfAbsent, so a later object for the same x never replaces an earlier one, and concurrent
     * callers share one instance.
     */
    private static final ConcurrentHashMap<BigInteger, BarretoNaehrigCurveParameters> parametersCache =
            new ConcurrentHashMap<>();

    /**
     * The two memory-saving optimization levels get projective coordinates and every other level
     * gets extended Jacobian ones; this one choice picks the curve classes and the slot used for
     * the stored G2 generator.
     */
    private static final PrimeCurveTypes selectCoordinateType() {
        switch (ECCelerate.getOptimizationLevel()) {
        case LIMITED_MEMORY:
        case MEMORY:
            return PrimeCurveTypes.PROJECTIVE;
        default:
            return PrimeCurveTypes.EXTENDED_JACOBIAN;
        }
    }

    /**
     * Passes no additional parameter, so createParameters goes from the prime checks straight to
     * the sparse and non-sparse searches; returns null when x fails the prime checks or no
     * coefficient passes isValid.
     */
    public static BarretoNaehrigCurveParameters getParameters(final BigInteger pParameterOfFamily) {
        if (pParameterOfFamily == null) {
            throw new NullPointerException("x is null!");
        }

        return createParameters(pParameterOfFamily, null);
    }

    private static BarretoNaehrigCurveParameters createParameters(final BigInteger pParameterOfFamily,
            final BigInteger pAdditionalParameter) {
        BarretoNaehrigCurveParameters parameters = parametersCache.get(pParameterOfFamily);
        if (parameters != null) {
            return parameters;
        }

        final BigInteger p = BarretoNaehrigCurveParameters.computeFieldPrime(pParameterOfFamily);
        final BigInteger r = BarretoNaehrigCurveParameters.computeOrder(pParameterOfFamily);

        // Masking with 3 keeps the two lowest bits, so this is the p ≡ 3 (mod 4) test without a
        // division. For example, p = 103 has low bits 11 and 103 mod 3 = 1, so it passes the first
        // two tests. A rejected x is not cached, so the tests run again on every call.
        if ((p.intValue() & 0x03) != 0x03 || !p.mod(Constants.BIG_3).equals(Constants.BIG_1)
                || !p.isProbablePrime(Constants.MILLER_RABIN_CERTAINTY)
                || !r.isProbablePrime(Constants.MILLER_RABIN_CERTAINTY)) {
            return null;
        }

        // The M-twist design is tried first and the D-twist one only if it fails isValid; calls
        // from getParameters pass null and skip both branches.
        if (pAdditionalParameter != null) {
            final BarretoNaehrigCurveParameters explicitTwistParameters = new MTwistCurveParameters(
                    pParameterOfFamily, pAdditionalParameter);
            if (isValid(explicitTwistParameters)) {
                parameters = explicitTwistParameters;
            }
        }

        if (pAdditionalParameter != null && parameters == null) {
            final BarretoNaehrigCurveParameters explicitTwistParameters = new DTwistCurveParameters(pParameterOfFamily,
                    pAdditionalParameter);
            if (isValid(explicitTwistParameters)) {
                parameters = explicitTwistParameters;
            }
        }

        // Sparse power-of-two coefficients are preferred; the walk over field elements runs only
        // when no sparse pair passes.
        if (parameters == null) {
            parameters = findSparseParameters(pParameterOfFamily, p);
        }
        if (parameters == null) {
            parameters = findNonSparseParameters(pParameterOfFamily, p);
        }

        if (parameters == null) {
            return null;
        }

        // If another thread stored parameters for x after the lookup above, putIfAbsent returns
        // those and they are returned instead.
        final BarretoNaehrigCurveParameters rv = parametersCache.putIfAbsent(pParameterOfFamily, parameters);

        return rv != null ? rv : parameters;
    }

    private static BarretoNaehrigCurveParameters findSparseParameters(final BigInteger pParameterOfFamily,
            final BigInteger pPrime) {
        // Indices run up to m*m with m = p.bitLength() - 1; pairs whose powers reach p are dropped
        // by the compareTo checks below.
        final int minimumBitLength = pPrime.bitLength() - 1;
        for (int i = 0; i < minimumBitLength * minimumBitLength; i++) {
            // walk through all pairs of exponents, diagonal by diagonal
            final int exp2 = (int) Math.floor((Math.sqrt(1 + (i << 3)) - 1) / 2);
            final int exp1 = i - ((exp2 * (exp2 + 1)) >>> 1);
            final int exp0 = exp2 - exp1;

            final BigInteger coefficient0 = Constants.BIG_1.shiftLeft(exp0);
            final BigInteger coefficient1 = Constants.BIG_1.shiftLeft(exp1);
            // Each pair is tried in C4D6 form before C64D4, and the first that passes isValid is
            // returned, so smaller exponent sums win.
            if (coefficient0.compareTo(pPrime) < 0 && coefficient1.compareTo(pPrime) < 0) {
                CustomBarretoNaehrigParameters candidate = new CustomBarretoNaehrigParameters(pParameterOfFamily,
                        coefficient0, coefficient1, CustomBarretoNaehrigParameters.CoefficientForm.C4D6);
                if (isValid(candidate)) {
                    return candidate;
                }
                candidate = new CustomBarretoNaehrigParameters(pParameterOfFamily, coefficient0, coefficient1,
                        CustomBarretoNaehrigParameters.CoefficientForm.C64D4);
                if (isValid(candidate)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    private static BarretoNaehrigCurveParameters findNonSparseParameters(final BigInteger pParameterOfFamily,
            final BigInteger pPrime) {
        // b takes 1, 2, ..., p - 1 and finally 0, when adding one to p - 1 wraps; after that last
        // round the loop ends and null is returned.
        final PrimeField field = PrimeFieldByPrimeFactory.getField(pPrime);

        PrimeFieldElement bElement = field.getZero();
        do {
            bElement = bElement.add(field.getOne());
            final BigInteger b = bElement.toBigInteger();

            // choose a design that supports an M-twisted sextic curve
            final MTwistCurveParameters curveMTwist =
                    new MTwistCurveParameters(pParameterOfFamily, b);
            if (isValid(curveMTwist)) {
                return curveMTwist;
            }

            // alternative design that supports a D-twisted sextic curve
            final DTwistCurveParameters curveDTwist =
                    new DTwistCurveParameters(pParameterOfFamily, b);
            if (isValid(curveDTwist)) {
                return curveDTwist;
            }

        } while (!bElement.isZero());

        return null;
    }

    /**
     * Does not write the cache, but a success can leave a derived G2 generator stored on
     * pParameters.
     */
    static boolean isValid(final BarretoNaehrigCurveParameters pParameters) {
        final EllipticCurve curve = createCurveWithCoordinate(pParameters);

        final ECPoint g = curve.getGenerator();
        if (g == null) {
            return false;
        }

        if (!g.multiplyPoint(curve.getOrder()).isNeutralPoint()) {
            return false;
        }

        return verifyOrderPoint(pParameters);
    }

    private static boolean verifyOrderPoint(final BarretoNaehrigCurveParameters pParameter) {
        final BigInteger r = pParameter.getOrder();

        // G2 curve over the extension field, built with getCurveOrder(); its Frobenius mapper
        // supplies the tau maps used in multiplyFrobeniusPoint.
        final EllipticCurve curve = createCurve(pParameter);

        ECPoint secondGroupPoint = null;

        final PrimeCurveTypes type = selectCoordinateType();
        // A stored G2 generator is used directly; otherwise one is derived from the
        // second-group coordinate.
        final Coordinate precomputed = pParameter.getG2Generator(type);
        if (precomputed == null) {
            final Coordinate secondGroupCoordinate = pParameter.getSecondGroupCoordinate(type);
            if (secondGroupCoordinate == null) {
                return false;
            }
            // point taken from the second group coordinate
            secondGroupPoint = new ECPoint(curve, secondGroupCoordinate);
            // map it to an element of the group of order r
            secondGroupPoint = multiplyFrobeniusPoint(secondGroupPoint, pParameter.getX());
            if (secondGroupPoint.isNeutralPoint()) {
                return false;
            }
        } else {
            secondGroupPoint = new ECPoint(curve, precomputed);
        }
        // Multiplies a clone, leaving secondGroupPoint for storing below.
        if (!secondGroupPoint.clone().multiplyPoint(r).isNeutralPoint()) {
            return false;
        }
        // Only a derived point is stored, after scalePoint, so later calls with the same
        // coordinate type take the precomputed branch and skip the Frobenius map.
        if (precomputed == null) {
            pParameter.setG2Generator(secondGroupPoint.scalePoint().getCoordinate());
        }
        return true;
    }

    /**
     * With pFullTest false, parameters already holding a G2 generator pass without any check. In
     * both modes a passing object is cached unless x is already present.
     */
    static boolean validate(final BarretoNaehrigCurveParameters pParameters, final boolean pFullTest) {
        final BigInteger p = pParameters.getFieldPrime();
        final BigInteger r = pParameters.getOrder();

        // The full test repeats the prime checks of createParameters, so parameters built
        // elsewhere face the same filter as searched ones.
        if (pFullTest && ((p.intValue() & 0x03) != 0x03 || !p.mod(Constants.BIG_3).equals(Constants.BIG_1)
                || !p.isProbablePrime(Constants.MILLER_RABIN_CERTAINTY)
                || !r.isProbablePrime(Constants.MILLER_RABIN_CERTAINTY))) {
            return false;
        }

        if (pFullTest) {
            if (!isValid(pParameters)) {
                return false;
            }
        } else if (pParameters.getG2Generator(selectCoordinateType()) == null){
            if (!verifyOrderPoint(pParameters)) {
                return false;
            }
        }

        // Keyed by getX(), so a later getParameters(x) returns this object instead of searching;
        // if x is already cached the earlier entry stays and true is still returned.
        parametersCache.putIfAbsent(pParameters.getX(), pParameters);

        return true;
    }

    static boolean isValidCurve(final BarretoNaehrigCurveParameters pParameters) {
        return validate(pParameters, false);
    }


    private static EllipticCurve createCurve(final BarretoNaehrigCurveParameters pParameters) {
        final ExtensionField field = pParameters.getExtensionField();
        final ExtensionFieldElement b = pParameters.getExtensionFieldElement();
        final BigInteger r = pParameters.getCurveOrder();
        AbstractWeierstrassCurve2 curve = null;

        switch (selectCoordinateType()) {
        case EXTENDED_JACOBIAN:
            curve = new ZeroACurve(field, b, r, null, new BarretoNaehrigProjectiveFrobeniusMapper(pParameters));
            break;
        case JACOBIAN:
            curve = new JacobianCurveAlt(field, b, r, null, new BarretoNaehrigProjectiveFrobeniusMapper(pParameters));
            break;
        case PROJECTIVE:
            curve = new JacobianCurveAlt(field, b, r, null, new BarretoNaehrigJacobianFrobeniusMapper(pParameters));
            break;
        default:
            throw new IllegalStateException("Only (extended) Jacobian and "
                    + "standard projective coordinates are being supported!");
        }

        return curve;
    }

    /**
     * The G1 coordinate is cast to the class of the selected type, so a coordinate of another
     * class throws ClassCastException.
     */
    private static EllipticCurve createCurveWithCoordinate(final BarretoNaehrigCurveParameters pParameters) {
        final PrimeField field = pParameters.getPrimeField();
        final PrimeFieldElement b = pParameters.getCoefficientElement();
        final BigInteger r = pParameters.getOrder();
        AbstractWeierstrassCurve2 curve = null;

        // The G1 coordinate for the chosen type goes to the curve constructor; isValid then asks
        // the curve for its generator and rejects null.
        final Coordinate g1Coordinate = pParameters.getFirstGroupCoordinate(selectCoordinateType());

        switch (selectCoordinateType()) {
        case EXTENDED_JACOBIAN:
            curve = new ZeroACurve(field, b, r, (ExtendedJacobianCoordinate) g1Coordinate);
            break;
        case JACOBIAN:
            curve = new JacobianCurveAlt(field, b, r, (JacobianCoordinate) g1Coordinate);
            break;
        case PROJECTIVE:
            curve = new JacobianCurveAlt(field, b, r, (ProjectiveCoordinate) g1Coordinate);
            break;
        default:
            throw new IllegalStateException("Only (extended) Jacobian and "
                    + "standard projective coordinates are being supported!");
        }

        return curve;
    }

    /**
     * Maps the point P using the parameter x of the family of curves.
     *
     * @param pPoint
     *            the point to be mapped.
     * @param pMultiplier
     *            the parameter (x) of the family of curves.
     * @return the combined point.
     */
    private static ECPoint multiplyFrobeniusPoint(final ECPoint pPoint, final BigInteger pMultiplier) {
        // The point is multiplied by |x| and the sign applied by negation, e.g. x = -5 gives [5]P
        // negated, i.e. [-5]P; the clone keeps pPoint for the tau^3 term.
        ECPoint scaledPoint = pPoint.clone().multiplyPoint(pMultiplier.abs());
        if (pMultiplier.signum() < 0) {
            scaledPoint = scaledPoint.negatePoint();
        }

        final AbstractWeierstrassCurve2 curve = (AbstractWeierstrassCurve2) pPoint.getCurve();
        // Built from a clone so scaledPoint is still [x]P for the last two terms.
        final ECPoint threeXP = scaledPoint.clone().multiplyPoint(Constants.BIG_3);
        // tauPointPower(P, 3) + [x]P + tauPoint([3x]P) + tauPointPower([x]P, 2)
        return curve.tauPointPower(pPoint, 3).addPoint(scaledPoint).addPoint(curve.tauPoint(threeXP))
                .addPoint(curve.tauPointPower(scaledPoint, 2));
    }

}
