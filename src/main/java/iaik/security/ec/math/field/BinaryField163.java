/*
 * Reduction and trace for the field of 163-bit binary polynomials, done with fixed shifts and XORs
 * on 64-bit words in place of the generic versions of BinaryField.
 */
package iaik.security.ec.math.field;

final class BinaryField163 extends BinaryField {

    private static final long topWordMask = BitMasks.LONG_LOW_BITS[35];

    /**
     * <p>
     * BinaryField constructor for the NIST F2-163 bit finite field.
     * </p>
     */
    BinaryField163() {
        super(ReductionPolynomialTable.getPolynomial(163), ReductionPolynomialTable.getMidTerms(163), null, true, false);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    GF2Polynomial reduce(GF2Polynomial p) {
        final long[] t = p.getWords();
        // A product of two reduced three-word elements has degree at most 324 and fits in six
        // words, so at most six words are processed.
        final int last = Math.min(t.length, 3 * 2);

        if (last > 2) {
            // Word index stands for x^(64*index), and 64*index - 163 = 64*(index-3) + 29, so its
            // bits are folded in at offset 29 of word index-3 times 1+x^3+x^6+x^7, e.g. x^192
            // becomes x^29+x^32+x^35+x^36; going downward lets spill into words above 2 be folded
            // again later.
            for (int index = last - 1; index > 2; index--) {
                final long mul = t[index];
                t[index - 2 - 1] ^= mul << 29 ^ mul << 32 ^ mul << 35 ^ mul << 36;
                t[index - 2 - 0] ^= mul >>> 35 ^ mul >>> 32 ^ mul >>> 29 ^ mul >>> 28;
            }

            // Bits 163 to 191 still sit in word 2; they are folded into word 0 with the same
            // pattern, and the mask then clears them.
            final long left = t[2] >>> 35;
            t[0] ^= left ^ left << 3 ^ left << 6 ^ left << 7;
            t[2] &= topWordMask;

            p.setWords(GF2Polynomial.resizeWords(t, 3));
        }

        return p;
    }

    @Override
    public int getTrace(BinaryFieldElement beta) {
        long[] words = beta.getValue().getWords();
        int trace;
        if (words.length > 2) {
            // The trace is the XOR of bit 0 and bit 157 (word 2, offset 29); a shorter word array
            // has those high bits zero, which leaves bit 0.
            trace = (int) (((words[0] ^ words[2] >>> 29) & 0x01));
        } else if (words.length > 0) {
            trace = (int) (words[0] & 0x01);
        } else {
            trace = 0;
        }

        return trace;
    }

    @Override
    public String toString() {
        return "NIST F_2^163";
    }

}
