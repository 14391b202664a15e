/*
 * Reduction and trace for the field of 283-bit binary polynomials, done with fixed shifts and XORs
 * on 64-bit words in place of the generic versions of BinaryField.
 */
package iaik.security.ec.math.field;

final class BinaryField283 extends BinaryField {

    private static final long topWordMask = BitMasks.LONG_LOW_BITS[27];

    /**
     * <p>
     * BinaryField constructor for the NIST F2-283 bit finite field.
     * </p>
     */

    BinaryField283() {
        super(ReductionPolynomialTable.getPolynomial(283), ReductionPolynomialTable.getMidTerms(283), null, true, false);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    GF2Polynomial reduce(GF2Polynomial p) {
        final long[] t = p.getWords();
        // A product of two five-word elements has degree at most 564, so nine words hold it.
        final int last = Math.min(t.length, 9);

        if (last > 4) {
            // Since 64*index - 283 = 64*(index-5) + 37, word index folds in at offset 37 of word
            // index-5 times 1+x^5+x^7+x^12, e.g. x^320 becomes x^37+x^42+x^44+x^49; the downward
            // order lets spill above word 4 be folded again.
            for (int index = last - 1; index > 4; index--) {
                final long mul = t[index];
                t[index - 4 - 1] ^= mul << 37 ^ mul << 42 ^ mul << 44 ^ mul << 49;
                t[index - 4 - 0] ^= mul >>> 27 ^ mul >>> 22 ^ mul >>> 20 ^ mul >>> 15;
            }

            // Bits 283 to 319 remaining in word 4 are folded into word 0 with the same pattern and
            // then masked off.
            final long left = t[4] >>> 27;
            t[0] ^= left ^ left << 5 ^ left << 7 ^ left << 12;
            t[4] &= topWordMask;

            p.setWords(GF2Polynomial.resizeWords(t, 5));
        }

        return p;
    }

    @Override
    public int getTrace(BinaryFieldElement beta) {
        long[] words = beta.getValue().getWords();
        int trace;
        // The trace is bit 0 XOR bit 271 (word 4, offset 15); without word 4, only bit 0 counts.
        if (words.length > 4) {
            trace = (int) ((words[0] ^ words[4] >>> 15) & 0x01);
        } else if (words.length > 0) {
            trace = (int) (words[0] & 0x01);
        } else {
            trace = 0;
        }

        return trace;
    }

    @Override
    public String toString() {
        return "NIST F_2^283";
    }

}
