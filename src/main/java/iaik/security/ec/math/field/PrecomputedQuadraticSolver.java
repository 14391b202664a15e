package iaik.security.ec.math.field;

/**
 * Solves <code>z^2+z=beta</code> in <code>GF(2^m)</code>, m odd, with a table of half-traces: the
 * half-trace <code>H(beta) = beta + beta^4 + beta^16 + ... + beta^(2^(m-1))</code> is linear in
 * beta and satisfies <code>H(beta)^2 + H(beta) = beta + Tr(beta)</code>.
 */
final class PrecomputedQuadraticSolver implements Multiplier {
    private final BinaryField field;
    /** T[i] holds the words of H(x^i), for i = 0..m-1. */
    private final long[][] T;

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * @param field the field over which the equations are solved.
     * @param T     the half-traces of the powers of x, as from {@link #computeTables(int)}.
     * @param U     the second table, which odd m does not need.
     */
    PrecomputedQuadraticSolver(BinaryField field, long[][] T, long[][] U) {
        this.field = field;
        this.T = T;
    }

    /**
     * Computes the tables for the field of degree <code>m</code> that
     * {@link BinaryFieldByBitLengthFactory} returns: <code>[0]</code> holds the half-traces of
     * <code>x^i</code>, <code>[1]</code> is empty.
     *
     * @param m the odd degree of the field.
     * @return the tables.
     */
    static long[][][] computeTables(int m) {
        final BinaryField field = BinaryFieldByBitLengthFactory.getField(m);
        final long[][] t = new long[m][];
        for (int i = 0; i < m; i++) {
            final BinaryFieldElement power = new BinaryFieldElement(field, new GF2Polynomial(i));
            final BinaryFieldElement halfTrace = power.clone();
            // power is squared twice per round, so it runs through x^(4i), x^(16i) and so on.
            // Together with the first copy there are (m+1)/2 terms, the last being x^(i*2^(m-1)).
            // Example m = 3: H(x^i) = x^i + x^(4i).
            for (int j = 1; j <= (m - 1) / 2; j++) {
                halfTrace.add(power.square().square());
            }
            // Every row gets the same word count, (m+63)/64 (e.g. 3 words for m = 163), because
            // solveQuadratic sizes z from T[0].
            t[i] = java.util.Arrays.copyOf(halfTrace.getValue().getWords(), (m + 63) >>> 6);
        }
        return new long[][][] {t, new long[0][]};
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public BinaryFieldElement[] solveQuadratic(BinaryFieldElement beta) {
        // Trace 1 means z^2+z=beta has no solution in the field.
        if (beta.getTrace() == 1) {
            return null;
        }
        final GF2Polynomial b = beta.getValue();
        final long[] z = new long[T[0].length];
        // Since H is linear, H(beta) is the XOR of H(x^i) over the set bits of beta; the order of
        // the bits does not matter.
        for (int i = b.degree(); i >= 0; i--) {
            if (b.isBitSet(i)) {
                for (int w = 0; w < z.length; w++) {
                    z[w] ^= T[i][w];
                }
            }
        }
        final BinaryFieldElement solution = new BinaryFieldElement(field, z);
        // With Tr(beta) = 0 the two roots are H(beta) and H(beta) + 1. The one is added to a copy,
        // so the first root is kept.
        return new BinaryFieldElement[] {solution, solution.clone().add(field.getOne())};
    }
}
