package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;

/**
 * {@link iaik.security.ec.math.curve.BarretoNaehrigFrobeniusMapper} implementation for
 * {@link iaik.security.ec.math.curve.ProjectiveCoordinate} represented points.
 */
final class BarretoNaehrigJacobianFrobeniusMapper extends BarretoNaehrigFrobeniusMapper {
    /**
     * Creates a new mapper instance using the given curve's parameters.
     * @param parameters The curve's parameters.
     * @throws NullPointerException If <tt>parameters</tt> is <tt>null</tt>.
     */
    BarretoNaehrigJacobianFrobeniusMapper(BarretoNaehrigCurveParameters parameters) {
        super(parameters);
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        // Expects a ProjectiveCoordinate; any other coordinate type throws ClassCastException.
        ProjectiveCoordinate c = (ProjectiveCoordinate) point.coordinate;
        
        ExtensionFieldElement x = (ExtensionFieldElement) c.xCoord;
        ExtensionFieldElement y = (ExtensionFieldElement) c.yCoord;
        ExtensionFieldElement z = (ExtensionFieldElement) c.zCoord;
        
        x = this.applyTwist(x, exponent);
        y = this.applyInverseTwist(y, exponent);
        // Z only gets the plain field Frobenius map, while X and Y are twisted.
        z = z.applyFrobenius(exponent);
        
        c.xCoord = x;
        c.yCoord = y;
        c.zCoord = z;
        
        return point;
    }
}
