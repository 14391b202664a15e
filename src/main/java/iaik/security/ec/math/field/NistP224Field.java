/*
 * Reduces multi-word integers modulo the P-224 prime, overriding only the reduction step of the
 * inherited PrimeField arithmetic. reduce folds every word from index 7 upward into signed
 * per-word terms for the lower seven words, and addWithCarry adds them with a signed carry whose
 * final value lands in word 7. A negative carry is repaired by adding the prime; otherwise the
 * prime is subtracted until the value is below it. The input's words are overwritten in place.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Implementation of the NIST prime field 
 * <code>F<sub>p<sub>224</sub></sub></code> with fast reduction.
 *
 */
final class NistP224Field extends PrimeField {
  /**
   * The NIST P224 prime number.
   */
  private static final BigInteger prime = new BigInteger(
      "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001", 16
  );

  NistP224Field() {
    super(prime, false, null);
  }

  /**
   * Fast reduction routine <code>input mod p</code> for the P-224 prime field 
   * <code>F<sub>p<sub>224</sub></sub></code>.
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

    // Fewer than seven 32-bit words means the value is below 2^192, already smaller than the
    // seven-word prime, so it is returned untouched.
    if (wordCount < 7) {
      return input;
    } else {
      // Cleared when a negative folded value is corrected by adding the prime, which skips the
      // closing subtraction loop.
      boolean doSubtractions = true;
      if (wordCount > 7) {
        // Fold the upper words into the lower seven words.

        int[] operands = input.getWords();
        // The widest branch reads words 7 to 13, the fourteen words of a product of two seven-word
        // values; the thirteen-word branch is the same set of terms with every x_13 dropped.
        if (wordCount >= 14) {
          long x_13 = operands[13] & 0xffffffffL;
          long x_12 = operands[12] & 0xffffffffL;
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;
          long x_7 = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x_7 - x_11, -x_8 - x_12, -x_9 - x_13,
                                  +x_7 + x_11 - x_10, 
                                  x_8 - x_11 + x_12,
                                  x_9 - x_12 + x_13, 
                                  x_10 - x_13}
          );
        } else if (wordCount == 13) {
          long x12_u = operands[12] & 0xffffffffL;
          long x11_u = operands[11] & 0xffffffffL;
          long x10_u = operands[10] & 0xffffffffL;
          long x9_u = operands[9] & 0xffffffffL;
          long x8_u = operands[8] & 0xffffffffL;
          long x7_u = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x7_u - x11_u, -x8_u - x12_u, -x9_u,
                                  +x7_u + x11_u - x10_u, 
                                  x8_u - x11_u + x12_u,
                                  x9_u - x12_u, 
                                  x10_u}
          );
        } else if (wordCount == 12) {
          long x11_u = operands[11] & 0xffffffffL;
          long x10_u = operands[10] & 0xffffffffL;
          long x9_u = operands[9] & 0xffffffffL;
          long x8_u = operands[8] & 0xffffffffL;
          long x7_u = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x7_u - x11_u, -x8_u, -x9_u,
                                  +x7_u + x11_u - x10_u, 
                                  x8_u - x11_u,
                                  x9_u, 
                                  x10_u}
          );
        } else if (wordCount == 11) {
          long x10_u = operands[10] & 0xffffffffL;
          long x9_u = operands[9] & 0xffffffffL;
          long x8_u = operands[8] & 0xffffffffL;
          long x7_u = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x7_u, -x8_u, -x9_u,
                                  +x7_u - x10_u, 
                                  x8_u,
                                  x9_u, 
                                  x10_u}
          );
        } else if (wordCount == 10) {
          long x9_u = operands[9] & 0xffffffffL;
          long x8_u = operands[8] & 0xffffffffL;
          long x7_u = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x7_u, -x8_u, -x9_u,
                                  +x7_u, 
                                  x8_u,
                                  x9_u}
          );
        } else if (wordCount == 9) {
          long x8_u = operands[8] & 0xffffffffL;
          long x7_u = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x7_u, -x8_u, 0,
                                  +x7_u, 
                                  x8_u}
          );
        } else {
          // With eight words only x_7 is folded, subtracted from word 0 and added to word 3, so
          // x_7 = 1 replaces 2^224 by 2^96 - 1 with the same residue.
          long x7_u = operands[7] & 0xffffffffL;

          addWithCarry(
                      operands,
                      new long[] {-x7_u, 0, 0,
                                  +x7_u}
          );
        }
        // A negative final carry marks a negative folded value; the prime is added until the carry
        // word is non-negative.
        if (operands[7] < 0) {
          do {
            input = input.addInPlace(this.primeWords);
          } while (operands[7] < 0);
          doSubtractions = false;
        }
        // Word 7 now holds the carry, so the value is treated as eight words wide.
        input.updateWordCount(8);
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
   * Adds the given terms word by word to the lower seven words of
   * <code>operands</code>, propagating the signed carry, and stores the final
   * carry in word 7.
   * 
   * @param operands The words of the integer to add to.
   * @param terms The i-th value is added to the i-th word.
   */
  private static void addWithCarry(final int[] operands, long[] terms) {
    long carry = 0;
    int j = 0;
    for (; j < terms.length; j++) {
      // Masking gives the word's unsigned value before the signed term and carry are added; a long
      // holds these sums of a few 32-bit words without overflow.
      long addition = carry + ((operands[j] & 0xffffffffL) + terms[j]);
      operands[j] = (int) addition;
      // The arithmetic shift keeps the sign, so a negative sum gives a negative carry that borrows
      // from the next word.
      carry = addition >> 32;
    }

    // Shorter terms arrays, such as the four entries for eight-word inputs, still need the carry
    // rippled through the remaining lower words.
    for (; j < 7; j++) {
      long addition = carry + (operands[j] & 0xffffffffL);
      operands[j] = (int) addition;
      carry = addition >> 32;
    }
    
    // The signed carry is stored in word 7, whose sign reduce then tests.
    operands[7] = (int) carry;
  }

  @Override
  public String toString() {
    return "NIST F_p224";
  }
}
