package iaik.security.ec.math.field;

/**
 * The reduction polynomials of the binary fields: the NIST (FIPS 186) polynomials for the degrees
 * 163, 233, 283, 409 and 571, and for any other degree the X9.62 choice, found by search.
 */
final class ReductionPolynomialTable {

    /** The NIST degrees, and the middle terms of their polynomials in decreasing order. */
    private static final int[] DEGREES = {163, 233, 283, 409, 571};
    /**
     * MID_TERMS[i] belongs to DEGREES[i]. DEGREES must stay in ascending order for binarySearch.
     * Degree 233 gives x^233 + x^74 + 1.
     */
    private static final int[][] MID_TERMS = {{7, 6, 3}, {74}, {12, 7, 5}, {87}, {10, 5, 2}};

    private ReductionPolynomialTable() {
    }

    /**
     * Returns whether a NIST polynomial of degree <code>m</code> is tabled.
     *
     * @param m the degree.
     * @return <code>true</code> for 163, 233, 283, 409 and 571.
     */
    static boolean contains(int m) {
        return java.util.Arrays.binarySearch(DEGREES, m) >= 0;
    }

    /**
     * Returns the reduction polynomial of degree <code>m</code>.
     *
     * @param m the degree, at least 2.
     * @return x^m plus the middle terms of {@link #getMidTerms(int)} plus 1.
     */
    static GF2Polynomial getPolynomial(int m) {
        return polynomial(m, getMidTerms(m));
    }

    private static GF2Polynomial polynomial(int m, int[] midTerms) {
        // The last slot keeps its default 0, which is the constant term 1. For degree 163 the
        // indices are {163, 7, 6, 3, 0}.
        final int[] bits = new int[midTerms.length + 2];
        bits[0] = m;
        System.arraycopy(midTerms, 0, bits, 1, midTerms.length);
        return GF2Polynomial.fromBitIndices(bits);
    }

    /**
     * Returns the middle terms of the reduction polynomial of degree <code>m</code>, in decreasing
     * order: the NIST terms, otherwise the irreducible trinomial x^m + x^k + 1 with the smallest k,
     * otherwise the irreducible pentanomial x^m + x^k3 + x^k2 + x^k1 + 1 with the smallest k3,
     * then k2, then k1.
     *
     * @param m the degree, at least 2.
     * @return the middle terms.
     */
    static int[] getMidTerms(int m) {
        final int i = java.util.Arrays.binarySearch(DEGREES, m);
        if (i >= 0) {
            // A copy, so callers cannot change the table.
            return MID_TERMS[i].clone();
        }
        for (int k = 1; k < m; k++) {
            if (isIrreducible(m, new int[] {k})) {
                return new int[] {k};
            }
        }
        // k3 starts at 3 because k3 > k2 > k1 >= 1.
        for (int k3 = 3; k3 < m; k3++) {
            for (int k2 = 2; k2 < k3; k2++) {
                for (int k1 = 1; k1 < k2; k1++) {
                    if (isIrreducible(m, new int[] {k3, k2, k1})) {
                        return new int[] {k3, k2, k1};
                    }
                }
            }
        }
        throw new IllegalArgumentException("No irreducible trinomial or pentanomial of degree " + m);
    }

    private static boolean isIrreducible(int m, int[] midTerms) {
        return GF2Polynomial.isIrreducible(polynomial(m, midTerms));
    }
}
