package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;

/**
 * {@link iaik.security.ec.math.curve.BarretoNaehrigFrobeniusMapper} implementation for
 * {@link iaik.security.ec.math.curve.JacobianCoordinate} represented points.
 */
class BarretoNaehrigProjectiveFrobeniusMapper extends BarretoNaehrigFrobeniusMapper {
    /**
     * Creates a new mapper instance using the given curve's parameters.
     * @param parameters The curve's parameters.
     * @throws NullPointerException If <tt>parameters</tt> is <tt>null</tt>.
     */
    BarretoNaehrigProjectiveFrobeniusMapper(BarretoNaehrigCurveParameters parameters) {
        super(parameters);
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        // Expects a JacobianCoordinate; the ExtendedJacobian subclass relies on this cast too.
        JacobianCoordinate c = (JacobianCoordinate) point.coordinate;
        
        ExtensionFieldElement x = (ExtensionFieldElement) c.xCoord;
        ExtensionFieldElement y = (ExtensionFieldElement) c.yCoord;
        ExtensionFieldElement z = (ExtensionFieldElement) c.zCoord;
        
        // X and Y go through the forward and inverse twists, while Z only gets the plain field
        // Frobenius map.
        x = this.applyTwist(x, exponent);
        y = this.applyInverseTwist(y, exponent);
        z = z.applyFrobenius(exponent);
        
        c.xCoord = x;
        c.yCoord = y;
        c.zCoord = z;
        
        return point;
    }
}
