/*
 * Reduction and trace for the field of 409-bit binary polynomials, done with fixed shifts and XORs
 * on 64-bit words; a precomputed square-root generator is also handed to BinaryField.
 */
package iaik.security.ec.math.field;

final class BinaryField409 extends BinaryField {

    private static final long topWordMask = BitMasks.LONG_LOW_BITS[25];
    private static final GF2Polynomial sqrtGenerator = new GF2Polynomial(new long[]{17592186044416L, 0L, 0L, 8192L}, 205);

    /**
     * <p>
     * BinaryField constructor for the NIST F2-409 bit finite field.
     * </p>
     */
    BinaryField409() {
        super(ReductionPolynomialTable.getPolynomial(409), ReductionPolynomialTable.getMidTerms(409), sqrtGenerator, true, false);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    GF2Polynomial reduce(GF2Polynomial p) {
        final long[] t = p.getWords();
        // A product of two seven-word elements has degree at most 816, so thirteen words hold it.
        final int last = Math.min(t.length, 13);

        if (last > 6) {
            // Since 64*index - 409 = 64*(index-7) + 39, word index lands at offset 39 of word
            // index-7 and, via x^87, at offset 126, i.e. bit 62 of word index-6 and then word
            // index-5, e.g. x^448 becomes x^39 + x^126.
            for (int index = last - 1; index > 6; index--) {
                final long mul = t[index];
                t[index - 6 - 1] ^= mul << 39;
                t[index - 6 - 0] ^= mul << 62 ^ mul >>> 25;
                t[index - 5] ^= mul >>> 2;
            }

            // Bits 409 and above of word 6 fold back as left + left*x^87, where x^87 is bit 23 of
            // word 1.
            final long left = t[6] >>> 25;
            t[1] ^= left << 64 - 41;
            t[0] ^= left;
            t[6] &= topWordMask;

            p.setWords(GF2Polynomial.resizeWords(t, 7));
        }

        return p;
    }

    @Override
    public int getTrace(BinaryFieldElement beta) {
        long[] words = beta.getValue().getWords();
        int trace;
        // Only bit 0 decides the trace in this field, so no higher word is read.
        if (words.length > 0) {
            trace = (int) (words[0] & 0x01);
        } else {
            trace = 0;
        }

        return trace;
    }

    @Override
    public String toString() {
        return "NIST F_2^409";
    }

}
