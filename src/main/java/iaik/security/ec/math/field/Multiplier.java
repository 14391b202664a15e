package iaik.security.ec.math.field;

/**
 * This interface provides a method for solving quadratic equations of the form <code>z^2+z=beta</code> in arbitrary
 * <code>GF(2^m)</code> fields.
 */
interface Multiplier {

    /**
     * Solves the quadratic equation <code>z^2+z=beta</code> and returns the solution.
     *
     * @param beta the <code>GF(2^m)</code> element.
     * @return if trace is one - <code>null</code> or alternatively - the solution to the equation <code>z^2+z=beta</code>
     * .
     */
    BinaryFieldElement[] solveQuadratic(BinaryFieldElement beta);
}
