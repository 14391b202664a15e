package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.field.PrimeField;

import java.math.BigInteger;

/**
 * Factory providing access to {@link iaik.security.ec.math.curve.EllipticCurve} instances in different
 * point representation schemes over prime fields which are in short Weierstrass form.
 */
public final class PrimeWeierstrassCurveFactory {
    /**
     * Returns the curve defined the given parameters using {@link #defaultType} as the point
     * representation coordinate system and an unknown order.
     *
     * @param field the underlying field.
     * @param a     the <tt>a</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     * @param b     the <tt>b</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     *
     * @return the curve.
     *
     * @throws InvalidCurveException if the curve is singular.
     * @throws NullPointerException  if <tt>field</tt> is <tt>null</tt> or at
     *                               least one of <tt>a</tt> or <tt>b</tt> is
     *                               <tt>null</tt>.
     */
    public static EllipticCurve getCurve(PrimeField field,
                                         BigInteger a,
                                         BigInteger b)
                            throws InvalidCurveException {
        // A null order reaches the five-argument overload, which also treats a null type as
        // defaultType.
        return getCurve(field, a, b, null);
    }

    /**
     * Returns the curve defined the given parameters using the given
     * <tt>type</tt> as the point representation coordinate system,
     * but with an unknown order.
     *
     * @param type  the coordinate system type.
     * @param field the underlying field.
     * @param a     the <tt>a</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     * @param b     the <tt>b</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     *
     * @return the curve.
     *
     * @throws InvalidCurveException if the curve is singular.
     * @throws NullPointerException  if at least one parameter except for
     *                               <tt>type</tt> is <tt>null</tt>.
     */
    public static EllipticCurve getCurve(PrimeCurveTypes type,
                                         PrimeField field,
                                         BigInteger a,
                                         BigInteger b)
                            throws InvalidCurveException {
        return getCurve(type, field, a, b, null);
    }

    /**
     * Returns the curve defined the given parameters using the given
     * <tt>type</tt> as the point representation coordinate system and
     * using the given <tt>order</tt>.
     *
     * @param type  the coordinate system type.
     * @param field the underlying field.
     * @param a     the <tt>a</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     * @param b     the <tt>b</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     * @param order the curve's intended order.
     *
     * @return the curve.
     *
     * @throws InvalidCurveException if the curve is singular.
     * @throws NullPointerException  if at least one of <tt>field</tt>,
     *                               <tt>a</tt> or <tt>b</tt> is <tt>null</tt>.
     */
    public static EllipticCurve getCurve(PrimeCurveTypes type,
                                                        PrimeField field,
                                                        BigInteger a,
                                                        BigInteger b,
                                                        BigInteger order)
                            throws InvalidCurveException {
        // The null checks run before the discriminant is computed, which would otherwise fail with
        // less context.
        if ((field == null) || (a == null) || (b == null))
            throw new NullPointerException();

        // Compute the curve's discriminant; if it is zero, the curve is singular.
        if (AbstractWeierstrassCurve2.computeDiscriminant(field, a, b).isZero())
            throw new InvalidCurveException("The curve is singular!");

        // A null type falls back to extended Jacobian coordinates.
        if (type == null)
            type = defaultType;

        AbstractWeierstrassCurve2 c = null;

        switch (type) {
        case AFFINE :
            // The trailing null is passed as the generator, so curves from this factory start
            // without a generator.
            c = new AffineCurve(field, a, b, order, null);
            break;
        case PROJECTIVE :
            // PROJECTIVE is served by the Jacobian curve class.
            c = new JacobianCurve(field, a, b, order, null);
            break;
        // a is reduced modulo p first, so an a such as p or 2p also selects the a = 0 arithmetic.
        case JACOBIAN :
            // If a == 0 mod p, use special arithmetic.
            if (a.mod(field.getP()).signum() == 0)
                c = new ZeroCoefficientJacobianCurve(field, b, order, null);

            // Otherwise use the general case.
            else
                c = new JacobianCurve2(field, a, b, order, null);

            break;
        case EXTENDED_JACOBIAN :
            // a is reduced once here and reused for both special-case checks.
            BigInteger aModP = a.mod(field.getP());
           
            // If a == 0 mod p, use special arithmetic.
            if (aModP.signum() == 0)
                c = new ZeroACurve(field, b, order, null);

            // If a == -3 mod p, use special arithmetic.
            else if (aModP.equals(PrimeWeierstrassCurveFactory.minusThree.mod(field.getP())))
                c = new MinusThreeCurve(field, b, order, null);

            // Default to general case. 
            else
                c = new ExtendedCurve(field, a, b, order, null);

            break;
        // Any other enum constant leaves c null, and null is returned.
        default:
            break;
        }
        return c;
    }

    /**
     * Returns the curve defined the given parameters using
     * {@link #defaultType} as the point representation coordinate system and
     * using the given <tt>order</tt>.
     *
     * @param field the underlying field.
     * @param a     the <tt>a</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     * @param b     the <tt>b</tt> defining the curve <tt>y^2 = x^3 +
     *              ax + b</tt>.
     * @param order the curve's intended order.
     *
     * @return the curve.
     *
     * @throws InvalidCurveException if the curve is singular.
     * @throws NullPointerException  if at least one of <tt>field</tt>,
     *                               <tt>a</tt> or <tt>b</tt> is <tt>null</tt>.
     */
    public static EllipticCurve getCurve(PrimeField field,
            BigInteger a,
            BigInteger b,
                                                        BigInteger order)
                            throws InvalidCurveException {
        return getCurve(PrimeWeierstrassCurveFactory.defaultType, field, a, b, order);
    }

    /**
     * Constructor hidden from the public API.
     */
    private PrimeWeierstrassCurveFactory() {

    }

    /**
     * Default point representation coordinate system type is extended Jacobian coordinates.
     */
    private static final PrimeCurveTypes defaultType = PrimeCurveTypes.EXTENDED_JACOBIAN;

    /**
     * Reduced modulo p at each use, since BigInteger.mod always returns a non-negative value.
     */
    private static final BigInteger minusThree = Constants.BIG_M3;
}
