/*
 * Reduces multi-word integers modulo the NIST P-384 prime for PrimeField by word-level folding
 * instead of generic division. reduce reads the 32-bit words above index 11 (least significant
 * word first) and turns each into signed additions and subtractions on the low twelve words.
 * addWithCarry applies these with a running signed carry, which it stores in word 12. A carry that
 * leaves word 12 negative is repaired by adding the prime; otherwise the prime is subtracted while
 * the value is not below it.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/* package */final class NistP384Field extends PrimeField {
    /** The NIST P-384 prime. */
    private static final BigInteger prime = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",
            16);

    /**
     * C'tor passing the modulus to our base class.
     */
    /* package */NistP384Field() {
        super(prime, false, null);
    }

    /**
     * Folds the words of the given value in place where it can and returns the reduced integer,
     * which may be the same object that was passed in.
     */
    @Override
    MultiWordInteger reduce(MultiWordInteger value) {
        final int size = value.getWordCount();

        // At most 11 words means the value is below 2^352, which is already less than the prime,
        // so it is returned as is.
        if (size < 12) {
            return value;
        }

        // Cleared only after the negative-carry branch has added the prime; that skips the final
        // subtraction loop.
        boolean reduce = true;

        // Exactly 12 words skips all folding and goes straight to the comparison loop at the end.
        if (size > 12) {
            // The word array is rewritten in place. Every word from index 12 up is copied into a
            // local before addWithCarry overwrites index 12 with the carry.
            final int[] a = value.getWords();
            long a23, a22, a21, a20, a19, a18, a17, a16, a15, a14, a13, a12;

            /* fold the words above 384 bits back in, using 2^384 = 2^128 + 2^96 - 2^32 + 1 (mod p) */
            if (size >= 24) {
                // Masking with 0xFFFFFFFFL reads each int word as unsigned, so each local lies in
                // [0, 2^32).
                a23 = a[23] & 0xFFFFFFFFL;
                a22 = a[22] & 0xFFFFFFFFL;
                a21 = a[21] & 0xFFFFFFFFL;
                a20 = a[20] & 0xFFFFFFFFL;

                a19 = a[19] & 0xFFFFFFFFL;
                a18 = a[18] & 0xFFFFFFFFL;
                a17 = a[17] & 0xFFFFFFFFL;
                a16 = a[16] & 0xFFFFFFFFL;

                a15 = a[15] & 0xFFFFFFFFL;
                a14 = a[14] & 0xFFFFFFFFL;
                a13 = a[13] & 0xFFFFFFFFL;
                a12 = a[12] & 0xFFFFFFFFL;

                // Each entry is the signed total added to one of words 0 to 11. Every term is
                // below 2^32 (at most doubled by the shift), and there are only a handful of them,
                // so the long cannot overflow.
                addWithCarry(a, new long[] {
                    a21 + a12 - a23 + a20,
                    a23 + a22 + a13 - a20 - a12,
                    a23 + a14 - a21 - a13,
                    a20 + a12 + a15 - a23 - a22 - a14 + a21,
                    a22 + a20 + a12 + a13 + a16 + (a21 - a23 << 1) - a15,
                    a21 + a13 + a14 + a17 + (a22 << 1) - a16 + a23,
                    a14 + a15 + a18 + (a23 << 1) - a17 + a22,
                    a15 + a16 + a19 - a18 + a23,
                    a17 + a20 - a19 + a16,
                    a18 + a21 - a20 + a17,
                    a19 + a22 - a21 + a18,
                    a20 + a23 - a22 + a19
                });
            } else {
                // The shorter cases repeat the 24-word formulas with the absent high words set to
                // zero. That is why terms drop out as the size shrinks, for example entry 11 here
                // is a20 - a22 + a19, which is a20 + a23 - a22 + a19 with a23 = 0.
                if (size == 23) {
                    a22 = a[22] & 0xFFFFFFFFL;
                    a21 = a[21] & 0xFFFFFFFFL;
                    a20 = a[20] & 0xFFFFFFFFL;
                    a19 = a[19] & 0xFFFFFFFFL;

                    a18 = a[18] & 0xFFFFFFFFL;
                    a17 = a[17] & 0xFFFFFFFFL;
                    a16 = a[16] & 0xFFFFFFFFL;
                    a15 = a[15] & 0xFFFFFFFFL;

                    a14 = a[14] & 0xFFFFFFFFL;
                    a13 = a[13] & 0xFFFFFFFFL;
                    a12 = a[12] & 0xFFFFFFFFL;

                    addWithCarry(a, new long[] {
                        a21 + a12 + a20,
                        a22 + a13 - a20 - a12,
                        a14 - a21 - a13,
                        a20 + a12 + a15 - a22 - a14 + a21,
                        a22 + a20 + a12 + a13 + a16 + (a21 << 1) - a15,
                        a21 + a13 + a14 + a17 + (a22 << 1) - a16,
                        a14 + a15 + a18 + a22 - a17,
                        a15 + a16 + a19 - a18,
                        a17 + a20 - a19 + a16,
                        a18 + a21 - a20 + a17,
                        a19 + a22 - a21 + a18,
                        a20 - a22 + a19
                    });
                } else {
                    // Sizes 14 to 22 each get their own case. The default handles only size 13,
                    // because 12 and below never reach here and 23 and 24 or more are handled
                    // above.
                    switch (size) {
                    case 22:
                        a21 = a[21] & 0xFFFFFFFFL;
                        a20 = a[20] & 0xFFFFFFFFL;
                        a19 = a[19] & 0xFFFFFFFFL;
                        a18 = a[18] & 0xFFFFFFFFL;

                        a17 = a[17] & 0xFFFFFFFFL;
                        a16 = a[16] & 0xFFFFFFFFL;
                        a15 = a[15] & 0xFFFFFFFFL;
                        a14 = a[14] & 0xFFFFFFFFL;

                        a13 = a[13] & 0xFFFFFFFFL;
                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12 + a20 + a21,
                            a13 - a20 - a12,
                            a14 - a21 - a13,
                            a20 + a12 + a15 - a14 + a21,
                            a20 + a12 + a13 + a16 + (a21 << 1) - a15,
                            a13 + a21 + a14 + a17 - a16,
                            a14 + a15 + a18 - a17,
                            a15 + a16 + a19 - a18,
                            a17 + a20 - a19 + a16,
                            a18 + a21 - a20 + a17,
                            a19 - a21 + a18,
                            a20 + a19
                        });
                        break;
                    case 21:
                        a20 = a[20] & 0xFFFFFFFFL;
                        a19 = a[19] & 0xFFFFFFFFL;
                        a18 = a[18] & 0xFFFFFFFFL;
                        a17 = a[17] & 0xFFFFFFFFL;

                        a16 = a[16] & 0xFFFFFFFFL;
                        a15 = a[15] & 0xFFFFFFFFL;
                        a14 = a[14] & 0xFFFFFFFFL;
                        a13 = a[13] & 0xFFFFFFFFL;

                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a20 + a12,
                            a13 - a20 - a12,
                            a14 - a13,
                            a12 + a20 + a15 - a14,
                            a12 + a20 + a13 + a16 - a15,
                            a13 + a14 + a17 - a16,
                            a14 + a15 + a18 - a17,
                            a15 + a16 + a19 - a18,
                            a17 + a20 - a19 + a16,
                            a18 - a20 + a17,
                            a19 + a18,
                            a20 + a19
                        });
                        break;
                    case 20:
                        a19 = a[19] & 0xFFFFFFFFL;
                        a18 = a[18] & 0xFFFFFFFFL;
                        a17 = a[17] & 0xFFFFFFFFL;
                        a16 = a[16] & 0xFFFFFFFFL;

                        a15 = a[15] & 0xFFFFFFFFL;
                        a14 = a[14] & 0xFFFFFFFFL;
                        a13 = a[13] & 0xFFFFFFFFL;

                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            a14 - a13,
                            a12 + a15 - a14,
                            a12 + a13 + a16 - a15,
                            a13 + a14 + a17 - a16,
                            a14 + a15 + a18 - a17,
                            a15 + a16 + a19 - a18,
                            a17 - a19 + a16,
                            a18 + a17,
                            a19 + a18,
                            a19
                        });
                        break;
                    case 19:
                        a18 = a[18] & 0xFFFFFFFFL;
                        a17 = a[17] & 0xFFFFFFFFL;
                        a16 = a[16] & 0xFFFFFFFFL;
                        a15 = a[15] & 0xFFFFFFFFL;

                        a14 = a[14] & 0xFFFFFFFFL;
                        a13 = a[13] & 0xFFFFFFFFL;

                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            a14 - a13,
                            a12 + a15 - a14,
                            a12 + a13 + a16 - a15,
                            a13 + a14 + a17 - a16,
                            a14 + a15 + a18 - a17,
                            a15 + a16 - a18,
                            a17 + a16,
                            a18 + a17,
                            a18
                        });
                        break;
                    case 18:
                        a17 = a[17] & 0xFFFFFFFFL;
                        a16 = a[16] & 0xFFFFFFFFL;
                        a15 = a[15] & 0xFFFFFFFFL;
                        a14 = a[14] & 0xFFFFFFFFL;

                        a13 = a[13] & 0xFFFFFFFFL;
                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            a14 - a13,
                            a12 + a15 - a14,
                            a12 + a13 + a16 - a15,
                            a13 + a14 + a17 - a16,
                            a14 + a15 - a17,
                            a15 + a16,
                            a17 + a16,
                            a17
                        });
                        break;
                    case 17:
                        a16 = a[16] & 0xFFFFFFFFL;
                        a15 = a[15] & 0xFFFFFFFFL;
                        a14 = a[14] & 0xFFFFFFFFL;
                        a13 = a[13] & 0xFFFFFFFFL;

                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            a14 - a13,
                            a12 + a15 - a14,
                            a12 + a13 + a16 - a15,
                            a13 + a14 - a16,
                            a14 + a15,
                            a15 + a16,
                            a16
                        });
                        break;
                    case 16:
                        a15 = a[15] & 0xFFFFFFFFL;
                        a14 = a[14] & 0xFFFFFFFFL;
                        a13 = a[13] & 0xFFFFFFFFL;

                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            a14 - a13,
                            a12 + a15 - a14,
                            a12 + a13 - a15,
                            a13 + a14,
                            a14 + a15,
                            a15
                        });
                        break;
                    case 15:
                        a14 = a[14] & 0xFFFFFFFFL;
                        a13 = a[13] & 0xFFFFFFFFL;

                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            a14 - a13,
                            a12 - a14,
                            a12 + a13,
                            a13 + a14,
                            a14
                        });
                        break;
                    case 14:
                        a13 = a[13] & 0xFFFFFFFFL;
                        a12 = a[12] & 0xFFFFFFFFL;

                        // Word 13 stands for a13·2^416 ≡ a13·(2^160 + 2^128 - 2^64 + 2^32). So a13
                        // is added at words 1, 4 and 5 and subtracted at word 2, alongside a12's
                        // pattern.
                        addWithCarry(a, new long[] {
                            a12,
                            a13 - a12,
                            -a13,
                            a12,
                            a12 + a13,
                            a13
                        });
                        break;
                    default:
                        // With one excess word, a12·2^384 ≡ a12·(1 - 2^32 + 2^96 + 2^128). This
                        // gives +a12 at word 0, -a12 at word 1, nothing at word 2 and +a12 at
                        // words 3 and 4. Words 5 to 11 only take the carry.
                        a12 = a[12] & 0xFFFFFFFFL;

                        addWithCarry(a, new long[] {
                            a12,
                            -a12,
                            0L,
                            a12,
                            a12
                        });
                    }
                }
            }

            /*
             *  a negative top word means the intermediate result dropped below zero, so the modulus is added back
             */
            if (a[12] < 0) {
                // The loop condition reads a, the array fetched before folding, after each
                // addition of the prime.
                do {
                    value = value.add(primeWords);
                } while (a[12] < 0);
                reduce = false;
            }

            // Keeps the 12 folded words plus the carry word at index 12 and drops the words above
            // it, whose contribution has already been folded in.
            value.updateWordCount(13);
        }

        // Final correction: subtract the prime while the value is not below it. A 12-word value
        // already under p passes through untouched.
        while (reduce && value.compareMagnitude(primeWords) >= 0) {
            value = value.subtractInPlace(primeWords);
        }

        return value;
    }

    /**
     * Adds the values in <code>addon</code> to the multi-precision number stored in <code>values</code>.
     * @param values A multi-precision value, stored in an integer array, to which the <code>addon</code> values shall be added.
     * The array must hold at least 13 ints; the final carry is stored at index 12.
     * @param addon The values that shall be added to <code>values</code>.
     */
    private static void addWithCarry(final int[] values, final long[] addon) {
        // Signed running carry. The arithmetic shift keeps a borrow negative for the next word.
        // For example, values[0] = 0 and addon[0] = -1 give spill = -1, so word 0 becomes
        // 0xFFFFFFFF and spill becomes -1 after the shift, borrowing 1 from word 1.
        long spill = 0;

        int index = 0;
        while (index < addon.length) {
            // The word is read as unsigned before the signed addon entry and the carry are added.
            spill = spill + (values[index] & 0xFFFFFFFFL) + addon[index];
            // The cast keeps only the low 32 bits as the new word; the higher bits move on as
            // carry.
            values[index] = (int) spill;
            spill >>= 32;
            index++;
        }
        // Words beyond the end of addon still take the carry, up to and including word 11.
        while (index < 12) {
            spill = spill + (values[index] & 0xFFFFFFFFL);
            values[index] = (int) spill;
            spill >>= 32;
            index++;
        }

        // The leftover carry, which may be negative, becomes word 12; reduce tests its sign.
        values[12] = (int) spill;
    }

    @Override
    public String toString() {
        return "NIST F_p384";
    }
}
