package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Implementation of the NIST prime field 
 * <code>F<sub>p<sub>192</sub></sub></code> with fast reduction.
 *
 */
final class NistP192Field extends PrimeField {
  /**
   * The NIST P192 prime number.
   */
  private static final BigInteger prime = new BigInteger(
      "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF", 16
  );

  NistP192Field() {
    super(prime, false, null);
  }

  /**
   * Fast reduction routine <code>input mod p</code> for the P-192 prime.
   * 
   * @param input The multi-precision integer to be reduced. The words of this
   * integer are modified by the reduction.
   * 
   * @return The modular reduced input.
   * 
   * @see PrimeField#reduce
   */
  @Override
  MultiWordInteger reduce(MultiWordInteger input) {
    int wordCount = input.getWordCount();

    // Fewer than six 32-bit words is below 2^160, hence below p, and is returned unchanged.
    if (wordCount < 6) {
      return input;
    } else {
      // Exactly six words skip folding but may still be at least p, so they still reach the
      // subtraction loop.
      if (wordCount > 6) {
        // Fold the upper words into the lower six words.

        int[] operands = input.getWords();
        // Using 2^192 = 2^64 + 1 mod p, each upper word pair is added at words 0, 2 and 4. At most
        // 12 words are expected; only words 6 to 11 are read.
        if (wordCount >= 12) {
          long x_11 = operands[11] & 0xffffffffL;
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;
          long x_7 = operands[7] & 0xffffffffL;
          long x_6 = operands[6] & 0xffffffffL;
          addWithCarry(
              operands, new long[] {x_6 + x_10, x_7 + x_11, x_6 + x_8 + x_10, x_7 + x_9 + x_11, x_8 + x_10, x_9 + x_11}
          );
        } else if (wordCount == 11) {
          long x_10 = operands[10] & 0xffffffffL;
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;
          long x_7 = operands[7] & 0xffffffffL;
          long x_6 = operands[6] & 0xffffffffL;

          addWithCarry(
              operands, new long[] {x_6 + x_10, x_7, x_6 + x_8 + x_10, x_7 + x_9, x_8 + x_10, x_9}
          );
        } else if (wordCount == 10) {
          long x_9 = operands[9] & 0xffffffffL;
          long x_8 = operands[8] & 0xffffffffL;
          long x_7 = operands[7] & 0xffffffffL;
          long x_6 = operands[6] & 0xffffffffL;
          addWithCarry(operands, new long[] {x_6, x_7, x_6 + x_8, x_7 + x_9, x_8, x_9});
        } else if (wordCount == 9) {
          long x_8 = operands[8] & 0xffffffffL;
          long x_7 = operands[7] & 0xffffffffL;
          long x_6 = operands[6] & 0xffffffffL;
          addWithCarry(operands, new long[] {x_6, x_7, x_6 + x_8, x_7, x_8});
        } else if (wordCount == 8) {
          long x_7 = operands[7] & 0xffffffffL;
          long x_6 = operands[6] & 0xffffffffL;
          addWithCarry(operands, new long[] {x_6, x_7, x_6, x_7});
        } else {
          long x_6 = operands[6] & 0xffffffffL;
          // With seven words, x_6 * 2^192 = x_6 * (2^64 + 1) mod p, so x_6 is added to words 0 and
          // 2.
          addWithCarry(operands, new long[] {x_6, 0, x_6});
        }
        // Word 6 now holds only the final carry, so the value spans seven words.
        input.updateWordCount(7);
      }

      // Repeated subtraction brings the folded value into [0, p).
      while (input.compareMagnitude(this.primeWords) >= 0) {
        input = input.subtractInPlace(this.primeWords);
      }

      return input;
    }
  }

  /**
   * Adds the given terms word by word to the lower six words of
   * <code>operands</code>, propagating the carry, and stores the final carry
   * in word 6.
   * 
   * @param operands The words of the integer to add to.
   * @param terms The i-th value is added to the i-th word.
   */
  private static void addWithCarry(final int[] operands, long[] terms) {
    long carry = 0;
    int j = 0;
    for (; j < terms.length; j++) {
      // All terms are non-negative sums of at most three 32-bit words, so the unsigned shift
      // carries correctly.
      long addition = carry + ((operands[j] & 0xffffffffL) + terms[j]);
      operands[j] = (int) addition;
      carry = addition >>> 32;
    }
    
    // When terms is shorter than six, the carry still propagates up to word 5.
    for (; j < 6; j++) {
      long addition = carry + (operands[j] & 0xffffffffL);
      operands[j] = (int) addition;
      carry = addition >>> 32;
    }
    
    // Word 6 is overwritten with the carry, so the callers read words 6 and above before calling.
    operands[6] = (int) carry;
  }

  @Override
  public String toString() {
    return "NIST F_p192";
  }
}
