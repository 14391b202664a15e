/*
 * Reduction and trace for the field of 233-bit binary polynomials, done with fixed shifts and XORs
 * on 64-bit words; a precomputed square-root generator is also handed to BinaryField.
 */
package iaik.security.ec.math.field;

final class BinaryField233 extends BinaryField {

    private static final long topWordMask = BitMasks.LONG_LOW_BITS[41];
    /**
     * Passed to the superclass as its square-root generator, whereas the 163-, 283- and 571-bit
     * fields pass null.
     */
    private static final GF2Polynomial sqrtGenerator = new GF2Polynomial(new long[]{4294967296L, 9007199254741024L, -9223372036787666944L, 68719476736L}, 228);

    /**
     * <p>
     * BinaryField constructor for the NIST F2-233 bit finite field.
     * </p>
     */

    BinaryField233() {
        super(ReductionPolynomialTable.getPolynomial(233), ReductionPolynomialTable.getMidTerms(233), sqrtGenerator, true, false);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    GF2Polynomial reduce(GF2Polynomial p) {
        final long[] t = p.getWords();
        // A product of two four-word elements has degree at most 464, so eight words are enough.
        final int last = Math.min(t.length, 4 * 2);

        if (last > 3) {
            // Since 64*index - 233 = 64*(index-4) + 23, word index lands at offset 23 of word
            // index-4 and, through the x^74 term, at offset 97, which spans words index-3 and
            // index-2, e.g. x^256 becomes x^23 + x^97.
            for (int index = last - 1; index > 3; index--) {
                final long mul = t[index];
                t[index - 3 - 1] ^= mul << 64 - 41;
                t[index - 3 - 0] ^= mul >>> 41 ^ mul << 64 - 31;
                t[index - 2] ^= mul >>> 64 - 33;
            }

            // The at most 23 bits at 233 and above in word 3 fold back as left + left*x^74, where
            // x^74 is bit 10 of word 1; left is narrow enough that nothing reaches word 2.
            final long left = t[3] >>> 41;
            t[1] ^= left << 64 - 54;
            t[0] ^= left;
            t[3] &= topWordMask;

            p.setWords(GF2Polynomial.resizeWords(t, 4));
        }

        return p;
    }

    @Override
    public int getTrace(BinaryFieldElement beta) {
        long[] words = beta.getValue().getWords();
        int trace;
        if (words.length > 2) {
            // The trace is bit 0 XOR bit 159 (word 2, offset 31); when word 2 is absent, only bit
            // 0 counts.
            trace = (int) (((words[0] ^ words[2] >>> 31) & 0x01));
        } else if (words.length > 0) {
            trace = (int) (words[0] & 0x01);
        } else {
            trace = 0;
        }

        return trace;
    }

    @Override
    public String toString() {
        return "NIST F_2^233";
    }

}
