package iaik.security.ec.math.field;

/**
 * Interface for field element inversion.
 */
interface Inverter<V extends FieldElement> {

    /**
     * @param a the operand to invert
     * @return inverted input
     */
    V invert(V a);

    /**
     * @param a       dividend
     * @param divisor divisor
     * @return {@code a * (divisor^(-1))}
     */
    V divide(V a, V divisor);
}
