package iaik.security.ec.math.field;

final class MultiplierFactory {
    /**
     * Returns the tables used for the solution digit serial method.
     *
     * @param m the dimension of the field.
     * @return the precomputed tables for the given dimension, or {@code null} if there are none.
     */
    public static long[][][] getPrecomputedTables(int m) {
        // Precomputed tables exist only for the five NIST binary field degrees. Any other m gives
        // null, which callers must handle.
        switch (m) {
            case 163:
                return NistTables163.TABLES;
            case 233:
                return NistTables233.TABLES;
            case 283:
                return NistTables283.TABLES;
            case 409:
                return NistTables409.TABLES;
            case 571:
                return NistTables571.TABLES;
            default:
                return null;
        }
    }

    /**
     * Creates and returns a new digit serial quadratic solver.
     *
     * @param field the field over which the quadratic polynomials are solved.
     * @param T     the first precomputed table.
     * @param U     the second precomputed table.
     * @return the quadratic solver or {@code null} if precomputation fails.
     */
    public static Multiplier createQuadraticSolver(BinaryField field, long[][] T, long[][] U) {
        // Any exception from construction becomes null, so the caller must check the result.
        try {
            return new PrecomputedQuadraticSolver(field, T, U);
        } catch (Exception e) {
            return null;
        }
    }
}
