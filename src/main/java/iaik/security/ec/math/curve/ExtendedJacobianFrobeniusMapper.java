package iaik.security.ec.math.curve;

/**
 * {@link iaik.security.ec.math.curve.AbstractFrobeniusMapper} implementation for
 * points given as {@link iaik.security.ec.math.curve.ExtendedJacobianCoordinate} instances.
 */
final class ExtendedJacobianFrobeniusMapper extends ProjectiveFrobeniusMapper {

    /**
     * Keeps its own instance field, separate from the instance in the superclass.
     */
    public static FrobeniusMapper getInstance2() {
        if (instance == null)
            instance = new ExtendedJacobianFrobeniusMapper();

        return instance;
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        // The superclass maps X, Y and Z in place, which leaves the cached Z^2 stale until it is
        // recomputed below.
        point = super.applyFrobeniusToPoint(point, exponent);

        ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) point.coordinate;

        // Recompute the cached square of the mapped z-coordinate.
        c.zSquared = c.zCoord.squareOutOfPlace();

        return point;
    }

    private ExtendedJacobianFrobeniusMapper() {

    }

    private static FrobeniusMapper instance;
}
