/*
 * Applies the Frobenius mapping to points in affine form by mapping their x- and y-coordinates
 * through the base class, using one instance created on first request.
 */
package iaik.security.ec.math.curve;

/**
 * {@link iaik.security.ec.math.curve.AbstractFrobeniusMapper} implementation for affinely
 * represented points.
 */
final class AffineFrobeniusMapper extends AbstractFrobeniusMapper {
    public static FrobeniusMapper getInstance() {
        if (instance == null)
            instance = new AffineFrobeniusMapper();

        return instance;
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        // The coordinate is changed in place, so the caller's point object itself is altered and
        // returned.
        AffineCoordinate c = (AffineCoordinate) point.coordinate;

        c.xCoord = this.applyFrobeniusToElement(c.xCoord, exponent);
        c.yCoord = this.applyFrobeniusToElement(c.yCoord, exponent);

        return point;
    }

    private AffineFrobeniusMapper() {

    }

    private static FrobeniusMapper instance;
}
