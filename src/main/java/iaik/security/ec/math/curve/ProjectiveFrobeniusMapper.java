/*
 * Applies the Frobenius mapping to points with a JacobianCoordinate, mapping X, Y and Z in place;
 * the protected constructor lets a subclass extend the per-point step.
 */
package iaik.security.ec.math.curve;

/**
 * {@link iaik.security.ec.math.curve.AbstractFrobeniusMapper} implementation for points given
 * as {@link iaik.security.ec.math.curve.JacobianCoordinate} instances.
 */
class ProjectiveFrobeniusMapper extends AbstractFrobeniusMapper {
    public static FrobeniusMapper getInstance() {
        if (instance == null)
            instance = new ProjectiveFrobeniusMapper();

        return instance;
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        JacobianCoordinate c = (JacobianCoordinate) point.coordinate;

        c.xCoord = this.applyFrobeniusToElement(c.xCoord, exponent);
        c.yCoord = this.applyFrobeniusToElement(c.yCoord, exponent);
        // A subclass whose coordinate also caches Z squared must recompute that cache after this
        // call, since only X, Y and Z change here.
        c.zCoord = this.applyFrobeniusToElement(c.zCoord, exponent);

        return point;
    }

    protected ProjectiveFrobeniusMapper() {

    }

    private static FrobeniusMapper instance;
}
