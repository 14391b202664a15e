/*
 * Reduces multi-word integers modulo the P-256 prime for a prime field that inherits all other
 * arithmetic from PrimeField. reduce combines the words from index 8 upward into eight signed
 * terms, one per lower word, and addWithCarry adds these with a signed carry that ends up in word
 * 8. A negative carry is corrected by adding the prime; otherwise the prime is subtracted until
 * the value is below it. The input's words are overwritten in place, so its old value is lost.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Implementation of the NIST prime field <code>F<sub>p<sub>256</sub></sub></code>
 * with fast reduction.
 *
 */
final class NistP256Field extends PrimeField {
  /**
   * The NIST P256 prime number.
   */
  private static final BigInteger prime = new BigInteger(
      "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16
  );

  NistP256Field() {
    super(prime, false, null);
  }

 /**
  * Fast reduction routine <code>input mod p</code> for the P-256 prime field 
  * <code>F<sub>p<sub>256</sub></sub></code>.
  * 
  * @param input A multi-precision integer to be reduced. The words of this
  * integer are modified by the reduction.
  * 
  * @return The modular reduced <code>input</code>.
  * 
  * @see PrimeField#reduce
  */
  @Override
 MultiWordInteger reduce(MultiWordInteger input) {
    int wordCount = input.getWordCount();

    // Fewer than eight words means the value fits below 2^224 and is already smaller than the
    // eight-word prime, so no reduction is needed.
    if (wordCount < 8) {
      return input;
    } else {
      // Set to false once a negative folded value has been corrected by adding the prime, which
      // then skips the closing subtraction loop.
      boolean doSubtractions = true;
      if (wordCount > 8) {
        // Fold the upper words into the lower eight words.

        int[] operands = input.getWords();
        // This branch reads words 8 to 15, the sixteen words of a product of two eight-word
        // values, and each of the eight terms collects every upper word that maps onto that lower
        // word with its sign.
        if (wordCount >= 16) {
          long x_15 = operands[15] & 0xffffffffL;
          long x_14 = operands[14] & 0xffffffffL;
          long x_13 = operands[13] & 0xffffffffL;
          long x_12 = operands[12] & 0xffffffffL;
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;

          // A left shift by one doubles a pair of words that enter a position twice, and x_15 << 1
          // plus x_15 adds three copies, keeping each term a single long expression.
          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8 - x_14 - x_13 - x_12 - x_11,
                               x_10 + x_9 - x_14 - x_15 - x_12 - x_13,
                               x_10 + x_11 - x_15 - x_14 - x_13,
                               ((x_11 + x_12) << 1) - x_9 - x_8 - x_15 + x_13,
                               ((x_12 + x_13) << 1) + x_14 - x_10 - x_9,
                               ((x_13 + x_14) << 1) + x_15 - x_11 - x_10,
                               ((x_14 + x_15) << 1) + x_14 + x_13 - x_9 - x_8,
                               x_8 + (x_15 << 1) + x_15 - x_13 - x_12 - x_11 - x_10
                             });
        } else if (wordCount == 15) {
          // These terms equal the sixteen-word ones with every x_15 dropped, since that word is
          // absent here.
          long x_14 = operands[14] & 0xffffffffL;
          long x_13 = operands[13] & 0xffffffffL;
          long x_12 = operands[12] & 0xffffffffL;
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;
          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8 - x_14 - x_13 - x_12 - x_11,
                               x_10 + x_9 - x_14 - x_13 - x_12,
                               x_10 + x_11 - x_14 - x_13,
                               ((x_11 + x_12) << 1) - x_9 - x_8 + x_13,
                               ((x_12 + x_13) << 1) + x_14 - x_10 - x_9,
                               ((x_13 + x_14) << 1) - x_11 - x_10,
                               (x_14 << 1) + x_14 + x_13 - x_9 - x_8,
                               x_8 - x_13 - x_12 - x_11 - x_10
                             });
        } else if (wordCount == 14) {
          long x_13 = operands[13] & 0xffffffffL;
          long x_12 = operands[12] & 0xffffffffL;
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;

          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8 - x_13 - x_12 - x_11,
                               x_10 + x_9 - x_13 - x_12,
                               x_10 + x_11 - x_13,
                               ((x_11 + x_12) << 1) - x_9 - x_8 + x_13,
                               ((x_12 + x_13) << 1) - x_10 - x_9,
                               (x_13 << 1) - x_11 - x_10,
                               x_13 - x_9 - x_8,
                               x_8 - x_13 - x_12 - x_11 - x_10
                             });

        } else if (wordCount == 13) {
          long x_12 = operands[12] & 0xffffffffL;
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;

          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8 - x_12 - x_11,
                               x_10 + x_9 - x_12,
                               x_10 + x_11,
                               ((x_11 + x_12) << 1) - x_9 - x_8,
                               (x_12 << 1) - x_10 - x_9,
                               -x_11 - x_10,
                               -x_9 - x_8,
                               x_8 - x_12 - x_11 - x_10
                             });
        } else if (wordCount == 12) {
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;

          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8 - x_11,
                               x_10 + x_9,
                               x_10 + x_11,
                               (x_11 << 1) - x_9 - x_8,
                               -x_10 - x_9,
                               -x_11 - x_10,
                               -x_9 - x_8,
                               x_8 - x_11 - x_10
                             });
        } else if (wordCount == 11) {
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;

          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8,
                               x_10 + x_9,
                               x_10,
                               -x_9 - x_8,
                               -x_10 - x_9,
                               -x_10,
                               -x_9 - x_8,
                               x_8 - x_10
                             });
        } else if (wordCount == 10) {
          // These are the nine-word terms for x_8 plus those for x_9: added to words 0 and 1,
          // subtracted from words 3, 4 and 6.
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;

          addWithCarry(operands,
                      new long[]
                             {
                               x_9 + x_8,
                               x_9,
                               0,
                               -x_9 - x_8,
                               -x_9,
                               0,
                               -x_9 - x_8,
                               x_8
                             });
        } else {
          // With nine words only x_8 is folded, added to words 0 and 7 and subtracted from words 3
          // and 6, so x_8 = 1 replaces 2^256 by 2^224 - 2^192 - 2^96 + 1 with the same residue.
          long x_8 = operands[8] & 0xffffffffL;

          addWithCarry(operands,
                      new long[]
                             {
                               x_8,
                               0,
                               0,
                               -x_8,
                               0,
                               0,
                               -x_8,
                               x_8
                             });
        }
        // A negative final carry in word 8 marks a negative folded value; the prime is added until
        // that word is non-negative.
        if (operands[8] < 0) {
          do {
            input = input.addInPlace(this.primeWords);
          } while (operands[8] < 0);
          doSubtractions = false;
        }
        // Word 8 holds the carry, so the value is taken as nine words wide.
        input.updateWordCount(9);
      }

      if (doSubtractions) {
        // Subtracting the prime until the magnitude is below it leaves a result from 0 to p - 1.
        while (input.compareMagnitude(this.primeWords) >= 0) {
          input = input.subtractInPlace(this.primeWords);
        }
      }
      return input;
    }
  }

  /**
   * Adds the given terms word by word to the lower eight words of
   * <code>operands</code>, propagating the signed carry, and stores the final
   * carry in word 8.
   * 
   * @param operands The words of the integer to add to.
   * @param terms The i-th value is added to the i-th word.
   */
  private void addWithCarry(final int[] operands, long[] terms) {
    long carry = 0;
    // Every caller passes exactly eight terms, so a single loop covers all lower words with no
    // separate carry pass.
    for (int j = 0; j < 8; j++) {
      // Masking makes the stored word unsigned before the signed term and carry are added; a long
      // holds these sums of a few shifted 32-bit words without overflow.
      long addition = carry + ((operands[j] & 0xffffffffL) + terms[j]);
      operands[j] = (int) addition;
      // The arithmetic shift keeps the carry's sign, so a negative sum borrows from the next word.
      carry = addition >> 32;
    }
    
    // The final signed carry becomes word 8, whose sign reduce tests to decide between adding and
    // subtracting the prime.
    operands[8] = (int) carry;
  }

  @Override
  public String toString() {
    return "NIST F_p256";
  }
}
