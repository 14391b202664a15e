/*
 * Supplies one instance, created on first request, of a mapper that leaves every point unchanged.
 */
package iaik.security.ec.math.curve;

/**
 * {@link iaik.security.ec.math.curve.FrobeniusMapper} that returns every point unchanged.
 */
final class IdentityFrobeniusMapper implements FrobeniusMapper {
    public static FrobeniusMapper getInstance() {
        if (instance == null)
            instance = new IdentityFrobeniusMapper();

        return instance;
    }

    /**
     * No exponent or neutral-point check is needed, since the point is returned as is for any
     * input.
     */
    public ECPoint applyFrobenius2(ECPoint point, int exponent) {
        return point;
    }

    private IdentityFrobeniusMapper() {

    }

    private static FrobeniusMapper instance;
}
