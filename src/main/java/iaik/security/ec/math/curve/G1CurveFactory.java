/*
 * Builds first-group curves for Barreto-Naehrig parameters, given either directly or by a name
 * that StringParametersFactory resolves. The requested coordinate type picks the curve class, and
 * each curve gets a hash-to-point mapper before it is returned.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.SecurityStrength;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

final class G1CurveFactory {

    private static final String[] curveNames = StandardBarretoNaehrigParameters.ALL_NAMES;

    static AbstractWeierstrassCurve2 createCurve(PrimeCurveTypes curveType, BarretoNaehrigCurveParameters bnp) {
        if (bnp == null) {
            throw new NullPointerException("parameters may not be null!");
        }

        AbstractWeierstrassCurve2 result = null;
        PrimeField pf = bnp.getPrimeField();
        PrimeFieldElement b = bnp.getCoefficientElement();
        // The generator coordinate is fetched for the same curveType that the switch uses, because
        // each branch casts it to that branch's coordinate class. A mismatch would throw
        // ClassCastException.
        Coordinate bp = bnp.getFirstGroupCoordinate(curveType);
        BigInteger groupOrder = bnp.getGroupOrder();

        switch (curveType) {
            case PROJECTIVE:
                result = new JacobianCurveAlt(pf, b, groupOrder, (ProjectiveCoordinate) bp);
                break;

            case JACOBIAN:
                result = new ZeroCoefficientJacobianCurve(pf, b, groupOrder, (JacobianCoordinate) bp);
                break;

            case EXTENDED_JACOBIAN:
                result = new ZeroACurve(pf, b, groupOrder, (ExtendedJacobianCoordinate) bp);
                break;

            case AFFINE:
                // The affine curve also takes the field's zero element, passed before b.
                result = new AffineCurve(pf, pf.getZero(), b, groupOrder, (AffineCoordinate) bp);
                break;

            default:
                throw new IllegalArgumentException("Curve type " + curveType + " is not supported.");
        }
        // The mapper uses the 128-bit strength digest whatever the parameters. It is attached
        // after construction because it needs the finished curve.
        result.setHashToPointMapper(new HashToPointMapper(result, SecurityStrength
                .getMessageDigest(SecurityStrength.S128_BITS)));
        return result;
    }

    static AbstractWeierstrassCurve2 createCurveByName(PrimeCurveTypes curveType, String name) {
        if (name == null) {
            throw new NullPointerException("name may not be null!");
        }

        BarretoNaehrigCurveParameters bp = StringParametersFactory.getByName(name);
        return createCurve(curveType, bp);
    }

    static String[] getCurveNames() {
        // Hands out a copy, so callers cannot change the shared name array.
        return curveNames.clone();
    }
}
