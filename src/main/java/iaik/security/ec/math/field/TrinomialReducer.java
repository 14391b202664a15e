package iaik.security.ec.math.field;

/**
 * Reduces polynomials modulo the trinomial or pentanomial of a {@link BinaryField}, one 64-bit
 * word at a time.
 */
final class TrinomialReducer implements Reducer<GF2Polynomial> {
    private final int m;
    /** The exponents of the terms of the reduction polynomial below <code>m</code>, 0 included. */
    private final int[] terms;

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    TrinomialReducer(BinaryField field) {
        this.m = field.getM();
        // Terms are read from bit highestMidTerm down to 0. For x^233 + x^74 + 1 they are {74, 0}.
        this.terms = lowerTerms(field.getPolynomial().getWords(), field.getMidTermsOfReductionPolynomial()[0]);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public GF2Polynomial apply(GF2Polynomial toReduce) {
        return reduce(toReduce, terms, m);
    }

    /**
     * Reduces <code>a</code> in place modulo <code>f</code>.
     *
     * @param a              the polynomial to reduce.
     * @param f              the words of the reduction polynomial.
     * @param degree         the degree of <code>f</code>.
     * @param highestMidTerm the highest term of <code>f</code> below its degree; no lower term may
     *                       exceed it.
     * @return <code>a</code>, reduced to a degree below <code>degree</code>.
     */
    static GF2Polynomial reduce(GF2Polynomial a, long[] f, int degree, int highestMidTerm) {
        return reduce(a, lowerTerms(f, highestMidTerm), degree);
    }

    private static int[] lowerTerms(long[] f, int highestMidTerm) {
        int n = 0;
        // Sized for every possible term, then trimmed to those found.
        final int[] terms = new int[highestMidTerm + 1];
        for (int k = highestMidTerm; k >= 0; k--) {
            if ((f[k >>> 6] >>> (k & GF2Polynomial.BIT_INDEX_MASK) & 1) != 0) {
                terms[n++] = k;
            }
        }
        return java.util.Arrays.copyOf(terms, n);
    }

    private static GF2Polynomial reduce(GF2Polynomial a, int[] terms, int degree) {
        // x^degree is replaced by the lower terms of f, so each set bit at i >= degree moves to
        // i - degree + k for every term x^k of f below x^degree.
        final long[] t = a.getWords();
        // The word that holds bit <code>degree</code>.
        final int lowWord = degree >>> 6;
        for (int w = t.length - 1; w >= lowWord; w--) {
            long word;
            // A term close to the degree moves bits back into this same word, so repeat until it
            // holds none at or above the degree.
            while ((word = w > lowWord ? t[w] : t[w] & ~BitMasks.LONG_LOW_BITS[degree & GF2Polynomial.BIT_INDEX_MASK]) != 0) {
                t[w] ^= word;
                for (final int k : terms) {
                    // Bit 0 of the word lands at s. With degree 233, w = 7 and k = 74: s = 448 -
                    // 233 + 74 = 289, which is word 4, bit 33, spilling into word 5.
                    final int s = (w << 6) - degree + k;
                    if (s < 0) {
                        // s is negative only in the lowest word, whose bits below the degree are
                        // masked off. So no set bit shifts out, and all of them land in word 0.
                        t[0] ^= word >>> -s;
                    } else {
                        t[s >>> 6] ^= word << (s & GF2Polynomial.BIT_INDEX_MASK);
                        // Skipped when aligned, because a Java shift by 64 is a shift by 0 and
                        // would add the word a second time.
                        if ((s & GF2Polynomial.BIT_INDEX_MASK) != 0) {
                            t[(s >>> 6) + 1] ^= word >>> (64 - (s & GF2Polynomial.BIT_INDEX_MASK));
                        }
                    }
                }
            }
        }
        // Degree 233 keeps (233 + 63) / 64 = 4 words.
        a.setWords(GF2Polynomial.resizeWords(t, (degree + 63) >>> 6));
        return a;
    }
}
