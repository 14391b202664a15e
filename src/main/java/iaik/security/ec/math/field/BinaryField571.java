/*
 * Reduction and trace for the field of 571-bit binary polynomials, done with fixed shifts and XORs
 * on 64-bit words in place of the generic versions of BinaryField.
 */
package iaik.security.ec.math.field;

final class BinaryField571 extends BinaryField {

    private static final long topWordMask = BitMasks.LONG_LOW_BITS[59];

    /**
     * <p>
     * BinaryField constructor for the NIST F2-571 bit finite field.
     * </p>
     */
    BinaryField571() {
        super(ReductionPolynomialTable.getPolynomial(571), ReductionPolynomialTable.getMidTerms(571), null, true, false);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    GF2Polynomial reduce(GF2Polynomial p) {
        final long[] t = p.getWords();
        // A product of two nine-word elements has degree up to 1140, which needs 18 words.
        final int last = Math.min(t.length, 9 * 2);

        if (last > 8) {
            // Since 64*index - 571 = 64*(index-9) + 5, word index folds in at offset 5 of word
            // index-9 times 1+x^2+x^5+x^10, e.g. x^576 becomes x^5+x^7+x^10+x^15; the downward
            // order lets spill above word 8 be folded again.
            for (int index = last - 1; index > 8; index--) {
                final long mul = t[index];
                t[index - 8 - 1] ^= mul << 5 ^ mul << 7 ^ mul << 10 ^ mul << 15;
                t[index - 8 - 0] ^= mul >>> 59 ^ mul >>> 57 ^ mul >>> 54 ^ mul >>> 49;
            }

            // Only bits 571 to 575 of word 8 lie above the field; they fold into word 0 and are
            // masked off.
            final long left = t[8] >>> 59;
            t[0] ^= left ^ left << 2 ^ left << 5 ^ left << 10;
            t[8] &= topWordMask;

            p.setWords(GF2Polynomial.resizeWords(t, 9));
        }

        return p;
    }

    @Override
    public int getTrace(BinaryFieldElement beta) {
        long[] words = beta.getValue().getWords();
        int trace;
        // The trace is the XOR of bits 0, 561 and 569 (word 8, offsets 49 and 57); without word 8,
        // only bit 0 counts.
        if (words.length > 8) {
            trace = (int) ((words[0] ^ (words[8] >>> 49) ^ (words[8] >>> 57)) & 0x01);
        } else if (words.length > 0) {
            trace = (int) (words[0] & 0x01);
        } else {
            trace = 0;
        }

        return trace;
    }

    @Override
    public String toString() {
        return "NIST F_2^571";
    }

}
