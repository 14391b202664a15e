/*
 * Applies the Frobenius mapping to points whose coordinate is a ProjectiveCoordinate, mapping X, Y
 * and Z by the same exponent through the base class, with one instance created on first request.
 */
package iaik.security.ec.math.curve;

/**
 * {@link iaik.security.ec.math.curve.AbstractFrobeniusMapper} implementation for
 * points given as {@link iaik.security.ec.math.curve.ProjectiveCoordinate} instances.
 */
final class JacobianFrobeniusMapper extends AbstractFrobeniusMapper {
    public static FrobeniusMapper getInstance() {
        if (instance == null)
            instance = new JacobianFrobeniusMapper();

        return instance;
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        ProjectiveCoordinate c = (ProjectiveCoordinate) point.coordinate;

        c.xCoord = this.applyFrobeniusToElement(c.xCoord, exponent);
        c.yCoord = this.applyFrobeniusToElement(c.yCoord, exponent);
        // Z is mapped too so that all three components move together; the coordinate is changed in
        // place and the same point returned.
        c.zCoord = this.applyFrobeniusToElement(c.zCoord, exponent);

        return point;
    }

    private JacobianFrobeniusMapper() {

    }

    private static FrobeniusMapper instance;
}
