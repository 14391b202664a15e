package iaik.security.ec.math.field;

import java.math.BigInteger;

/* package */final class NistP521Field extends PrimeField {
    /** Mask for the relevant bits of the topmost word. */
    private static final int topWordMask = BitMasks.INT_LOW_BITS[9];

    /** The NIST P-521 prime. */
    private static final BigInteger prime = new BigInteger("1FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
            16);

    /**
     * C'tor passing the modulus to our base class.
     */
    /* package */NistP521Field() {
        super(prime, false, null);
    }

    /**
     * Reduction modulo p = 2^521 - 1 using 2^521 = 1 (mod p): the bits above bit 520 are added
     * back onto the low 521 bits. Word 16 keeps 9 bits, since 521 = 16*32 + 9.
     */
    @Override
    MultiWordInteger reduce(final MultiWordInteger value) {
        final int size = value.getWordCount();

        // Fewer than 17 words is below 2^512, which is below p.
        if (size < 17) {
            return value;
        }

        final int[] w = value.getWords();
        final int[] s = new int[size - 16];
        final int n;
        /* collect all bits above bit 520 into s */
        if (s.length > 1) {
            int index = 16;
            int sIndex = 0;
            int lastValue = 0;
            while (sIndex < s.length - 1) {
                lastValue = w[index++];
                // s[i] joins the top 23 bits of w[16+i] with the low 9 bits of w[17+i]. For
                // example, bit 9 of w[16] becomes bit 0 of s[0].
                s[sIndex++] = (w[index] << 23) | (lastValue >>> 9);
            }
            lastValue = w[index] >>> 9;
            // n leaves out the top spill word when it is zero.
            if (lastValue != 0) {
                n = s.length;
            } else {
                n = s.length - 1;
            }

            s[sIndex] = lastValue;
        } else {
            int lastValue = w[16];
            lastValue >>>= 9;
            if (lastValue != 0) {
                n = 1;
            } else {
                n = 0;
            }

            s[0] = w[16] >>> 9;
        }
        final MultiWordInteger spillPart = new MultiWordInteger(s, n);

        // Masking must come after the spill is extracted, because it clears the bits just copied.
        w[16] &= topWordMask;
        value.updateWordCount(17);

        MultiWordInteger result = value.add(spillPart);

        /* after the second reduction, we do not know whether we're below the prime, so we have
        * to re-run a verification */
        while (result.compareMagnitude(primeWords) >= 0) {
            result = result.subtractInPlace(primeWords);
        }

        return result;
    }

    @Override
    public String toString() {
        return "NIST F_p521";
    }
}
