package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;

import java.math.BigInteger;

/**
 * 
 * <p>
 * Simple factory class for Curve, inverse, cofactor method initialization.
 * 
 * 
 */
final class CurveFactory {

    // --- public API

    /**
     * Creates a {@link PrecomputedMultiplier} of the specified
     * type (<code>type</code>) for the specified curve <code>c</code>.
     * 
     * @param type
     *          The type of the {@link PrecomputedMultiplier} to initialize.
     * @param c
     *          The curve of the {@link PrecomputedMultiplier} to initialize.
     * @return A {@link PrecomputedMultiplier} of the specified type (
     *         <code>type</code>) for the specified curve <code>c</code>
     * @throws Exception
     *           If it wasn't possible to create the requested type of
     *           {@link PrecomputedMultiplier}
     */
    static PrecomputedMultiplier createPrecomputation(
            EllipticCurve.MultiplierType type, EllipticCurve c) throws Exception {

        switch (type) {
            default:
                // The comb multipliers come with the add-on, which is absent.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * initialize a new curve of type <code>curveType</code>.
     * 
     * @return a new initialized curve of type <code>curveType</code>
     */
    static BinaryCurve createBinaryCurve(BinaryCurveTypes curveType
            , BinaryField field, BigInteger a, BigInteger b, BigInteger order
            , BigInteger cofactor, BinaryFieldElement px, BinaryFieldElement py) {

        BinaryCurve curve = null;
        // A base point is built only if both coordinates are given; otherwise the curve is created
        // without one.
        final boolean hasBasePoint = px != null && py != null;
        switch (curveType) {
            case AFFINE:
                curve = new AffineBinaryCurve2(field, a, b, order
                        , hasBasePoint ? new AffineCoordinate(px, py) : null);
                break;
            case PROJECTIVE:
                curve = new BinaryProjectiveCurve(field, a, b, order
                        , hasBasePoint ? new ProjectiveCoordinate(px, py) : null);
                break;
            case JACOBIAN:
                curve = new JacobianBinaryCurve2(field, a, b, order
                        , hasBasePoint ? new JacobianCoordinate(px, py) : null);
                break;

            // a = 1 selects the specialised unit curve, which takes no a parameter.
            case LOPEZ_DAHAB:
                // a == 1
                if (a.equals(Constants.BIG_1)) {
                    curve = new LopezDahabBinaryCurve(
                        field, b, order, hasBasePoint ? new BinaryProjectiveCoordinate(px, py) : null);
                } else {
                    curve = new LopezDahabCurve(field, a, b, order
                        , hasBasePoint ? new BinaryCoordinate(px, py) : null);
                }

                break;
            // Unknown types return null, so callers must check the result.
            default: // fall through
                break;
        }
        return curve;

    }

    /**
     * Creates and initializes a SimultaneousAdder for a specified
     * EllipticCurve.
     * 
     * @param curve
     *          A curve
     * @return a SimultaneousAdder for a specified EllipticCurve instance.
     */
    static SimultaneousAdder createSimultaneousAdder(EllipticCurve curve) {

        // The GLV and generic adders come with the add-on, which is absent.
        return new CombinedMultiplier(curve);
    }

}
