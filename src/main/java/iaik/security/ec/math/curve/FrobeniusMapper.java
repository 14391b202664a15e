package iaik.security.ec.math.curve;

/**
 * Interface implemented by Frobenius mappers.
 *
 * @see iaik.security.ec.math.curve.AbstractFrobeniusMapper
 */
interface FrobeniusMapper {
    /**
     * Applies the Frobenius mapping of order <tt>exponent</tt> to the given
     * <tt>point</tt>.
     *
     * @param point    the point to apply the Frobenius mapping at.
     * @param exponent the number of times to apply the Frobenius mapping.
     *
     * @return <tt>point</tt> with the Frobenius mapping applied.
     */
    public ECPoint applyFrobenius2(final ECPoint point, final int exponent);
}
