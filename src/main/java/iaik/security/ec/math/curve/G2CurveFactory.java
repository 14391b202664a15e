package iaik.security.ec.math.curve;

import iaik.security.ec.common.SecurityStrength;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;

import java.math.BigInteger;

/**
 * Factory for G2 curves of BN parameter sets, i.e. curves y^2 = x^3 + b' over the quadratic extension field with the
 * twist coefficient b'.
 *
 */
final class G2CurveFactory {

    /** The list of all curve names. */
    public static final String[] curveNames = StandardBarretoNaehrigParameters.ALL_NAMES;

    /**
     * Creates a G2-curve for the given BN curve.
     *
     * @param type type of curve to return
     * @param parameters non-null BN curve parameters
     * @return the G2-curve associated with the BN parameters
     */
    static AbstractWeierstrassCurve2 createCurve(final PrimeCurveTypes type, final BarretoNaehrigCurveParameters parameters) {
        // The explicit check makes a null fail here with this message, before any method is called
        // on it.
        if (parameters == null) {
            throw new NullPointerException("parameters may not be null.");
        }
        AbstractWeierstrassCurve2 result = null;
        final ExtensionField fp2 = parameters.getQuadraticExtensionField();
        final ExtensionFieldElement fp2Twist = parameters.getTwistCoefficient();
        // g2 must be the coordinate subclass matching type, or the cast in the chosen case throws
        // ClassCastException.
        final Coordinate g2 = parameters.getG2Generator(type);
        final BigInteger order = parameters.getOrder();

        switch (type) {
        case PROJECTIVE:
            result = new JacobianCurveAlt(fp2, fp2Twist, order, (ProjectiveCoordinate) g2, new BarretoNaehrigJacobianFrobeniusMapper(parameters));
            break;
        case JACOBIAN:
            result = new ZeroCoefficientJacobianCurve(fp2, fp2Twist, order, (JacobianCoordinate) g2, new BarretoNaehrigProjectiveFrobeniusMapper(parameters));
            break;
        case EXTENDED_JACOBIAN:
            result = new ZeroACurve(fp2, fp2Twist, order, (ExtendedJacobianCoordinate) g2, new BarretoNaehrigExtendedJacobianFrobeniusMapper(parameters));
            break;
        case AFFINE:
            // Only the affine curve takes the zero a-coefficient explicitly. The other curve
            // classes take only b' = fp2Twist.
            result = new AffineCurve(fp2, fp2.getZero(), fp2Twist, order, (AffineCoordinate) g2, new BarretoNaehrigAffineFrobeniusMapper(parameters));
            break;
        default:
            throw new IllegalArgumentException("Curve type " + type + " is not supported.");
        }

        // The decoder is attached after the curve is built, so the mapper reads a complete curve.
        // Every curve from this factory hashes with the 256-bit-strength digest.
        result.setHashToPointMapper(new HashToPointMapper(result, SecurityStrength.getMessageDigest(SecurityStrength.S256_BITS)));
        return result;
    }
}
