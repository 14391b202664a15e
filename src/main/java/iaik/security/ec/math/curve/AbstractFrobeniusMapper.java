package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/**
 * Abstract base implementation of {@link iaik.security.ec.math.curve.FrobeniusMapper}.
 * <p>
 * The point's coordinates are expected to be extension field elements.
 * </p>
 */
abstract class AbstractFrobeniusMapper implements FrobeniusMapper {
    /**
     * Applies the Frobenius mapping of order <tt>exponent</tt> to the given point.
     * <p>
     * Points are returned unchanged if <tt>exponent</tt> is zero or the point is neutral.
     * </p>
     *
     * @param point    the point to apply the Frobenius mapping at.
     * @param exponent the number of times to apply the Frobenius mapping.
     *
     * @return <tt>point</tt> with the Frobenius mapping applied.
     */
    public final ECPoint applyFrobenius2(ECPoint point, int exponent) {
        // An exponent of zero and the neutral point skip mapping, so the neutral point's
        // coordinates are never cast or touched.
        if ((exponent == 0) || (point.isNeutralPoint()))
            return point;

        // Subclasses change the point's coordinates in place and return the same object.
        return this.applyFrobeniusToPoint(point, exponent);
    }

    /**
     * Applies the Frobenius mapping of order <tt>exponent</tt> to the element <tt>value</tt>.
     *
     * @param value    the element to apply the mapping to.
     * @param exponent the amount of times to apply the mapping.
     *
     * @return the value of the mapping.
     */
    final ExtensionFieldElement applyFrobeniusToElement(
                    final GenericFieldElement value, final int exponent) {
        // Throws ClassCastException if the coordinate is not an extension field element.
        return ((ExtensionFieldElement) value).applyFrobenius(exponent);
    }

    /**
     * Applies the implemented Frobenius mapping of order <tt>exponent</tt>
     * to the given <tt>point</tt> <tt>P</tt>.
     * @param point The EC point <tt>P</tt> to apply the mapping to.
     * @param exponent The order of the Frobenius mapping.
     * @return The resulting EC point.
     */
    abstract ECPoint applyFrobeniusToPoint(final ECPoint point, final int exponent);

    private final static BigInteger LOW_28_BITS = BigInteger.valueOf(0x0FFFFFFF);
}
