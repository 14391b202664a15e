package iaik.security.ec.math.curve;

/**
 * {@link iaik.security.ec.math.curve.BarretoNaehrigFrobeniusMapper} implementation for
 * {@link iaik.security.ec.math.curve.ExtendedJacobianCoordinate} represented points.
 */
final class BarretoNaehrigExtendedJacobianFrobeniusMapper
               extends BarretoNaehrigProjectiveFrobeniusMapper {

    /**
     * Creates a new mapper instance using the given curve's parameters.
     * @param parameters The curve's parameters.
     * @throws NullPointerException If <tt>parameters</tt> is <tt>null</tt>.
     */
    BarretoNaehrigExtendedJacobianFrobeniusMapper(BarretoNaehrigCurveParameters parameters) {
        super(parameters);
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        // The superclass twists X and Y and maps Z, which leaves the cached Z^2 stale.
        point = super.applyFrobeniusToPoint(point, exponent);

        ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) point.coordinate;

        // Recompute the cached square of the mapped z-coordinate.
        c.zSquared = c.zCoord.squareOutOfPlace();

        return point;
    }
}
