package iaik.security.ec.math.field;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A int array wrapper for higher precision integers with efficient addition,
 * subtraction, multiplication, and squaring.
 */
final class MultiWordInteger implements PolynomialOperand, Comparable {
    private final static int BIT_INDEX_MASK = BitMasks.INT_LOW_BITS[5];
    private final static int BYTE_MASK = BitMasks.INT_LOW_BITS[8];
    /**
     * An Integer array storing the words, starting with the least significant
     * word first.
     */
    private int[] words;
    /**
     * The number of significant words in this value, may be smaller than the
     * actual size of the backing array.
     */
    private int wordCount;
    /**
     * Every multiply and square call goes through these shared instances. The implementations
     * shown build the product in a fresh array and install it with setWords only after both
     * operands are read, so the output may be one of the inputs.
     */
    static final Multiplier multiplier = SchoolbookMultiplier.getInstance();
    static final Squarer squarer = SimpleSquarer.getInstance();

    /**
     * Create an empty integer with 0 words.
     */
    public MultiWordInteger() {
    }

    /**
     * Create a new {@link MultiWordInteger} backed by the given array.
     *
     * @param words the int array containing the actual words
     */
    public MultiWordInteger(int[] words) {
        // Leading zero words are left out of the count; the array is adopted as it is, not copied.
        this(words, significantLength(words));
    }

    /**
     * Create a new {@link MultiWordInteger} backed by the given array. It is
     * assumed, that the given int array is big enough for this integer to be
     * represented.
     *
     * @param words       the int array containing the words
     * @param wordsLength the number of significant words
     */
    public MultiWordInteger(int[] words, int wordsLength) {
        // The array is adopted, so later writes through either reference are seen by both. The
        // count is taken as given: isZero, isOne, equals and compareMagnitude all assume it
        // excludes leading zero words and never exceeds words.length.
        this.words = words;
        this.wordCount = wordsLength;
    }

    /**
     * Construct an integer with a single bit on at the given position.
     *
     * @param i the index of the 1 bit
     */
    public MultiWordInteger(int i) {
        // A negative index yields zero rather than failing.
        if (i < 0) {
            this.words = new int[0];
            this.wordCount = 0;
        } else {
            // Enough words to hold bit i, which lands in the top word; e.g. i = 32 gives
            // wordsFor(33) = 2 words with the bit in words[1].
            this.wordCount = wordsFor(i + 1);
            this.words = new int[wordCount];
            int pos = i & BIT_INDEX_MASK;
            this.words[wordCount - 1] = 1 << pos;
        }
    }

    public MultiWordInteger(BigInteger i) {

        // Zero is stored as an empty array with a count of 0.
        if (i.signum() == 0) {
            words = new int[0];
            wordCount = 0;
        } else {
            // toByteArray may prepend a zero sign byte to a positive value; bytesToWords skips
            // leading zero bytes, so that byte adds no word.
            words = bytesToWords(i.toByteArray());
            updateWordCount(words.length);
        }
    }

    /**
     * Create a new {@link MultiWordInteger} from the given byte array. Compare
     * to {@link BigInteger#BigInteger(byte[])}, the bytes are always
     * interpreted as an unsigned big-endian value.
     *
     * @param bytes the byte array
     */
    public MultiWordInteger(final byte[] bytes) {
        // A null or empty array gives zero.
        words = bytesToWords(bytes);
        updateWordCount(words.length);
    }

    /**
     * the number of words needed to represent a number with the given number of
     * bits.
     *
     * @param numBits the number of bits to represent
     * @return number of ints needed for backing array
     */
    static int wordsFor(int numBits) {
        // Rounds up to whole 32-bit words: 0 bits give 0 words, 32 bits give 1, 33 bits give 2.
        return (numBits + 31) >>> 5;
    }

    /**
     * Convert the given (unsigned) byte array to an int array.
     *
     * @param bytes the byte array
     * @return the converted int array
     */
    private static int[] bytesToWords(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return new int[0];
        }
        // Leading zero bytes are skipped, so the array holds only significant words; an all-zero
        // input gives an empty array.
        int firstNonZero = 0;
        for (; firstNonZero < bytes.length && bytes[firstNonZero] == 0; firstNonZero++);
        // Four bytes per word, rounded up: 5 significant bytes give (5 + 3) >>> 2 = 2 words.
        int[] result = new int[(bytes.length - firstNonZero + 3) >>> 2];

        int out = 0;
        // Walks back from the last, least significant byte, packing up to four bytes per word with
        // the earliest byte highest; a final partial word is stored when the significant bytes run
        // out.
        for (int pos = bytes.length - 1; pos >= firstNonZero; ) {
            int value = bytes[pos--] & BYTE_MASK;
            if (pos < firstNonZero) {
                result[out] = value;
                break;
            }
            value |= (bytes[pos--] & BYTE_MASK) << 8;
            if (pos < firstNonZero) {
                result[out] = value;
                break;
            }
            value |= (bytes[pos--] & BYTE_MASK) << 16;
            if (pos < firstNonZero) {
                result[out] = value;
                break;
            }
            value |= (bytes[pos--] & BYTE_MASK) << 24;
            result[out++] = value;
        }
        return result;
    }

    /**
     * Update the value of this {@link MultiWordInteger} so that it does not
     * exceed the given number of words. This performs the same operation as an
     * AND with an integer containing exactly the lowest 32*words bits. The
     * word count is updated to reflect the number of remaining words.
     *
     * @param words the number of lowest words to keep
     * @return the updated {@link MultiWordInteger}
     */
    MultiWordInteger truncateTo(int words) {
        // Only shrinks. The kept part is re-counted, so zero words just below the cut are dropped
        // too; words above the new count stay in the array but are no longer read.
        if (this.wordCount > words) {
            updateWordCount(words);
        }
        return this;
    }

    static int significantLength(final int[] words) {

        return significantLengthUpTo(words, words.length);
    }

    static int significantLengthUpTo(final int[] words, final int maxWords) {

        // maxWords must not exceed words.length; an all-zero range gives 0.
        int result = maxWords - 1;
        while (result >= 0 && words[result] == 0) {
            result--;
        }
        return result + 1;
    }

    /**
     * Update the word counter of this {@link MultiWordInteger}, setting it to
     * the number of significant words, i.e. not taking any leading zeros into
     * account.
     *
     * @param maxWords the maximum number of words to consider
     */
    void updateWordCount(int maxWords) {

        wordCount = significantLengthUpTo(words, maxWords);
    }

    /**
     * Add the given {@link MultiWordInteger} to this one and store the result
     * in this MultiWordInteger. Compare to {@link #add}, this only works if
     * this integer has at least as many words as the given one.
     *
     * @param that the {@link MultiWordInteger} to be added to this
     * @return this {@link MultiWordInteger} after adding `that` to it
     */
    public MultiWordInteger addInPlace(final MultiWordInteger that) {

        // Requires that.wordCount <= this.wordCount; words of that are read only up to its count.
        int[] a = that.words;
        int aLen = that.wordCount;

        long carry = 0;

        int i = 0;
        for (; i < aLen; i++) {
            // Words are masked to unsigned; two 32-bit words plus a carry need at most 33 bits, so
            // the carry is always 0 or 1.
            long sum = carry + ((words[i] & 0x0FFFFFFFFL)
                    + (a[i] & 0x0FFFFFFFFL));
            words[i] = (int) sum;
            carry = sum >>> 32;
        }
        /*
         * If carry is not already zero, loops through the remaining words in
         * this integer, adding the carry to each next word, until no carry is
         * left.
         */
        for (; carry != 0 && i < wordCount; i++) {
            long sum = carry + (words[i] & 0x0FFFFFFFFL);
            words[i] = (int) sum;
            carry = sum >>> 32;
        }
        // A carry out of the top word adds one word, growing the array by exactly one when it is
        // full.
        if (carry != 0) {
            if (wordCount == words.length) {
                int[] oldWords = words;
                this.words = new int[wordCount + 1];
                System.arraycopy(oldWords, 0, words, 0, wordCount);
            }
            words[wordCount++] = (int) carry;
        }
        return this;
    }

    /**
     * Adds the given {@link MultiWordInteger} to this value and stores the
     * result in this value, growing its backing array if needed.
     *
     * @param that the operand to addition
     * @return the sum {@code this + that}
     */
    public MultiWordInteger add(PolynomialOperand that) {
        // grow is true, so the sum always ends up in this integer.
        return addMaybeGrow((MultiWordInteger) that, true);
    }

    /**
     * return a new {@link MultiWordInteger} representing the sum of this integer
     * and the given addend. Does not change this MultiWordInteger.
     *
     * @param addend the addend to add with this integer
     * @return the {@link MultiWordInteger} representing this + addend
     */
    public MultiWordInteger plus(MultiWordInteger addend) {

        int[] a;
        int aLen;
        int[] b;
        int bLen;

        // a is the shorter operand and b the longer; the result gets one spare word for a final
        // carry.
        if (this.wordCount >= addend.wordCount) {
            a = addend.words;
            b = this.words;
            bLen = this.wordCount;
            aLen = addend.wordCount;
        } else {
            a = this.words;
            b = addend.words;
            bLen = addend.wordCount;
            aLen = this.wordCount;
        }

        int[] result = new int[bLen + 1];
        long carry = 0;

        int i = 0;
        for (; i < aLen; i++) {
            long sum = carry + ((a[i] & 0x0FFFFFFFFL)
                    + (b[i] & 0x0FFFFFFFFL));
            result[i] = (int) sum;
            carry = sum >>> 32;
        }
        for (; carry != 0 && i < bLen; i++) {
            long sum = carry + (b[i] & 0x0FFFFFFFFL);
            result[i] = (int) sum;
            carry = sum >>> 32;
        }
        if (carry != 0) {
            result[bLen++] = (int) carry;
        } else {
            // Once no carry is left, the rest of the longer operand is copied unchanged.
            System.arraycopy(b, i, result, i, bLen - i);
        }
        // The new array shares nothing with either operand; its count may be one less than its
        // length.
        return new MultiWordInteger(result, bLen);
    }

    /**
     * Adds the given integer to this one. If the given integer has more words
     * than this one, the sum is stored in this integer (enlarging its backing
     * array if needed) when {@code grow} is set, and in the given integer
     * otherwise.
     *
     * @param that the addend
     * @param grow whether this integer may grow to hold the sum
     * @return the integer holding the sum
     */
    public MultiWordInteger addMaybeGrow(MultiWordInteger that, boolean grow) {

        int bLen = that.wordCount;
        // When this has at least as many words, the sum goes into this without growing.
        if (bLen <= this.wordCount) {
            return this.addInPlace(that);
        }
        if (!grow) {
            // Here the longer operand that is modified and returned, and this stays unchanged.
            return that.addInPlace(this);
        }

        int[] b = that.words;
        int[] a = this.words;


        int i = 0;
        long carry = 0;

        // Only the longer operand's length forces a new array; a still refers to the old words, so
        // they can be read after the switch.
        if (bLen >= this.words.length) {
            this.words = new int[bLen + 1];
        }

        for (; i < wordCount; i++) {
            long sum = carry + ((a[i] & 0x0FFFFFFFFL)
                    + (b[i] & 0x0FFFFFFFFL));
            this.words[i] = (int) sum;
            carry = sum >>> 32;
        }
        // Carries into the higher words of that, extending wordCount one word at a time; i is not
        // used as an index here.
        for (; carry != 0 && wordCount < bLen; i++) {
            long sum = carry + (b[wordCount] & 0x0FFFFFFFFL);
            this.words[wordCount++] = (int) sum;
            carry = sum >>> 32;
        }
        if (carry != 0) {
            words[wordCount++] = (int) carry;
        } else {
            // Once the carry is gone, the remaining higher words of that are copied and the count
            // becomes bLen.
            System.arraycopy(b, wordCount, words, wordCount,
                    bLen - wordCount);
            wordCount = bLen;

        }
        return this;
    }

    /**
     * Subtract the given {@link MultiWordInteger} from this MultiWordInteger.
     * Assumes that the given subtrahend is smaller than this integer, so that
     * the result is a positive integer.
     *
     * @param that the value to be subtracted from this value, must be smaller
     *             than this.
     * @return the result of the subtraction, i.e. this - that
     */
    public MultiWordInteger subtractInPlace(PolynomialOperand that) {

        // Requires that <= this in value.
        MultiWordInteger subtrahend = (MultiWordInteger) that;
        int[] a = subtrahend.words;
        int aLen = subtrahend.wordCount;

        long borrow = 0;

        int i = 0;
        for (; i < aLen; i++) {
            // diff lies in [-2^32, 2^32 - 1]; diff >> 63 turns a negative result into a borrow of
            // -1 that is added to the next word. E.g. 0 - 1 stores 0xFFFFFFFF with borrow -1.
            long diff = borrow + ((this.words[i] & 0x0FFFFFFFFL) -
                    (a[i] & 0x0FFFFFFFFL));
            this.words[i] = (int) diff;
            borrow = diff >> 63;
        }

        /*
         * if borrow is not already zero, loops through the remaining
         * significant words of this integer, subtracting the borrow from each
         * of them, until no borrow is left.
         */
        while (i < this.wordCount && !(borrow == 0)) {
            long diff = borrow + (this.words[i] & 0x0FFFFFFFFL);
            this.words[i++] = (int) diff;
            borrow = diff >> 63;
        }
        // recompute the number of significant words
        this.wordCount = significantLengthUpTo(words, wordCount);
        return this;
    }

    /**
     * Subtract the given {@link MultiWordInteger} from this one without
     * modifying this {@link MultiWordInteger}.
     *
     * @param that the value to be subtracted from this
     * @return the difference {@code this - that}
     */
    public MultiWordInteger minus(PolynomialOperand that) {

        MultiWordInteger subtrahend = (MultiWordInteger) that;
        int[] a = subtrahend.words;
        int aLen = subtrahend.wordCount;

        // The difference never needs more words than this.
        int[] result = new int[wordCount];
        long borrow = 0;

        int i = 0;
        for (; i < aLen; i++) {
            long diff = borrow + ((this.words[i] & 0x0FFFFFFFFL) -
                    (a[i] & 0x0FFFFFFFFL));
            result[i] = (int) diff;
            borrow = diff >> 63;
        }

        /*
         * without a borrow, the remaining words of this integer are copied;
         * otherwise the borrow is propagated through all remaining words.
         */
        if (aLen < wordCount) {
            if (borrow == 0) {
                System.arraycopy(this.words, aLen, result, aLen, wordCount - aLen);
                // The top word comes over unchanged, so the count needs no recount.
                return new MultiWordInteger(result, wordCount);
            }
            do {
                long diff = borrow + (this.words[i] & 0x0FFFFFFFFL);
                result[i++] = (int) diff;
                borrow = diff >> 63;
            } while (i < wordCount);
        }
        // Leading words may have become zero.
        return new MultiWordInteger(result,
                significantLengthUpTo(result, wordCount));
    }

    /**
     * Multiplies this MultiWordInteger by the given factor and stores the
     * result in this integer.
     *
     * @param factor the multiplication factor
     * @return this * factor
     */
    public MultiWordInteger multiplyInPlace(PolynomialOperand factor) {
        // this serves as both output and first factor; the product replaces its backing array.
        multiplier.multiply(this, this, (MultiWordInteger) factor);
        return this;
    }

    /**
     * Compute this MultiWordInteger * factor without modifying this MultiWordInteger.
     *
     * @param factor the field multiplication factor
     * @return new {@link MultiWordInteger} representing the product of this and factor
     */
    public MultiWordInteger multiply(PolynomialOperand factor) {

        MultiWordInteger product = new MultiWordInteger();
        // A zero factor gives a product with a count of 0.
        multiplier.multiply(product, this, (MultiWordInteger) factor);

        return product;
    }

    /**
     * Square this MultiWordInteger and store the result in this MultiWordInteger.
     *
     * @return this * this
     */
    public MultiWordInteger squareInPlace() {
        squarer.square(this, this);
        return this;
    }

    /**
     * Compute this * this without modifying this value.
     *
     * @return new {@link MultiWordInteger} representing this * this
     */
    public MultiWordInteger square() {
        MultiWordInteger product = new MultiWordInteger();
        squarer.square(product, this);
        return product;
    }

    /**
     * @return the backing array
     */
    int[] getWords() {
        // The backing array itself, not a copy; it may be longer than getWordCount() and hold
        // stale words above it.
        return words;
    }

    /**
     * Set the value of this {@link MultiWordInteger} to that given by the
     * values in the int array
     *
     * @param words the int array to replace the backing array of this
     *              {@link MultiWordInteger}
     * @return this integer with replaced value
     */
    MultiWordInteger setWords(int[] words) {
        // The array is adopted and all of its words are counted, so it must not hold stale nonzero
        // words above the value.
        this.words = words;
        this.wordCount = significantLength(words);
        return this;
    }

    /**
     * @return the number of words needed for representing this integer.
     */
    public int getWordCount() {
        return wordCount;
    }

    /**
     * @return {@code true} if this value is positive and equal to 1,
     * {@code false} otherwise
     */
    public boolean isOne() {
        // Relies on wordCount excluding leading zero words.
        return wordCount == 1 && words[0] == 1;
    }

    /**
     * @return {@code true} if this value equals zero, {@code false} otherwise
     */
    public boolean isZero() {
        // True only while wordCount excludes leading zero words.
        return this.wordCount == 0;
    }

    /**
     * @return a {@link MultiWordInteger} representing the value of 1
     */
    public static MultiWordInteger one() {
        return new MultiWordInteger(new int[]{1}, 1);
    }

    /**
     * @return a {@link MultiWordInteger} representing the value of 0
     */
    public static MultiWordInteger zero() {
        return new MultiWordInteger(new int[0], 0);
    }

    /**
     * Checks whether the given bit is set, i.e. the coefficient of 2^i is equal
     * to 1
     *
     * @param i index of the bit to test
     * @return {@code true} if the i-th bit is set, {@code false} otherwise
     */
    public boolean testBit(int i) {
        return bitAt(i) != 0;
    }

    /**
     * Query the value of the specified bit, i.e. the coefficient of 2^i.
     *
     * @param i index of the bit
     * @return 1 if the i-th bit is set, 0 otherwise
     */
    public int bitAt(int i) {
        // Word index i / 32. Bits at or above wordCount read as 0, and so does a negative i, whose
        // unsigned shift gives an index far past any count.
        int arrayPos = i >>> 5;
        if (arrayPos >= wordCount) {
            return 0;
        }
        int bitPos = i & BIT_INDEX_MASK;
        return (words[arrayPos] >>> bitPos) & 1;
    }

    /**
     * @return {@code true} if this {@link MultiWordInteger} is an even value,
     * {@code false} otherwise
     */
    public boolean isEven() {
        // Zero has no words and counts as even.
        return this.wordCount == 0 || (this.words[0] & 1) == 0;
    }

    /**
     * Left-shift this {@link MultiWordInteger} by the given number of bits.
     *
     * @param shiftBits the number of bits to shift
     * @return the result of this * 2 ^ shiftBits
     */
    public MultiWordInteger shiftLeftInPlace(int shiftBits) {
        if (this.wordCount == 0 || shiftBits == 0) {
            return this;
        }

        final int subShift = shiftBits >>> 5; // shift/32
        final int bitShift = shiftBits & BIT_INDEX_MASK; // shift%32
        final int carryShift = 32 - bitShift;
        // One extra word only when the top bitShift bits of the top word spill over: shifting top
        // word 0x80000000 by 1 adds a word, while shifting by 40 (subShift 1, bitShift 8) a top
        // word below 0x01000000 needs only the one word from subShift.
        final int newWordCount = bitShift > 0
                && ((words[wordCount - 1]) >>> carryShift) != 0
                ? wordCount + subShift + 1 : wordCount + subShift;
        // The backing array is reused when large enough; writing runs from the top down, so each
        // source word is read before its slot is overwritten.
        int[] r = newWordCount > words.length ? new int[newWordCount] : words;

        if (bitShift > 0) {
            int sourcePosition = wordCount - 1;
            int destinationPosition = newWordCount - 1;
            // Equal only for a single source word without spill, which goes straight to the last
            // store.
            if (destinationPosition > subShift) {
                int lastWord = words[sourcePosition] >>> carryShift;
                // lastWord is nonzero exactly when the count above added a spill word.
                if (lastWord > 0) {
                    r[destinationPosition--] = lastWord;
                }
                while (destinationPosition > subShift) {
                    // sourcePosition-- has already moved, so the second read is the next lower
                    // word, supplying the bits shifted in from below.
                    r[destinationPosition--] =
                            words[sourcePosition--] << bitShift
                                    | words[sourcePosition] >>> carryShift;
                }
            }
            r[destinationPosition] = words[sourcePosition] << bitShift;
        } else if (subShift > 0) {
            for (int i = wordCount - 1; i >= 0; --i) {
                // Top-down order keeps a reused array from overwriting words not yet moved.
                r[i + subShift] = words[i];
            }
        }
        // A reused array still holds old values in the low subShift words; a new array is already
        // zero there.
        if (r == words) {
            for (int i = 0; i < subShift; i++) {
                r[i] = 0;
            }
        }
        this.words = r;
        this.wordCount = newWordCount;
        return this;
    }

    /**
     * Left-shift this {@link MultiWordInteger} by the given number of bits.
     *
     * @param shiftBits the number of bits to shift
     * @return the result of this * 2 ^ shiftBits
     */
    public MultiWordInteger shiftLeft(final int shiftBits) {
        if (this.wordCount == 0) {
            return zero();
        }
        if (shiftBits == 0) {
            // A zero shift still returns a copy, so the result never shares the array of this.
            return copy();
        }

        final int subShift = shiftBits >>> 5; // shift/32
        final int bitShift = shiftBits & BIT_INDEX_MASK; // shift%32
        final int carryShift = 32 - bitShift;
        final int newWordCount = bitShift > 0
                && ((words[wordCount - 1]) >>> carryShift) != 0
                ? wordCount + subShift + 1 : wordCount + subShift;
        int[] r = new int[newWordCount];

        if (bitShift > 0) {
            int sourcePosition = wordCount - 1;
            int destinationPosition = newWordCount - 1;
            if (destinationPosition > subShift) {
                int lastWord = words[sourcePosition] >>> carryShift;
                if (lastWord > 0) {
                    r[destinationPosition--] = lastWord;
                }
                while (destinationPosition > subShift) {
                    r[destinationPosition--] =
                            words[sourcePosition--] << bitShift
                                    | words[sourcePosition] >>> carryShift;
                }
            }
            r[destinationPosition] = words[sourcePosition] << bitShift;
        } else if (subShift > 0) {
            System.arraycopy(words, 0, r, subShift, wordCount);
        }
        return new MultiWordInteger(r, newWordCount);
    }

    /**
     * Double this value in-place. Note that this operation is \p not
     * constant-time in general.
     *
     * @return this * 2
     */
    public MultiWordInteger doubleInPlace() {
        if (wordCount == 0) {
            return this;
        }
        // The top bit of the top word spills into a new word: the single word 0x80000001 doubles
        // to words {2, 1}.
        int newWordCount = (words[wordCount - 1]) >>> 31 != 0 ? wordCount + 1
                : wordCount;
        // A reused array is written from the top down, so each source word is read before its slot
        // is overwritten.
        int[] r = newWordCount > words.length
                ? new int[newWordCount] : words;

        int sourcePosition = wordCount - 1;
        int destinationPosition = newWordCount - 1;
        // Zero only for a single word without spill, which goes straight to the last store.
        if (destinationPosition > 0) {
            int lastWord = words[sourcePosition] >>> 31;
            if (lastWord > 0) {
                r[destinationPosition--] = lastWord;
            }
            while (sourcePosition > 0) {
                // sourcePosition-- has already moved, so the second read supplies the top bit of
                // the next lower word.
                r[destinationPosition--] = words[sourcePosition--] << 1
                        | words[sourcePosition] >>> 31;
            }
        }
        r[destinationPosition] = words[sourcePosition] << 1;

        words = r;
        wordCount = newWordCount;
        return this;
    }

    /**
     * @return this + this
     */
    public MultiWordInteger doubled() {
        if (wordCount == 0) {
            return MultiWordInteger.zero();
        }
        int newWordCount = (words[wordCount - 1]) >>> 31 != 0 ? wordCount + 1
                : wordCount;
        int[] r = new int[newWordCount];

        int sourcePosition = wordCount - 1;
        int destinationPosition = newWordCount - 1;
        if (destinationPosition > 0) {
            int lastWord = words[sourcePosition] >>> 31;
            if (lastWord > 0) {
                r[destinationPosition--] = lastWord;
            }
            while (sourcePosition > 0) {
                r[destinationPosition--] = words[sourcePosition--] << 1
                        | words[sourcePosition] >>> 31;
            }
        }
        r[destinationPosition] = words[sourcePosition] << 1;
        return new MultiWordInteger(r, newWordCount);
    }

    /**
     * Performs in-place arithmetic right-shift of this MultiWordInteger.
     *
     * @param shiftBits the number of bits to shift
     * @return this >> shiftBits
     */
    public MultiWordInteger shiftRightInPlace(final int shiftBits) {
        if (wordCount == 0 || shiftBits == 0) {
            return this;
        }
        final int subShift = shiftBits >>> 5; // shift/32
        final int bitShift = shiftBits & BIT_INDEX_MASK; // shift%32

        // A whole-word shift only moves words down.
        if (bitShift == 0) {
            return dropLowWords(subShift);
        }
        // Every word is shifted out, leaving zero.
        if (subShift >= wordCount) {
            this.wordCount = 0;
            return this;
        }
        int lowerPos = 0;
        final int carryShift = 32 - bitShift;
        int i = subShift;
        // Bottom-up in place: the write index lowerPos never exceeds the read index i, so each
        // word is read before it is overwritten.
        while (i < wordCount - 1) {
            // words[i] after i++ is the next higher word, supplying the bits shifted in from
            // above.
            this.words[lowerPos++] = words[i++] >>> bitShift
                    | words[i] << carryShift;
        }
        words[lowerPos] = words[wordCount - 1] >>> bitShift;
        // The new top word may be zero. Words above the count keep their old values.
        updateWordCount(lowerPos + 1);
        return this;
    }

    /**
     * Performs in-place arithmetic right-shift by 1, i.e. integer halving.
     *
     * @return this >> 1
     */
    public MultiWordInteger halveInPlace() {
        if (this.wordCount == 0) {
            return this;
        }

        int i = 0;
        while (i < wordCount - 1) {
            // The target index is evaluated before i++, so the result goes to the old i, while
            // words[i] after the increment is the next higher word.
            this.words[i] = words[i++] >>> 1 | words[i] << 31;
        }
        this.words[i] >>>= 1;
        // The top word may become zero: {0, 1} halves to {0x80000000} with a count of 1.
        updateWordCount(wordCount);
        return this;
    }

    /**
     * Drop the given number of low words, i.e. shift the positions of the
     * actual words in the backing array to the right by the given number and
     * update the word counter accordingly.
     *
     * @param wordsToDrop the number of low words to drop
     * @return this integer without its lowest {@code wordsToDrop} words
     */
    public MultiWordInteger dropLowWords(int wordsToDrop) {
        // Dropping more words than are present gives zero; words above the new count stay in the
        // array.
        int newWordCount = wordCount - wordsToDrop;
        if (newWordCount < 0) {
            wordCount = 0;
            return this;
        }
        // Low to high, so each word is moved before its own slot is reused.
        for (int i = 0; i < newWordCount; i++) {
            words[i] = words[wordsToDrop + i];
        }
        this.wordCount = newWordCount;
        return this;
    }

    /**
     * Perform an arithmetic right-shift of this MultiWordInteger by the given
     * number of words, i.e. 32-bit offsets. Note that this does not change this
     * {@link MultiWordInteger}, but instead returns a new one.
     *
     * @param wordsToShift the number of 32-bit words to shift
     * @return this >>> 32*wordsToShift
     */
    public MultiWordInteger shiftRightWords(int wordsToShift) {
        final int newWordCount = wordCount - wordsToShift;
        // Shifting out all words, or more, gives zero.
        if (newWordCount > 0) {
            int[] r = new int[newWordCount];
            System.arraycopy(words, wordsToShift, r, 0, newWordCount);
            return new MultiWordInteger(r, newWordCount);
        }
        return zero();
    }

    /**
     * Perform an arithmetic left-shift of this MultiWordInteger by the given
     * number of words, i.e. 32-bit offsets. Note that this does not change this
     * {@link MultiWordInteger}, but instead returns a new one.
     *
     * @param wordsToShift the number of 32-bit words to shift
     * @return this * 2^(32*wordsToShift)
     */
    public MultiWordInteger shiftLeftWords(final int wordsToShift) {
        // Zero stays zero, so the result never has leading zero words.
        if (wordCount == 0) {
            return MultiWordInteger.zero();
        }
        final int newWordCount = wordCount + wordsToShift;
        final int[] r = new int[newWordCount];
        System.arraycopy(words, 0, r, wordsToShift, wordCount);
        return new MultiWordInteger(r, newWordCount);
    }

    /**
     * Set the given bit to one. This operation is in-place, meaning, that calling
     * this method modifies the value of this MultiWordInteger.
     *
     * @param bitIndex the position of the bit to set
     * @return this + 2^bitIndex
     */
    public MultiWordInteger setBit(int bitIndex) {
        int arrayPos = bitIndex >>> 5;
        int bitPos = bitIndex & BIT_INDEX_MASK;
        // Past the backing array a new array of exactly arrayPos + 1 words is made; only the
        // significant words are copied, so the words in between are zero.
        if (arrayPos >= this.words.length) {
            int[] oldWords = this.words;
            this.words = new int[arrayPos + 1];
            System.arraycopy(oldWords, 0, this.words, 0, this.wordCount);
            this.words[arrayPos] = 1 << bitPos;
            this.wordCount = arrayPos + 1;
        } else if (arrayPos < wordCount) {
            // Inside the value the bit is added, so an already set bit carries upward, matching
            // this + 2^bitIndex. The one-bit addend has no more words than this, as addInPlace
            // requires.
            return addInPlace(new MultiWordInteger(bitIndex));
        } else {
            // Words between the count and arrayPos may be stale and are cleared.
            for (int i = wordCount; i < arrayPos; i++) {
                this.words[i] = 0;
            }
            this.words[arrayPos] = 1 << bitPos;
            this.wordCount = arrayPos + 1;
        }
        return this;
    }

    /**
     * @return this value as a {@link BigInteger}
     */
    public BigInteger toBigInteger() {
        // Four bytes per word with the least significant word at the end. Signum 1 keeps a set top
        // bit from reading as a sign, and zero words give BigInteger zero.
        byte[] b = new byte[wordCount << 2];
        int offset = b.length - 1;
        for (int i = 0; i < wordCount; i++) {
            int word = words[i];
            for (int j = 0; j < 4; j++) {
                if (offset < 0) {
                    break;
                }
                b[offset--] = (byte) (word & BYTE_MASK);
                word >>>= 8;
            }
        }
        return new BigInteger(1, b);
    }

    /**
     * @param byteLength the length of the result in bytes
     * @return the big-endian byte representation of the lowest {@code byteLength}
     * bytes of this value.
     */
    public byte[] toBytes(int byteLength) {
        // Shorter values get leading zero bytes; bytes beyond the requested length are dropped
        // from the top.
        final byte[] result = new byte[byteLength];
        boolean end = false;
        for (int i = 0; !end; i++) {
            for (int j = 0; j < 4; j++) {
                // Stops at whichever comes first, the requested length or the last significant
                // word.
                if ((i << 2) + j >= byteLength || i >= wordCount) {
                    end = true;
                    break;
                }
                int shift = j << 3;
                // Byte (i << 2) + j, counted from the least significant end, lands at the same
                // distance from the end of the result: with length 6 and two words, word 0 fills
                // result[5..2] and the low two bytes of word 1 fill result[1..0].
                result[result.length - 1 - ((i << 2) + j)] =
                        (byte) ((words[i] & (BYTE_MASK
                                << shift)) >>> shift);
            }
        }
        return result;
    }

    /**
     * @return whether this MultiWordInteger equals that object, i.e. it is also
     * a {@link MultiWordInteger} that has the same number of significant
     * words and where all words are equal.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        // Exact class match. Only significant words are compared, so array length and stale words
        // above the count play no part, as long as both counts exclude leading zero words.
        if (that != null && that.getClass() == MultiWordInteger.class) {
            MultiWordInteger other = (MultiWordInteger) that;
            if (this.wordCount != other.wordCount) {
                return false;
            }
            for (int i = 0; i < wordCount; i++) {
                if (words[i] != other.words[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // only the significant words take part, as in equals
        return Arrays.hashCode(Arrays.copyOf(words, wordCount));
    }

    /**
     * Copy this {@link MultiWordInteger}. Does not change this.
     *
     * @return an independent copy of this MultiWordInteger
     */
    public MultiWordInteger copy() {
        // The copy's array is trimmed to the significant words.
        int[] result = new int[this.wordCount];
        System.arraycopy(words, 0, result, 0, wordCount);
        return new MultiWordInteger(result, wordCount);
    }

    /**
     * Compare the magnitudes of two {@link MultiWordInteger MultiWordIntegers}.
     *
     * @param that the integer to be compared
     * @return -1, 0 or 1, according to whether this value is numerically less
     * than, equal, or greater than the given {@link MultiWordInteger}.
     */
    public int compareMagnitude(MultiWordInteger that) {
        if (that == this) {
            return 0;
        }
        int thatLen = that.wordCount;
        // Word counts decide first, which presumes neither value has leading zero words.
        if (this.wordCount < thatLen) {
            return -1;
        }
        if (this.wordCount > thatLen) {
            return 1;
        }
        /*
         * it is safe to do binary comparison here, because this is an unsigned
         * magnitude representation, and thus all numbers with equal bits are
         * also numerically equal
         */

        for (int i = thatLen - 1; i >= 0; i--) {
            /*
             * A trick to not have to handle the sign bit in any of the numbers:
             * Add 2^31 to both numbers, and the comparison will be sign
             * independent
             */
            int x = this.words[i] + Integer.MIN_VALUE;
            // E.g. 0xFFFFFFFF becomes 0x7FFFFFFF and 1 becomes 0x80000001, so signed comparison
            // now ranks them as unsigned values.
            int y = that.words[i] + Integer.MIN_VALUE;
            if (x < y) {
                return -1;
            }
            if (x > y) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * @return the print-representation of this integer, i.e. its hexadecimal
     * representation.
     */
    @Override
    public String toString() {
        // Zero prints as one zero-padded word.
        if (wordCount == 0) {
            return "00000000";
        }
        StringBuilder sb = new StringBuilder(wordCount << 3);
        for (int i = wordCount - 1; i >= 0; i--) {
            // Each word is padded to eight hex digits, most significant first: words {1, 2} print
            // as 0000000200000001.
            String s = Integer.toHexString(words[i]);
            for (int j = s.length(); j < 8; j++) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A copy rather than Object.clone, so no exception is thrown.
        return this.copy();
    }

    @Override
    public int compareTo(Object that) {
        // Any other type fails with ClassCastException.
        return this.compareMagnitude((MultiWordInteger) that);
    }

    interface Multiplier {
        /**
         * out may be one of the operands.
         */
        void multiply(MultiWordInteger out, MultiWordInteger a, MultiWordInteger b);
    }

    interface Squarer {
        /**
         * out may be the operand itself.
         */
        void square(MultiWordInteger out, MultiWordInteger a);
    }

    static final class SimpleSquarer implements Squarer {
        private static SimpleSquarer instance;

        @Override
        public void square(MultiWordInteger out, MultiWordInteger a) {
            final int wordCount = a.getWordCount();
            final int[] aWords = a.getWords();
            // wordCount 0 gives an empty product, i.e. zero.
            int[] product = new int[wordCount << 1];

            for (int i = 0; i < wordCount; i++) {
                long carry = 0;
                long u = ((aWords[i]) & 0xFFFFFFFFL);
                for (int j = 0; j < wordCount; j++) {

                    // Worst case (2^32 - 1)^2 + 2 * (2^32 - 1) = 2^64 - 1, so the sum never
                    // overflows a long.
                    long sum = carry + (((product[i + j]) & 0xFFFFFFFFL)
                            + (u * (aWords[j] & 0xFFFFFFFFL)));
                    product[i + j] = (int) sum;
                    carry = sum >>> 32;
                }
                // Row i writes its last carry into a word no earlier row reached.
                product[wordCount + i] = (int) carry;
            }
            out.setWords(product);
        }

        /**
         * @return singleton instance
         */
        public static SimpleSquarer getInstance() {
            // Lazy and unsynchronized; the class holds no state, so any instance serves equally.
            if (instance == null) {
                instance = new SimpleSquarer();
            }
            return instance;
        }

        private SimpleSquarer() {
            // private constructor for singleton
        }
    }

    static final class OptimizedSquarer implements Squarer {
        private static OptimizedSquarer instance;

        @Override
        public void square(MultiWordInteger out, MultiWordInteger a) {
            final int wordCount = a.getWordCount();
            final int[] aWords = a.getWords();
            int[] product = new int[wordCount << 1];
            long sum, carry;
            // odd-position word of the previous step, taken before doubling
            int previousOddWord = 0;

            // sum up the cross products a_i * a_j with i < j
            for (int i = 0; i < wordCount - 1; i++) {
                // Each row adds a_i * a_j for j > i at position i + j, so every cross product is
                // summed once; the last word has no partner and the rows stop one short.
                long u = ((aWords[i]) & 0xFFFFFFFFL);
                carry = 0;
                for (int j = i + 1; j < wordCount; j++) {
                    sum = carry + (((product[i + j]) & 0xFFFFFFFFL)
                            + (u * (aWords[j] & 0xFFFFFFFFL)));
                    product[i + j] = (int) sum;
                    carry = sum >>> 32;
                }
                // Row i's final carry goes to position wordCount + i, which no earlier row
                // reached.
                product[wordCount + i] = (int) carry;
            }
            // double the cross products and add the squares a_i * a_i
            carry = 0;
            // Shifts the cross-product sum left by one bit across all words while adding a_i^2 at
            // position 2i.
            for (int i = 0; i < wordCount; i++) {
                long u = ((aWords[i]) & 0xFFFFFFFFL);
                int evenPosition = i << 1;
                // The bit shifted into this word is the top bit of the odd word below as it stood
                // before doubling.
                int topBit = previousOddWord >>> 31;
                int evenWord = product[evenPosition];
                // The carry is at most 1 from the preceding odd step, so the sum stays at most
                // 2^64 - 2^32 + 1.
                sum = carry + ((u * u)
                        + ((evenWord << 1 | topBit) & 0xFFFFFFFFL));
                product[evenPosition] = (int) sum;
                carry = sum >>> 32;

                // Taken from evenWord, the even word as it was before being overwritten.
                topBit = evenWord >>> 31;
                // Saved before the store, as the next even word needs its original top bit.
                previousOddWord = product[evenPosition + 1];
                sum = carry + ((previousOddWord << 1 | topBit) & 0xFFFFFFFFL);
                product[evenPosition + 1] = (int) sum;
                carry = sum >>> 32;
            }
            // E.g. the single word 3 has no cross products, and the second pass leaves 9 in
            // product[0].
            out.setWords(product);
        }

        /**
         * @return singleton instance
         */
        public static OptimizedSquarer getInstance() {
            if (instance == null) {
                instance = new OptimizedSquarer();
            }
            return instance;
        }

        private OptimizedSquarer() {
            // private constructor for singleton
        }
    }

    static final class SchoolbookMultiplier implements Multiplier {
        private static SchoolbookMultiplier instance;

        @Override
        public void multiply(MultiWordInteger out, MultiWordInteger a, MultiWordInteger b) {
            final int aWordCount = a.getWordCount();
            final int bWordCount = b.getWordCount();
            // Either factor zero gives an empty product, i.e. zero.
            int[] product = new int[aWordCount + bWordCount];
            final int[] aWords = a.getWords();
            final int[] bWords = b.getWords();

            for (int i = 0; i < aWordCount; i++) {
                long carry = 0;
                long u = aWords[i] & 0x0FFFFFFFFL;
                long sum;
                for (int j = 0; j < bWordCount; j++) {

                    // Same bound as in squaring: at most 2^64 - 1.
                    sum = carry + ((product[i + j] & 0x0FFFFFFFFL)
                            + (u * (bWords[j] & 0x0FFFFFFFFL)));
                    product[i + j] = (int) sum;
                    carry = sum >>> 32;
                }
                // Row i's final carry lands at bWordCount + i, beyond every word an earlier row
                // wrote.
                product[bWordCount + i] = (int) carry;
            }
            out.setWords(product);
        }


        /**
         * @return singleton instance
         */
        public static SchoolbookMultiplier getInstance() {
            if (instance == null) {
                instance = new SchoolbookMultiplier();
            }
            return instance;
        }

        private SchoolbookMultiplier() {
            // private constructor for singleton
        }
    }
}
