package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;

/**
 * {@link iaik.security.ec.math.curve.BarretoNaehrigFrobeniusMapper} implementation for affinely
 * represented points.
 */
final class BarretoNaehrigAffineFrobeniusMapper extends BarretoNaehrigFrobeniusMapper {
    /**
     * Creates a new mapper instance using the given curve's parameters.
     * @param parameters The curve's parameters.
     * @throws NullPointerException If <tt>parameters</tt> is <tt>null</tt>.
     */
    BarretoNaehrigAffineFrobeniusMapper(BarretoNaehrigCurveParameters parameters) {
        super(parameters);
    }

    @Override
    ECPoint applyFrobeniusToPoint(ECPoint point, int exponent) {
        AffineCoordinate c = (AffineCoordinate) point.coordinate;
        
        // Coordinates must be extension field elements; otherwise the casts throw.
        ExtensionFieldElement x = (ExtensionFieldElement) c.xCoord;
        ExtensionFieldElement y = (ExtensionFieldElement) c.yCoord;
        
        // x uses the forward twist and y the inverse twist, and both are written back into the
        // caller's coordinate.
        x = this.applyTwist(x, exponent);
        y = this.applyInverseTwist(y, exponent);
        
        c.xCoord = x;
        c.yCoord = y;
        
        return point;
    }
}
