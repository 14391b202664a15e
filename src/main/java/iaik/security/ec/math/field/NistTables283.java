package iaik.security.ec.math.field;

/**
 * The tables of {@link PrecomputedQuadraticSolver} for the NIST field GF(2^283), computed on first use.
 */
final class NistTables283 {
    /**
     * Built during class initialization, so on first access only, and then shared by all users.
     */
    static final long[][][] TABLES = PrecomputedQuadraticSolver.computeTables(283);

    private NistTables283() {
    }
}
