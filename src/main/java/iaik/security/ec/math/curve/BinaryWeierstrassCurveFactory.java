package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;

/**
 * Factory to {@link #getCurve(iaik.security.ec.math.field.BinaryField, BigInteger, BigInteger) generate a curve}
 * with the given parameters {@code a}, {@code b} over a {@link iaik.security.ec.math.field.BinaryField finite field
 * of characteristic two}. If no curve type is specified, the Lopez-Dahab representation is used.
 */
public final class BinaryWeierstrassCurveFactory {

    /**
     * The default curve type used for this factory.
     */
    private static final BinaryCurveTypes defaultCurveType = BinaryCurveTypes.LOPEZ_DAHAB;

    /**
     * Private constructor to prevent instantiation.
     */
    private BinaryWeierstrassCurveFactory() {
        // nothing to do
    }

    /**
     * Returns an elliptic curve over {@code field} (described by the parameters a and b). The default curve
     * representation will be used for the implementation.
     *
     * @param field the GF field over which the curve is built
     * @param a     integer parameters describing the curve, containing an element of the field
     * @param b     integer parameters describing the curve, containing an element of the field
     * @return an implementation of the curve
     * @throws InvalidCurveException the input parameters do not describe a valid non-singular curve
     */
    public static EllipticCurve getCurve(final BinaryField field, final BigInteger a, final BigInteger b)
            throws InvalidCurveException {
        // A null order is passed on, and without an order the add-on is never chosen.
        return getCurve(field, a, b, null);
    }

    /**
     * Returns an elliptic curve with the desired type {@code curveType}
     * over a GF-field with the desired parameters a and b.
     *
     * @param curveType the desired curve implementation (projective, Jacobian, ...)
     * @param field     the GF field over which the curve is built
     * @param a         the curve related parameter a
     * @param b         the curve related parameter b
     * @return an implementation of the curve of the desired type or {@code null} if the requested type is not known
     * @throws InvalidCurveException the input parameters do not describe a valid non-singular curve
     */
    public static EllipticCurve getCurve(final BinaryCurveTypes curveType,
                                         final BinaryField field,
                                         final BigInteger a,
                                         final BigInteger b)
            throws InvalidCurveException {
        return getCurve(curveType, field, a, b, null);
    }

    /**
     * Returns an elliptic curve over the Galois Field of characteristic two.
     * The type of the curve is the default type of this factory.
     *
     * @param field   the GF field over which the curve is built
     * @param a       the curve related parameter a
     * @param b       the curve related parameter b
     * @param ordOfG1 the order of the generator of a cyclic group
     * @return an implementation of the curve of the default type
     * @throws InvalidCurveException the input parameters do not describe a valid non-singular curve
     */
    public static EllipticCurve getCurve(final BinaryField field, final BigInteger a, final BigInteger b,
                                         final BigInteger ordOfG1) throws InvalidCurveException {
        return getCurve(defaultCurveType, field, a, b, ordOfG1);
    }

    /**
     * Returns an elliptic curve of the desired type over the Galois Field of characteristic two.
     *
     * @param curveType the type of curve to be used
     * @param field     the GF field over which the curve is built
     * @param a         the curve related parameter a
     * @param b         the curve related parameter b
     * @param ordOfG1   the order of the generator of the cyclic group, the instance should represent
     * @return an implementation of the curve of the desired type or {@code null} if the requested type is not known
     * @throws InvalidCurveException the input parameters do not describe a valid non-singular curve
     */
    public static EllipticCurve getCurve(final BinaryCurveTypes curveType,
                                         final BinaryField field,
                                         final BigInteger a,
                                         final BigInteger b,
                                         final BigInteger ordOfG1) throws InvalidCurveException {
        return getCurve(curveType, field, a, b, ordOfG1, null, null);
    }

    /**
     * Returns an elliptic curve of the desired type over the Galois Field of characteristic two.
     *
     * @param curveType                   the type of curve to be used
     * @param field                       the GF field over which the curve is built
     * @param a                           the curve related parameter a
     * @param b                           the curve related parameter b
     * @param order                       the order of the generator of the cyclic group, the curve instance should
     *                                    represent
     * @param cofactor                    the cofactor of the base point
     * @param map                         an additional parameter, which the curve classes do not use
     * @return an implementation of the curve of the desired type or {@code null} if the requested type is not known
     * @throws InvalidCurveException the input parameters do not describe a valid non-singular curve
     */
    public static EllipticCurve getCurve(BinaryCurveTypes curveType,
                                         final BinaryField field,
                                         final BigInteger a,
                                         final BigInteger b,
                                         final BigInteger order,
                                         final BigInteger cofactor,
                                         final BigInteger map)
            throws InvalidCurveException {
        if (field == null || a == null || b == null) {
            throw new NullPointerException();
        }

        // check if the curve will be non-singular (otherwise it is not an elliptic curve)
        if (BinaryCurve.computeDiscriminant(field, a, b).isZero()) {
            throw new InvalidCurveException("The curve is singular!");
        }

        // A null type falls back to Lopez-Dahab rather than being rejected.
        if (curveType == null) {
            curveType = defaultCurveType;
        }
        BinaryCurve curve = null;
        // The add-on is used only when it is available, an order is given and the parameters suit
        // it; otherwise the built-in classes are used.
        if (ECCelerate.isAddonAvailable() && order != null &&
                BinaryCurve.isAddonCompatible(field, a, b)) {
            curve = CurveFactory.createBinaryCurve(curveType, field, a, b, order,
                    cofactor, null, null);
        } else {
            switch (curveType) {
                case AFFINE:
                    curve = new AffineBinaryCurve2(field, a, b, order, null);
                    break;
                case PROJECTIVE:
                    curve = new BinaryProjectiveCurve(field, a, b, order, null);
                    break;
                case JACOBIAN:
                    curve = new JacobianBinaryCurve2(field, a, b, order, null);
                    break;
                case LOPEZ_DAHAB:
                    // A = 1 uses a separate Lopez-Dahab class that takes no a argument.
                    if (a.equals(Constants.BIG_1)) {
                        curve = new LopezDahabBinaryCurve(field, b, order, null);
                    } else {
                        curve = new LopezDahabCurve(field, a, b, order, null);
                    }
                    break;
                // Unknown types leave curve null, and null is returned without an exception.
                default:
                    break;
            }
        }

        return curve;
    }
}
