package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.provider.ECCelerate;
import iaik.utils.CryptoUtils;
import iaik.utils.InternalErrorException;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Implementation of a polynomial over F<sub>2</sub> using a long-array for the
 * coefficient representation. The first array element corresponds to the
 * coefficient of the lowest-order term: <code>poly[n]x<sup>n</sup> + ... +
 * poly[1]x + poly[0]</code>
 * 
 */
final class GF2Polynomial implements PolynomialOperand {

	/**
	 * Mask for the remainder of a byte count divided by 8.
	 */
	private static final int BIT_INDEX_MASK_BYTES = BitMasks.INT_LOW_BITS[3];

	/**
	 * Mask for the bit index within a word.
	 */
	static final int BIT_INDEX_MASK = BitMasks.INT_LOW_BITS[6];

	/**
	 * Mask for the bit index within a word, as long.
	 */
	static final long BIT_INDEX_MASK_LONG = BitMasks.LONG_LOW_BITS[6];

	/**
	 * Bit mask for the lowest byte of a long.
	 */
	static final long BYTE_MASK = BitMasks.LONG_LOW_BITS[8];

	private static final long[] EMPTY_WORDS = new long[0];

	static {
		// multiplyInto(dst, PrecomputationData) tells the two multipliers apart only by table
		// size, so the compact and fast tables must differ in size: 4 vs 16 entries in the memory
		// levels, 16 vs 256 otherwise.
		switch (ECCelerate.getOptimizationLevel()) {
		case LIMITED_MEMORY:
		case MEMORY:
			compactMultiplier = new VariableWindowTable(2);
			fastMultiplier = Window4Table.getInstance();
			break;

		default:
			compactMultiplier = Window4Table.getInstance();
			fastMultiplier = new VariableWindowTable(8);
		}
	}

	/**
	 * Spreads the bits of a byte over 16 bits, inserting a zero bit above each
	 * bit of the byte.
	 */
	private static final long[] SQUARE_EVEN_BITS = { 0x0L, 0x1L, 0x4L, 0x5L,
			0x10L, 0x11L, 0x14L, 0x15L, 0x40L, 0x41L, 0x44L, 0x45L, 0x50L,
			0x51L, 0x54L, 0x55L, 0x100L, 0x101L, 0x104L, 0x105L, 0x110L,
			0x111L, 0x114L, 0x115L, 0x140L, 0x141L, 0x144L, 0x145L, 0x150L,
			0x151L, 0x154L, 0x155L, 0x400L, 0x401L, 0x404L, 0x405L, 0x410L,
			0x411L, 0x414L, 0x415L, 0x440L, 0x441L, 0x444L, 0x445L, 0x450L,
			0x451L, 0x454L, 0x455L, 0x500L, 0x501L, 0x504L, 0x505L, 0x510L,
			0x511L, 0x514L, 0x515L, 0x540L, 0x541L, 0x544L, 0x545L, 0x550L,
			0x551L, 0x554L, 0x555L, 0x1000L, 0x1001L, 0x1004L, 0x1005L, 0x1010L,
			0x1011L, 0x1014L, 0x1015L, 0x1040L, 0x1041L, 0x1044L, 0x1045L,
			0x1050L, 0x1051L, 0x1054L, 0x1055L, 0x1100L, 0x1101L, 0x1104L,
			0x1105L, 0x1110L, 0x1111L, 0x1114L, 0x1115L, 0x1140L, 0x1141L,
			0x1144L, 0x1145L, 0x1150L, 0x1151L, 0x1154L, 0x1155L, 0x1400L,
			0x1401L, 0x1404L, 0x1405L, 0x1410L, 0x1411L, 0x1414L, 0x1415L,
			0x1440L, 0x1441L, 0x1444L, 0x1445L, 0x1450L, 0x1451L, 0x1454L,
			0x1455L, 0x1500L, 0x1501L, 0x1504L, 0x1505L, 0x1510L, 0x1511L,
			0x1514L, 0x1515L, 0x1540L, 0x1541L, 0x1544L, 0x1545L, 0x1550L,
			0x1551L, 0x1554L, 0x1555L, 0x4000L, 0x4001L, 0x4004L, 0x4005L,
			0x4010L, 0x4011L, 0x4014L, 0x4015L, 0x4040L, 0x4041L, 0x4044L,
			0x4045L, 0x4050L, 0x4051L, 0x4054L, 0x4055L, 0x4100L, 0x4101L,
			0x4104L, 0x4105L, 0x4110L, 0x4111L, 0x4114L, 0x4115L, 0x4140L,
			0x4141L, 0x4144L, 0x4145L, 0x4150L, 0x4151L, 0x4154L, 0x4155L,
			0x4400L, 0x4401L, 0x4404L, 0x4405L, 0x4410L, 0x4411L, 0x4414L,
			0x4415L, 0x4440L, 0x4441L, 0x4444L, 0x4445L, 0x4450L, 0x4451L,
			0x4454L, 0x4455L, 0x4500L, 0x4501L, 0x4504L, 0x4505L, 0x4510L,
			0x4511L, 0x4514L, 0x4515L, 0x4540L, 0x4541L, 0x4544L, 0x4545L,
			0x4550L, 0x4551L, 0x4554L, 0x4555L, 0x5000L, 0x5001L, 0x5004L,
			0x5005L, 0x5010L, 0x5011L, 0x5014L, 0x5015L, 0x5040L, 0x5041L,
			0x5044L, 0x5045L, 0x5050L, 0x5051L, 0x5054L, 0x5055L, 0x5100L,
			0x5101L, 0x5104L, 0x5105L, 0x5110L, 0x5111L, 0x5114L, 0x5115L,
			0x5140L, 0x5141L, 0x5144L, 0x5145L, 0x5150L, 0x5151L, 0x5154L,
			0x5155L, 0x5400L, 0x5401L, 0x5404L, 0x5405L, 0x5410L, 0x5411L,
			0x5414L, 0x5415L, 0x5440L, 0x5441L, 0x5444L, 0x5445L, 0x5450L,
			0x5451L, 0x5454L, 0x5455L, 0x5500L, 0x5501L, 0x5504L, 0x5505L,
			0x5510L, 0x5511L, 0x5514L, 0x5515L, 0x5540L, 0x5541L, 0x5544L,
			0x5545L, 0x5550L, 0x5551L, 0x5554L, 0x5555L, };

	/**
	 * The values of {@link #SQUARE_EVEN_BITS}, shifted left by 16 bits.
	 */
	private static final long[] SQUARE_ODD_BITS = { 0x0L, 0x10000L, 0x40000L,
			0x50000L, 0x100000L, 0x110000L, 0x140000L, 0x150000L, 0x400000L,
			0x410000L, 0x440000L, 0x450000L, 0x500000L, 0x510000L, 0x540000L,
			0x550000L, 0x1000000L, 0x1010000L, 0x1040000L, 0x1050000L,
			0x1100000L, 0x1110000L, 0x1140000L, 0x1150000L, 0x1400000L,
			0x1410000L, 0x1440000L, 0x1450000L, 0x1500000L, 0x1510000L,
			0x1540000L, 0x1550000L, 0x4000000L, 0x4010000L, 0x4040000L,
			0x4050000L, 0x4100000L, 0x4110000L, 0x4140000L, 0x4150000L,
			0x4400000L, 0x4410000L, 0x4440000L, 0x4450000L, 0x4500000L,
			0x4510000L, 0x4540000L, 0x4550000L, 0x5000000L, 0x5010000L,
			0x5040000L, 0x5050000L, 0x5100000L, 0x5110000L, 0x5140000L,
			0x5150000L, 0x5400000L, 0x5410000L, 0x5440000L, 0x5450000L,
			0x5500000L, 0x5510000L, 0x5540000L, 0x5550000L, 0x10000000L,
			0x10010000L, 0x10040000L, 0x10050000L, 0x10100000L, 0x10110000L,
			0x10140000L, 0x10150000L, 0x10400000L, 0x10410000L, 0x10440000L,
			0x10450000L, 0x10500000L, 0x10510000L, 0x10540000L, 0x10550000L,
			0x11000000L, 0x11010000L, 0x11040000L, 0x11050000L, 0x11100000L,
			0x11110000L, 0x11140000L, 0x11150000L, 0x11400000L, 0x11410000L,
			0x11440000L, 0x11450000L, 0x11500000L, 0x11510000L, 0x11540000L,
			0x11550000L, 0x14000000L, 0x14010000L, 0x14040000L, 0x14050000L,
			0x14100000L, 0x14110000L, 0x14140000L, 0x14150000L, 0x14400000L,
			0x14410000L, 0x14440000L, 0x14450000L, 0x14500000L, 0x14510000L,
			0x14540000L, 0x14550000L, 0x15000000L, 0x15010000L, 0x15040000L,
			0x15050000L, 0x15100000L, 0x15110000L, 0x15140000L, 0x15150000L,
			0x15400000L, 0x15410000L, 0x15440000L, 0x15450000L, 0x15500000L,
			0x15510000L, 0x15540000L, 0x15550000L, 0x40000000L, 0x40010000L,
			0x40040000L, 0x40050000L, 0x40100000L, 0x40110000L, 0x40140000L,
			0x40150000L, 0x40400000L, 0x40410000L, 0x40440000L, 0x40450000L,
			0x40500000L, 0x40510000L, 0x40540000L, 0x40550000L, 0x41000000L,
			0x41010000L, 0x41040000L, 0x41050000L, 0x41100000L, 0x41110000L,
			0x41140000L, 0x41150000L, 0x41400000L, 0x41410000L, 0x41440000L,
			0x41450000L, 0x41500000L, 0x41510000L, 0x41540000L, 0x41550000L,
			0x44000000L, 0x44010000L, 0x44040000L, 0x44050000L, 0x44100000L,
			0x44110000L, 0x44140000L, 0x44150000L, 0x44400000L, 0x44410000L,
			0x44440000L, 0x44450000L, 0x44500000L, 0x44510000L, 0x44540000L,
			0x44550000L, 0x45000000L, 0x45010000L, 0x45040000L, 0x45050000L,
			0x45100000L, 0x45110000L, 0x45140000L, 0x45150000L, 0x45400000L,
			0x45410000L, 0x45440000L, 0x45450000L, 0x45500000L, 0x45510000L,
			0x45540000L, 0x45550000L, 0x50000000L, 0x50010000L, 0x50040000L,
			0x50050000L, 0x50100000L, 0x50110000L, 0x50140000L, 0x50150000L,
			0x50400000L, 0x50410000L, 0x50440000L, 0x50450000L, 0x50500000L,
			0x50510000L, 0x50540000L, 0x50550000L, 0x51000000L, 0x51010000L,
			0x51040000L, 0x51050000L, 0x51100000L, 0x51110000L, 0x51140000L,
			0x51150000L, 0x51400000L, 0x51410000L, 0x51440000L, 0x51450000L,
			0x51500000L, 0x51510000L, 0x51540000L, 0x51550000L, 0x54000000L,
			0x54010000L, 0x54040000L, 0x54050000L, 0x54100000L, 0x54110000L,
			0x54140000L, 0x54150000L, 0x54400000L, 0x54410000L, 0x54440000L,
			0x54450000L, 0x54500000L, 0x54510000L, 0x54540000L, 0x54550000L,
			0x55000000L, 0x55010000L, 0x55040000L, 0x55050000L, 0x55100000L,
			0x55110000L, 0x55140000L, 0x55150000L, 0x55400000L, 0x55410000L,
			0x55440000L, 0x55450000L, 0x55500000L, 0x55510000L, 0x55540000L,
			0x55550000L, };

	/**
	 * Fast multiplier algorithm.
	 */
	static FastMultiplier fastMultiplier;

	/**
	 * Compact multiplier algorithm.
	 */
	static FastMultiplier compactMultiplier;

	/**
	 * Polynomial coefficients.
	 * 
	 * The least significant bits of the values in this array are lower order
	 * terms.
	 * 
	 * This array is allowed to contain leading zero-words.
	 */
	private long[] words;

	/**
	 * Creates a new polynomial.
	 * 
	 * @param values
	 *            Coefficient values for the polynomial.
	 */
	public GF2Polynomial(final byte[] values) {
		this(GF2Polynomial.fromBytes(values));
	}

	/**
	 * Creates a new polynomial.
	 * 
	 * @param values
	 *            Coefficient values for the polynomial.
	 */
	public GF2Polynomial(final long[] values) {
		this(values, GF2Polynomial.degreeOf(values));
	}

	/**
	 * Creates a new polynomial from the bits of the absolute value of the
	 * specified integer.
	 * 
	 * @param value
	 *            The integer whose bits are the coefficients.
	 */
	public GF2Polynomial(BigInteger value) {
		if (value.signum() < 0) {
			value = value.negate();
		}

		// This allocates one word per started 64 bits plus one: bitLength 64 gives 2 words with a
		// zero top word, and bitLength 0 gives one zero word. Leading zero words are allowed.
		final int numWords = (value.bitLength() >>> 6) + 1;
		this.words = new long[numWords];
		for (int i = 0; i < numWords; i++) {
			this.words[i] = value.longValue();
			value = value.shiftRight(64);
		}
	}

	/**
	 * Creates a new polynomial with the specified values and the specified
	 * degree.
	 * 
	 * @param values
	 *            Coefficient values for the polynomial.
	 * @param degree
	 *            Degree to use - 1 if the polynomial is zero.
	 */
	@SuppressWarnings("CopyConstructorMissesField")
	GF2Polynomial(final long[] values, final int degree) {
		// resizeWords only ever shortens and otherwise returns values itself, so the caller's
		// array is kept without copying. In-place operations on this polynomial then change that
		// array. For the zero polynomial degree is -1, and -1 >>> 6 is a large positive number, so
		// the array is kept as passed.
		this.words = GF2Polynomial.resizeWords(values, (degree >>> 6) + 1);
	}

	/**
	 * Creates a polynomial with a single 1-term in the specified degree.
	 * 
	 * @param degree
	 *            Degree of the term.
	 */
	public GF2Polynomial(final int degree) {
		this.words = GF2Polynomial.monomial(degree);
	}

	/**
	 * Creates a new 0-polynomial.
	 */
	public GF2Polynomial() {
		this.words = new long[0];
	}

	/**
	 * Returns a new polynomial as specified by the provided binary byte array.
	 * 
	 * @param values
	 *            The provided array is big-endian, i.e the most significant
	 *            bytes are at index 0. A <code>null</code> array or an empty
	 *            array means the zero polynomial.
	 * @return The values as polynomial.
	 */
	private static long[] fromBytes(final byte[] values) {
		if (values == null || values.length == 0) {
			return new long[0];
		}

		// Check if we have a multiple of Long.BYTES. If not, create temporary
		// auxiliary array with a length of a multiple of Long.BYTES.
		// The following computation is equivalent to "values.length &
		// (Long.BYTES - 1)'...
		final int restVal = values.length & GF2Polynomial.BIT_INDEX_MASK_BYTES;
		// ...the same as dividing by Long.BYTES.
		int numWords = values.length >>> 3;
		byte[] auxBytes = values;

		// Zero padding goes in front, at the most significant end. E.g. 10 bytes give restVal 2,
		// numWords 2 and a 16-byte buffer with the input copied from offset 6.
		if (restVal != 0) {
			++numWords;
			auxBytes = new byte[numWords << 3];
			System.arraycopy(values, 0, auxBytes, Long.BYTES - restVal,
					values.length);
		}

		final long[] result = new long[numWords];
		int byteCount = 0;
		int longCount = numWords - 1; // counts words backwards

		// Process data 8 bytes at a time (consume 8 bytes for a long each loop)
		while (byteCount < numWords << 3) {
			// The input is big-endian, so the first 8 bytes form the highest word, and words are
			// filled from the top index down.
			result[longCount--] = (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 56
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 48
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 40
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 32
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 24
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 16
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK) << 8
					| (auxBytes[byteCount++] & GF2Polynomial.BYTE_MASK);
		}

		return result;
	}

	public int degree() {
		return GF2Polynomial.degreeOf(this.words);
	}

	public int highestBitBelow(final int limit) {
		return GF2Polynomial.highestBitBelow(this.words, limit);
	}

	/**
	 * Flips the bit at the specified index in this value.
	 * 
	 * @param index
	 *            The bit index of the value to flip.
	 * @return This instance.
	 */
	public GF2Polynomial flipBit(final int index) {
		this.words = GF2Polynomial.flipBitWords(this.words, index);
		return this;
	}

	/**
	 * Computes the product of this value and <code>x<sup>n</sup></code>,
	 * overwriting this value.
	 * 
	 * @param n
	 *            The exponent to use for x.
	 * @return This instance.
	 */
	public GF2Polynomial multiplyByXPow(final int n) {
		this.words = GF2Polynomial.shiftLeftGrow(this.words,
				GF2Polynomial.degreeOf(this.words), n);
		return this;
	}

	public GF2Polynomial timesX() {
		return multiplyByXPow(1);
	}

	/**
	 * Shifts this value left by <code>n</code> bits without growing the
	 * internal array; bits shifted beyond the array are lost.
	 * 
	 * @param n
	 *            The number of bits to shift.
	 * @return This instance.
	 */
	public GF2Polynomial shiftLeft(final int n) {
		this.words = GF2Polynomial.shiftLeftWords(this.words, n);
		return this;
	}

	/**
	 * Shifts all coefficients to lower order terms, discarding the
	 * <code>n</code> lowest order terms.
	 * 
	 * @param n
	 *            Number of positions to shift.
	 * @return This instance.
	 */
	public GF2Polynomial shiftRight(final int n) {
		this.words = GF2Polynomial.shiftRight(this.words, n);
		return this;
	}

	/**
	 * Shifts this polynomial right by one position.
	 * 
	 * @return This instance.
	 */
	public GF2Polynomial halve() {
		this.words = GF2Polynomial.shiftRight(this.words, 1);
		return this;
	}

	public int lowestSetBit(final int limit) {
		final int numWords = this.words.length;

		if (numWords == 0) {
			// Special case of the empty value
			return 0;
		}

		// An empty value and a value with bit 0 set both report 0.
		if ((this.words[0] & 0x1) != 0) {
			// a[0] is odd => last bit is set
			return 0;
		}

		// Bit 0 is clear here, so the lowest set bit is at least 1, and the result capped at limit
		// is 1 without scanning.
		if (limit == 1) {
			return 1;
		}

		// This scans word by word up to the word that contains bit limit, or up to the last word
		// of the array if that comes first; the result is never larger than limit.
		final int maxWordIdx = limit >>> 6;
		int w = 0;
		long v;
		do {
			if ((v = this.words[w]) != 0) {
				return Math.min(w * Long.SIZE + Long.numberOfTrailingZeros(v),
						limit);
			}
		} while (++w <= maxWordIdx && w < numWords);

		// No set bit was found in the scanned words, so this reports the position just past them,
		// capped at limit.
		return Math.min(w * Long.SIZE, limit);
	}

	/**
	 * Tests whether the bit at the specified index is set in this value.
	 * 
	 * @param index
	 *            Bit index.
	 * @return Whether the bit is set or not.
	 */
	public boolean isBitSet(final int index) {
		return getBit(index) != 0;
	}

	/**
	 * Retrieves the bit at the specified index in this value.
	 * 
	 * @param index
	 *            The bit index.
	 * @return The bit at the specified index (as int value).
	 */
	public int getBit(final int index) {
		if (this.words.length == 0) {
			return 0;
		}

		// A negative index becomes a huge word index through the unsigned shift, so it also reads
		// as 0.
		final int wordIndex = index >>> 6;
		if (wordIndex >= this.words.length) {
			return 0;
		}

		final int bitIndex = index & GF2Polynomial.BIT_INDEX_MASK;
		return (int) ((this.words[wordIndex] >>> bitIndex) & 0x1);
	}

	/**
	 * Returns a new value representing <code>x<sup>n</sup></code>.
	 * 
	 * @param degree
	 *            The exponent of the monomial to create.
	 * @return The created value.
	 */
	public static GF2Polynomial valueOf(final int degree) {
		return new GF2Polynomial(degree);
	}

	/**
	 * Truncates this value at the specified term. All terms of degree
	 * <code>n</code> and higher are discarded.
	 * 
	 * @param n
	 *            The lowest degree to discard.
	 * @return This instance.
	 */
	public GF2Polynomial truncate(final int n) {
		this.words = GF2Polynomial.truncateWords(this.words, n);
		return this;
	}

	/**
	 * Adds (XORs) the specified long-array representation of a polynomial over
	 * F_2 to this polynomial.
	 * 
	 * @param src
	 *            The polynomial to add.
	 * @return This instance.
	 */
	GF2Polynomial addWords(final long[] src) {
		this.words = GF2Polynomial.xorWords(this.words, src, true);
		return this;
	}

	/**
	 * Adds (XORs) the specified polynomial to this polynomial.
	 * 
	 * @param src
	 *            The polynomial to add.
	 * @param preserve
	 *            If <code>false</code>, the words of <code>src</code> may be
	 *            overwritten and reused for the result.
	 * @return This instance.
	 */
	public GF2Polynomial add(final PolynomialOperand src,
			final boolean preserve) {
		this.words = GF2Polynomial.xorWords(this.words,
				((GF2Polynomial) src).words, preserve);
		return this;
	}

	public GF2Polynomial add(final PolynomialOperand src) {
		this.words = GF2Polynomial.xorWords(this.words,
				((GF2Polynomial) src).words, true);
		return this;
	}

	public GF2Polynomial multiplyInto(final GF2Polynomial dst,
			final PolynomialOperand src) {
		final long[] sw = ((GF2Polynomial) src).words;
		// A table for src is built on every call, and this multiplicand contributes only its used
		// words. The result is a new array, so dst may be this instance.
		dst.words = GF2Polynomial.compactMultiplier.multiplyWords(this.words,
				GF2Polynomial.wordsUsed(this.words), sw,
				GF2Polynomial.degreeOf(sw));
		return dst;
	}

	public GF2Polynomial multiply(final PolynomialOperand src) {
		return multiplyInto(this, src);
	}

	public GF2Polynomial multiplyCopy(final PolynomialOperand src) {
		return multiplyInto(new GF2Polynomial(), src);
	}

	public GF2Polynomial multiplyInto(final GF2Polynomial dst,
			final PrecomputationData data) {
		// Data is routed by its table size: data from the compact table goes to compactMultiplier,
		// and all other data goes to fastMultiplier.
		if (data.getDataSize() == GF2Polynomial.compactMultiplier.getTableSize()) {
			dst.words = GF2Polynomial.compactMultiplier.multiply(this.words,
					GF2Polynomial.wordsUsed(this.words), data);
		} else {
			dst.words = GF2Polynomial.fastMultiplier.multiply(this.words,
					GF2Polynomial.wordsUsed(this.words), data);
		}

		return dst;
	}

	public GF2Polynomial multiply(final PrecomputationData data) {
		return multiplyInto(this, data);
	}

	public GF2Polynomial multiplyCopy(final PrecomputationData data) {
		return multiplyInto(new GF2Polynomial(), data);
	}

	public PrecomputationData precomputeFast() {
		return GF2Polynomial.fastMultiplier.precompute(this.words);
	}

	public PrecomputationData precomputeCompact() {
		return GF2Polynomial.compactMultiplier.precompute(this.words);
	}

	/**
	 * Returns a new value with bits set at the specified indices.
	 * 
	 * @param bitIndices
	 *            List of bit indices, with the highest index in the first
	 *            position.
	 * @return The created value.
	 */
	public static GF2Polynomial fromBitIndices(final int[] bitIndices) {
		if (bitIndices == null || bitIndices.length == 0) {
			return GF2Polynomial.zero();
		}

		// The array is sized from the first index, so that index must be the largest. A larger
		// index further on would exceed the length of ret and throw
		// ArrayIndexOutOfBoundsException.
		final long[] ret = new long[(bitIndices[0] >>> 6) + 1];

		for (final int bitIndex : bitIndices) {
			final int wordIdx = bitIndex >>> 6;
			final int rBit = bitIndex & GF2Polynomial.BIT_INDEX_MASK;
			ret[wordIdx] |= 0x1L << rBit;
		}

		return new GF2Polynomial(ret, bitIndices[0]);
	}

	/**
	 * Computes the square of this polynomial over F_2 storing the result in the
	 * specified <code>dst</code> polynomial.
	 * 
	 * @param dst
	 *            Destination of the resulting polynomial.
	 * @return <code>dst</code>
	 */
	public GF2Polynomial squareInto(final GF2Polynomial dst) {
		// squareWords returns a new array of twice the length, so dst may be this instance.
		dst.words = GF2Polynomial.squareWords(this.words);
		return dst;
	}

	public GF2Polynomial square() {
		return squareInto(this);
	}

	public GF2Polynomial squareCopy() {
		return squareInto(new GF2Polynomial());
	}

	/**
	 * Deinterleaves the specified value, thereby removing all odd indexed bits
	 * or all even indexed bits, depending on the specified value of
	 * <code>even</code>.
	 * 
	 * @param even
	 *            If this is <code>true</code>, even indexed bits are taken,
	 *            otherwise odd indexed bits are taken.
	 * @return The computed value.
	 */
	public GF2Polynomial deinterleave(final boolean even) {
		return new GF2Polynomial(
				GF2Polynomial.deinterleaveWords(this.words,
						GF2Polynomial.degreeOf(this.words), even));
	}

	public boolean isOne() {
		// Leading zero words are allowed, so only word 0 must be 1 and all others 0; an empty
		// array is not one.
		boolean result = this.words.length > 0 && this.words[0] == 1L;

		if (result) {
			// Check if all other elements are 0
			for (int i = 1; i < this.words.length; i++) {
				if (this.words[i] != 0) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	public boolean isZero() {
		if (this.words.length == 0) {
			return true;
		}

		for (final long v : this.words) {
			if (v != 0) {
				return false;
			}
		}

		return true;
	}

	public int weight() {
		int ret = 0;

		for (final long v : this.words) {
			ret += Long.bitCount(v);
		}

		return ret;
	}

	/**
	 * Returns a new polynomial with coefficients <code>(1)</code>
	 * 
	 * @return The new polynomial.
	 */
	public static GF2Polynomial one() {
		return new GF2Polynomial(new long[] { 1L });
	}

	/**
	 * Returns a new polynomial with coefficients <code>(0)</code>
	 * 
	 * @return The new polynomial.
	 */
	public static GF2Polynomial zero() {
		// This is a one-word zero array; the no-argument constructor gives an empty array, and
		// both count as zero.
		return new GF2Polynomial(new long[1]);
	}

	/**
	 * Returns the internal long-array.
	 * 
	 * @return The internal long-array.
	 */
	long[] getWords() {
		return this.words;
	}

	/**
	 * Replaces the internal long-array.
	 * 
	 * @param vals
	 *            The array to replace the internal array with.
	 */
	void setWords(final long[] vals) {
		this.words = vals;
	}

	public BigInteger toBigInteger() {
		BigInteger result = Constants.BIG_0;

		for (int i = this.words.length - 1; i >= 0; i--) {
			// Each word is added as two unsigned 32-bit halves. A word with its top bit set then
			// counts as a positive value up to 2^64 - 1 instead of a negative long.
			final long low = (this.words[i] & 0xFFFFFFFFL);
			final long high = ((this.words[i] >>> 32) & 0xFFFFFFFFL);
			result = result.add(BigInteger.valueOf(high).shiftLeft(32)
					.add(BigInteger.valueOf(low)));

			// The lowest word is not shifted, otherwise the result would carry 64 extra zero bits.
			if (i != 0) {
				result = result.shiftLeft(64);
			}
		}

		return result;
	}

	/**
	 * Returns a byte array representation of this polynomial as big-endian.
	 * 
	 * @param byteLen
	 *            The desired array length in bytes.
	 * @return The computed byte representation.
	 */
	public byte[] toBytes(final int byteLen) {
		// Bytes are written from the end of ret. Bytes of the value beyond byteLen are dropped,
		// and unused leading bytes stay zero. E.g. words {0x0102} with byteLen 4 give {0, 0, 1,
		// 2}.
		final byte[] ret = new byte[byteLen];
		boolean breakOut = false;

		int curWord = 0;
		long value;
		int offset;
		int k;
		while (!breakOut) {
			// Make sure the byteLen and array size is respected!
			for (k = 0; k < Long.BYTES; k++) {
				if ((curWord << 3) + k < byteLen && curWord < this.words.length) {
					offset = k << 3;
					value = (this.words[curWord]
							& (GF2Polynomial.BYTE_MASK << offset)) >>> offset;
					ret[(byteLen - 1) - (curWord << 3) - k] = (byte) value;
				} else {
					breakOut = true;
					break;
				}
			}
			++curWord;
		}

		return ret;
	}

	/**
	 * Checks whether the specified trinomial is irreducible.
	 * 
	 * @param px
	 *            The polynomial to check for irreducibility.
	 * 
	 * @return <code>true</code> if <code>px</code> is irreducible;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isIrreducible(final GF2Polynomial px) {
		// f is px's internal array, not a copy.
		final long[] f = px.getWords();
		int k;

		// Initialize check:
		final int t = px.degree();
		if (t < 0) { // zero
			return false;
		}

		final int s = t >>> 1;
		// This finds the middle exponent of a trinomial x^t + x^mid + 1: clearing the leading term
		// leaves x^mid + 1, whose highest bit is mid. mid <= 0 means there is no middle term, and
		// the value is rejected.
		final int mid = px.copy().flipBit(t).highestBitBelow(t - 1);
		if (mid <= 0) {
			return false;
		}

		// new GF2Polynomial(1) is the monomial x, not the constant 1.
		GF2Polynomial power = new GF2Polynomial(1); // Set t_0 = x

		// Each round squares the running power, so after round k it holds x^(2^k) reduced by f,
		// and t_k is x^(2^k) + x. gcd returns the greatest common divisor with px. Any result
		// other than 1 means f shares a factor with x^(2^k) + x, and f is rejected. Rounds run for
		// k = 1 .. s, since a reducible f has a factor of degree at most s = t / 2.
		for (k = 1; k <= s; ++k) {
			power = TrinomialReducer.reduce(power.square(), f, t, mid);
			final GF2Polynomial t_k = power.copy().flipBit(1);
			final GF2Polynomial gcd = t_k.gcd(px);
			if (!gcd.isOne()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Computes the greatest common divisor of this polynomial and the
	 * specified polynomial by repeatedly adding shifted copies of the
	 * polynomial of lower degree to the one of higher degree.
	 * 
	 * <p>
	 * <strong>Note:</strong> Neither this polynomial nor the specified
	 * polynomial is changed.
	 * </p>
	 * 
	 * @param other
	 *            The other polynomial.
	 * @return The greatest common divisor.
	 */
	public GF2Polynomial gcd(final GF2Polynomial other) {
		// Both operands are copied because add and multiplyByXPow work in place.
		GF2Polynomial u = copy();
		GF2Polynomial v = other.copy();

		GF2Polynomial temp;

		int degDifference = 0;
		while (!u.isZero()) {
			degDifference = u.degree() - v.degree();
			// u holds the operand of higher or equal degree. Adding v times x^degDifference
			// cancels the leading term of u and lowers its degree. When u reaches zero, v holds
			// the greatest common divisor. If this polynomial is zero, a copy of other is
			// returned.
			if (degDifference < 0) {
				temp = u;
				u = v;
				v = temp;
				degDifference = -degDifference;
			}
			// The copy keeps v intact, since multiplyByXPow shifts in place.
			u = u.add(v.copy().multiplyByXPow(degDifference));
		}

		return v;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj == null || obj.getClass() != GF2Polynomial.class) {
			return false;
		}

		final GF2Polynomial other = (GF2Polynomial) obj;
		// Special treatment for leading zero-words
		boolean ret = true;
		// Arrays that differ only in leading zero words are equal, e.g. {1} and {1, 0}. hashCode
		// trims those words in the same way.
		if (this.words.length == other.words.length) {
			ret = CryptoUtils.equalsBlock(this.words, other.words);
		} else {
			final int minLen = Math.min(this.words.length, other.words.length);
			ret = CryptoUtils.equalsBlock(this.words, 0, other.words, 0, minLen);

			if (ret) {
				// The first minLen elements were the same so far
				// => check if any of the rest is != 0
				final long[] cmp = this.words.length > other.words.length ? this.words
						: other.words;
				for (int i = minLen; ret && i < cmp.length; ++i) {
					ret &= (cmp[i] == 0);
				}
			}
		}

		return ret;
	}

	@Override
	public int hashCode() {
		// Leading zero-words are ignored, as in equals
		return Arrays.hashCode(Arrays.copyOf(this.words,
				GF2Polynomial.wordsUsed(this.words)));
	}

	/**
	 * Returns a deep copy of this polynomial.
	 * 
	 * @return The copy.
	 */
	public GF2Polynomial copy() {
		final long[] newData = new long[this.words.length];
		// A fresh array is passed so that later in-place operations on either value stay separate;
		// the constructor drops words above the degree.
		System.arraycopy(this.words, 0, newData, 0, this.words.length);
		return new GF2Polynomial(newData);
	}

	@Override
	public String toString() {
		final StringBuilder ret = new StringBuilder(this.words.length
				* Long.BYTES);

		for (int i = this.words.length - 1; i >= 0; i--) {
			// Each word is padded to 16 hex digits, most significant word first. Leading zero
			// words are printed too, so equal values may differ in text.
			final String val = Long.toHexString(this.words[i]);

			int k = val.length();
			while (k < 16) {
				ret.append('0');
				++k;
			}

			ret.append(val);
		}

		return ret.toString();
	}

	/**
	 * Returns the degree of the specified polynomial.
	 * 
	 * @param coeffs
	 *            The coefficients of the polynomial.
	 * 
	 * @return The degree of the polynomial.
	 */
	static int degreeOf(final long[] coeffs) {
		int idx = coeffs.length;
		if (idx == 0) {
			return -1;
		}

		// result starts at -1, so adding the bit length of the top nonzero word yields the index
		// of its top bit. E.g. {0, 0x5} gives 64 + (-1 + 3) = 66. An all-zero array ends with idx
		// 0 and result -1, i.e. degree -1.
		int result = -1;

		do {
			if (coeffs[--idx] != 0) {
				// we now have the highest index i s.t. coeffs[i] != 0
				// => compute degree
				result += Long.SIZE - Long.numberOfLeadingZeros(coeffs[idx]);
				break;
			}
		} while (idx > 0);

		return (idx << 6) + result;
	}

	/**
	 * Returns the index of the highest set bit within the words up to the word
	 * containing the specified bit index.
	 * 
	 * @param values
	 *            The values to search.
	 * @param limit
	 *            Bit index whose word is the first one searched.
	 * @return The index of the highest bit set.
	 */
	static int highestBitBelow(final long[] values, final int limit) {
		if (values.length == 0) {
			return -1;
		}

		// The search starts at the word holding limit, so set bits above limit inside that word
		// are still found. If every searched word is zero, word 0 gives 64 - 64 - 1 = -1.
		int maxWord = limit >>> 6;

		maxWord = Math.min(maxWord, values.length - 1);
		while (maxWord > 0 && values[maxWord] == 0) {
			--maxWord;
		}

		return ((maxWord + 1) << 6)
				- Long.numberOfLeadingZeros(values[maxWord]) - 1;
	}

	/**
	 * Returns the number of words used in a long-array representation of a
	 * polynomial over F_2. Leading 0-words are not counted.
	 * 
	 * @param coeffs
	 *            The coefficients to compute the number for.
	 * 
	 * @return The number of words used.
	 */
	static int wordsUsed(final long[] coeffs) {
		int w = coeffs.length - 1;
		// An all-zero or empty array gives 0.
		while (w >= 0 && coeffs[w] == 0) {
			--w;
		}

		return w + 1;
	}

	/**
	 * Creates a new value that represents the specified exponent of x.
	 * 
	 * @param power
	 *            The exponent to use for x in the new monomial.
	 * @return The new coefficients.
	 */
	static long[] monomial(final int power) {
		if (power < 0) {
			// The shared zero-length array has no element to overwrite; flipBitWords allocates a
			// new array when it needs to write.
			return GF2Polynomial.EMPTY_WORDS;
		}

		final int numWords = (power >>> 6) + 1;
		final long[] result = new long[numWords];
		result[numWords - 1] = 1L << (power & GF2Polynomial.BIT_INDEX_MASK);

		return result;
	}

	/**
	 * Flips the bit at the specified index in the specified array of values.
	 * 
	 * @param values
	 *            The values to flip the bit in.
	 * @param index
	 *            The bit index to flip.
	 * @return The flipped values.
	 */
	static long[] flipBitWords(final long[] values, final int index) {
		if (index < 0) {
			return values;
		}

		final int wIdx = index >>> 6;
		final int bIdx = index & GF2Polynomial.BIT_INDEX_MASK;

		long[] retVal = values;
		// The array grows only when index lies past its end; otherwise the flip is done in place
		// on values.
		if (wIdx >= values.length) {
			retVal = new long[wIdx + 1];
			System.arraycopy(values, 0, retVal, 0, values.length);
		}
		retVal[wIdx] ^= 0x1L << bIdx;

		return retVal;
	}

	/**
	 * Shifts the specified coefficients left by the specified shift amount.
	 * 
	 * @param coeffs
	 *            The coefficients to shift.
	 * @param degree
	 *            The current degree of the polynomial.
	 * @param shift
	 *            The shift to apply.
	 * @return The shifted coefficients.
	 */
	static long[] shiftLeftGrow(final long[] coeffs, final int degree,
			final int shift) {
		if (shift <= 0) {
			return coeffs;
		}

		// This is the word count for the shifted degree. E.g. degree 60 shifted by 10 reaches
		// degree 70 and needs 2 words. When the array is already long enough, it is shifted in
		// place.
		final int newNumWords = ((degree + shift) >>> 6) + 1;

		if (newNumWords > coeffs.length) {
			final long[] newCoeffs = new long[newNumWords];
			System.arraycopy(coeffs, 0, newCoeffs, 0, coeffs.length);
			return GF2Polynomial.shiftLeftWords(newCoeffs, shift);
		} else {
			return GF2Polynomial.shiftLeftWords(coeffs, shift);
		}
	}

	/**
	 * Shifts the specified value left by the specified shift value.
	 * 
	 * @param coeffs
	 *            The coefficients of the value to shift.
	 * @param n
	 *            The shift to apply.
	 * @return The shifted coefficients.
	 */
	static long[] shiftLeftWords(final long[] coeffs, int n) {
		// The whole-word part moves words up into a fresh array of the same length, so words
		// shifted past the top are lost. The remaining 0..63 bits are then shifted in place on
		// that new array. For n < 64 the caller's array itself is modified.
		if (n >= Long.SIZE) {
			final int numWords = n >>> 6;
			n &= GF2Polynomial.BIT_INDEX_MASK;
			final long[] newCoeffs = new long[coeffs.length];
			if (numWords < coeffs.length) {
				System.arraycopy(coeffs, 0, newCoeffs, numWords, coeffs.length
						- numWords);
			}
			return GF2Polynomial.shiftLeftWords(newCoeffs, n);
		} else if (n > 0) {
			long temp;
			long carry = 0;
			// This branch needs n > 0 because Java masks long shift distances to six bits. With n
			// == 0, m is 64, so coeffs[i] >>> 64 returns the word unchanged and it would be ORed
			// into the next word.
			final int m = Long.SIZE - n;
			for (int i = 0; i < coeffs.length; ++i) {
				temp = coeffs[i] >>> m;
				coeffs[i] <<= n;
				coeffs[i] |= carry;
				carry = temp;
			}
		}

		return coeffs;
	}

	/**
	 * Shifts the specified polynomial <code>n</code> positions to the right.
	 * 
	 * @param coeffs
	 *            The coefficients to shift.
	 * @param n
	 *            The number of positions to shift.
	 * @return The shifted polynomial.
	 */
	static long[] shiftRight(long[] coeffs, int n) {
		if (n >= Long.SIZE) {
			final int numWords = n >>> 6;

			final int newLen = coeffs.length - numWords;
			if (newLen > 0) {
				final long[] newVec = new long[newLen];
				System.arraycopy(coeffs, numWords, newVec, 0, newLen);
				coeffs = newVec;
			} else {
				coeffs = GF2Polynomial.EMPTY_WORDS;
			}

			n &= GF2Polynomial.BIT_INDEX_MASK;
		}

		// Inside the loop n is 1..63, because a shift by 64 acts as a shift by 0 in Java. The low
		// n bits of each word become the top n bits of the word below, working from the top word
		// down.
		if (n > 0) {
			final int lomaskleft = Long.SIZE - n;
			final long lomask = BitMasks.LONG_LOW_BITS[n];
			long temp;
			long lo;
			long hi;

			hi = lo = 0;

			for (int i = coeffs.length - 1; i >= 0; --i) {
				temp = coeffs[i];
				lo = temp & lomask;
				coeffs[i] = temp >>> n;
				coeffs[i] |= hi;
				hi = lo << lomaskleft;
			}
		}

		return coeffs;
	}

	/**
	 * Truncates the specified value, discarding all bits from the specified
	 * index on.
	 * 
	 * @param coeffs
	 *            The coefficients to truncate.
	 * @param n
	 *            The lowest bit index to remove.
	 * @return The truncated value.
	 */
	static long[] truncateWords(final long[] coeffs, final int n) {
		long[] retVal = coeffs;
		// nw is the number of words up to and including the word that contains bit n.
		final int nw = (n >>> 6) + 1;

		if (nw > retVal.length) {
			// Already truncated
			return retVal;
		} else if (nw == retVal.length) {
			// Easy case, there is a long to clean
			final int rBit = n & GF2Polynomial.BIT_INDEX_MASK;
			// The last word keeps only its low rBit bits; this case changes coeffs in place.
			retVal[retVal.length - 1] &= BitMasks.LONG_LOW_BITS[rBit];
			return retVal;
		}

		// Truncate the shorter length
		final int rBit = n & GF2Polynomial.BIT_INDEX_MASK;
		final int dstWords = nw - 1;
		final long mask = BitMasks.LONG_LOW_BITS[rBit];
		// Longer arrays are cut to nw words in a new array.
		final long[] newVals = new long[nw];
		System.arraycopy(retVal, 0, newVals, 0, dstWords);
		newVals[dstWords] = retVal[dstWords] & mask;

		return newVals;
	}

	/**
	 * Computes the XOR of the given word arrays.
	 * 
	 * @param a
	 *            First vector.
	 * @param b
	 *            Second vector.
	 * @param allocateNew
	 *            Indicates whether or not a new instance should be allocated
	 *            for this methods result.
	 * 
	 * @return The resulting words.
	 */
	static long[] xorWords(final long[] a, final long[] b,
			final boolean allocateNew) {
		long[] retVal = a;

		// When a is at least as long as b, a is modified in place and returned, whatever
		// allocateNew says. allocateNew only matters when b is longer.
		if (a.length >= b.length) {
			// only do operations with lengths as provided by a and b
			for (int i = 0; i < b.length; i++) {
				a[i] ^= b[i];
			}
			return a;
		}

		if (allocateNew) {
			// a.length < b.length
			// => generate new array retVal storing the result
			retVal = new long[b.length];

			System.arraycopy(b, 0, retVal, 0, b.length);
			for (int i = 0; i < a.length; i++) {
				retVal[i] ^= a[i];
			}
		} else { // overwrite vector b with result
			// Here b itself receives the sum and becomes the result. After add(src, false), this
			// polynomial and src share one array, so later in-place changes to either show in
			// both.
			for (int i = 0; i < a.length; i++) {
				b[i] ^= a[i];
			}
			retVal = b;
		}

		return retVal;
	}

	/**
	 * Shortens the specified coefficients to at most the desired length.
	 * 
	 * @param coeffs
	 *            The coefficients to shorten.
	 * @param desiredLength
	 *            The desired length.
	 * @return The shortened coefficients.
	 */
	static long[] resizeWords(final long[] coeffs, final int desiredLength) {
		// This never grows an array: an array already short enough is returned itself, not copied.
		if (desiredLength < coeffs.length) {
			final long[] newVal = new long[desiredLength];
			System.arraycopy(coeffs, 0, newVal, 0, desiredLength);
			return newVal;
		}

		return coeffs;
	}

	/**
	 * Computes the square of a polynomial over F_2.
	 * 
	 * @param coeffs
	 *            The coefficients of the polynomial to square.
	 * @return The coefficients of the computed polynomial.
	 */
	static long[] squareWords(final long[] coeffs) {
		// Squaring over F2 only spreads the bits, with bit i moving to bit 2i, since cross terms
		// cancel. Each input word yields two output words: bytes 0..3 fill the first and bytes
		// 4..7 the second. E.g. bit 40 of a word lies in byte 5 and lands at bit 16 of the second
		// output word, i.e. bit 80.
		final long[] ret = new long[coeffs.length << 1];
		int rIdx = 0;
		long squaredWord;

		for (int i = 0; i < coeffs.length; i++) {
			squaredWord = SQUARE_EVEN_BITS[(int) (coeffs[i] & GF2Polynomial.BYTE_MASK)]
					| SQUARE_ODD_BITS[(int) ((coeffs[i] >>> 8) & GF2Polynomial.BYTE_MASK)];
			// Bytes 1, 2 and 3 land at bits 16, 32 and 48 of the output word through
			// SQUARE_ODD_BITS and the extra shifts.
			squaredWord |= (SQUARE_ODD_BITS[(int) ((coeffs[i] >>> 16) & GF2Polynomial.BYTE_MASK)] << 16)
					| (SQUARE_ODD_BITS[(int) ((coeffs[i] >>> 24) & GF2Polynomial.BYTE_MASK)] << 32);
			ret[rIdx++] = squaredWord;
			squaredWord = SQUARE_EVEN_BITS[(int) ((coeffs[i] >>> 32) & GF2Polynomial.BYTE_MASK)]
					| SQUARE_ODD_BITS[(int) ((coeffs[i] >>> 40) & GF2Polynomial.BYTE_MASK)];
			squaredWord |= (SQUARE_ODD_BITS[(int) ((coeffs[i] >>> 48) & GF2Polynomial.BYTE_MASK)] << 16)
					| (SQUARE_ODD_BITS[(int) ((coeffs[i] >>> 56) & GF2Polynomial.BYTE_MASK)] << 32);
			ret[rIdx++] = squaredWord;
		}

		return ret;
	}

	/**
	 * Packs the bits of a byte that has bits set only at every other position
	 * into a nibble.
	 * 
	 * @param c
	 *            The byte value, masked with <code>0x55</code> or
	 *            <code>0xAA</code>.
	 * @return The value as long &lt;= 15.
	 */
	@SuppressWarnings("fallthrough")
	static long packNibble(final int c) {
		// This gathers the four bits at even (0x55) or odd (0xAA) positions into a nibble, e.g. 65
		// (bits 0 and 6) gives 9. Any byte with bits at both parities throws, so callers must mask
		// first.
		switch (c) {
		case 0:
			return 0;

		case 1:
		case 2:
			return 1;

		case 4:
		case 8:
			return 2;

		case 5:
		case 10:
			return 3;

		case 16:
		case 32:
			return 4;

		case 17:
		case 34:
			return 5;

		case 20:
		case 40:
			return 6;

		case 21:
		case 42:
			return 7;

		case 64:
		case 128:
			return 8;

		case 65:
		case 130:
			return 9;

		case 68:
		case 136:
			return 10;

		case 69:
		case 138:
			return 11;

		case 80:
		case 160:
			return 12;

		case 81:
		case 162:
			return 13;

		case 84:
		case 168:
			return 14;

		case 85:
		case 170:
			return 15;
		}

		throw new InternalErrorException("invalid value");
	}

	/**
	 * Removes all odd or all even indexed bits of the specified value
	 * depending on the specified value of <code>even</code>.
	 * 
	 * @param coeffs
	 *            Coefficients of the value to deinterleave.
	 * @param degree
	 *            The degree of the polynomial to deinterleave.
	 * @param even
	 *            If this is <code>true</code>, all even indexed entries are
	 *            taken, otherwise odd indexed entries are taken.
	 * @return The deinterleaved values, encoded in a long-array.
	 */
	static long[] deinterleaveWords(final long[] coeffs, final int degree,
			final boolean even) {
		if (degree < 0) {
			return GF2Polynomial.EMPTY_WORDS;
		}

		if (degree == 0) {
			// A degree-0 polynomial is 1: its even part is 1 and its odd part is zero.
			return even ? new long[] { 1L } : GF2Polynomial.EMPTY_WORDS;
		}

		long[] ret = null;

		// Select 0xAAAAAAAAAAAAAAAAL or 0x5555555555555555L - depending on
		// which bits should be selected from the data
		final int selection = even ? 0x55 : 0xAA;

		final int numWords = (degree >>> 6) + 1;
		int g = 0;
		// Two input words give one output word. numWords is taken from the degree, so words above
		// it are ignored, and the last output word may stay zero.
		ret = new long[(numWords >>> 1) + 1];

		int i = 0;
		long cur;
		// Each pair of words fills the low and high halves of ret[g]; a final unpaired word is
		// handled below.
		while (i < numWords - 1) {
			cur = coeffs[i];
			// The int cast keeps the low 32 bits; masking with selection then leaves just the byte
			// at each offset.
			ret[g] = GF2Polynomial.packNibble(((int) cur) & selection)
					| (GF2Polynomial.packNibble(((int) (cur >>> 8))
							& selection) << 4)
					| (GF2Polynomial.packNibble(((int) (cur >>> 16))
							& selection) << 8)
					| (GF2Polynomial.packNibble(((int) (cur >>> 24))
							& selection) << 12)
					| (GF2Polynomial.packNibble(((int) (cur >>> 32))
							& selection) << 16)
					| (GF2Polynomial.packNibble(((int) (cur >>> 40))
							& selection) << 20)
					| (GF2Polynomial.packNibble(((int) (cur >>> 48))
							& selection) << 24)
					| (GF2Polynomial.packNibble(((int) (cur >>> 56))
							& selection) << 28);
			cur = coeffs[++i];
			ret[g] |= (GF2Polynomial.packNibble(((int) cur) & selection) << 32)
					| (GF2Polynomial.packNibble(((int) (cur >>> 8))
							& selection) << 36)
					| (GF2Polynomial.packNibble(((int) (cur >>> 16))
							& selection) << 40)
					| (GF2Polynomial.packNibble(((int) (cur >>> 24))
							& selection) << 44)
					| (GF2Polynomial.packNibble(((int) (cur >>> 32))
							& selection) << 48)
					| (GF2Polynomial.packNibble(((int) (cur >>> 40))
							& selection) << 52)
					| (GF2Polynomial.packNibble(((int) (cur >>> 48))
							& selection) << 56)
					| (GF2Polynomial.packNibble(((int) (cur >>> 56))
							& selection) << 60);
			++g;
			++i;
		}

		if (i < numWords) {
			cur = coeffs[i];
			ret[g] = GF2Polynomial.packNibble(((int) cur) & selection)
					| (GF2Polynomial.packNibble(((int) (cur >>> 8))
							& selection) << 4)
					| (GF2Polynomial.packNibble(((int) (cur >>> 16))
							& selection) << 8)
					| (GF2Polynomial.packNibble(((int) (cur >>> 24))
							& selection) << 12)
					| (GF2Polynomial.packNibble(((int) (cur >>> 32))
							& selection) << 16)
					| (GF2Polynomial.packNibble(((int) (cur >>> 40))
							& selection) << 20)
					| (GF2Polynomial.packNibble(((int) (cur >>> 48))
							& selection) << 24)
					| (GF2Polynomial.packNibble(((int) (cur >>> 56))
							& selection) << 28);
		}

		return ret;
	}

	/**
	 * Multiplier table generator using precomputed lookup table of size
	 * <code>2^4</code> .
	 */
	static final class Window4Table extends PrecomputationTable {

		private static Window4Table instance;

		@Override
		void fillTable(final long[] longCoeffs, final int degree,
				final long[][] table) {
			// Entry i is the product of the polynomial with the 4-bit polynomial i. Powers of two
			// come from shifting by one; every other entry is the XOR of the highest power of two
			// below it and the rest, e.g. 13 = 8 + 5. The degree argument rises by one with each
			// shift, since table[2] has degree one higher than table[1]. Entry 0 is empty, and
			// multiplyWith skips zero windows anyway.
			table[0] = EMPTY_ENTRY;
			table[1] = longCoeffs;

			table[2] = shiftLeftCopy(table[1], degree, 1);
			table[3] = xorInto(table[2], table[1]);
			table[4] = shiftLeftCopy(table[2], degree + 1, 1);
			table[5] = xorInto(table[4], table[1]);
			table[6] = xorInto(table[4], table[2]);
			table[7] = xorInto(table[4], table[3]);
			table[8] = shiftLeftCopy(table[4], degree + 2, 1);
			table[9] = xorInto(table[8], table[1]);
			table[10] = xorInto(table[8], table[2]);
			table[11] = xorInto(table[8], table[3]);
			table[12] = xorInto(table[8], table[4]);
			table[13] = xorInto(table[8], table[5]);
			table[14] = xorInto(table[8], table[6]);
			table[15] = xorInto(table[8], table[7]);
		}

		public static Window4Table getInstance() {
			if (instance == null) {
				instance = new Window4Table();
			}
			return instance;
		}

		private Window4Table() {
			super(4);
		}

	}

	/**
	 * Default implementation of a multiplier table generator. An arbitrary
	 * window size can be chosen.
	 */
	static final class VariableWindowTable extends PrecomputationTable {

		/**
		 * Create a new variable window table with a window of length <code>
		 * windowBits</code>.
		 * 
		 * @param windowBits
		 *            The length of the window in bits.
		 */
		public VariableWindowTable(final int windowBits) {
			super(windowBits);
		}

		/**
		 * Fills the supplied table
		 * 
		 * @param longCoeffs
		 *            the polynomial coefficients
		 * @param degree
		 *            the degree of the polynomial
		 * @param table
		 *            the table to fill
		 */
		@Override
		void fillTable(final long[] longCoeffs, int degree,
				final long[][] table) {

			table[0] = EMPTY_ENTRY;
			table[1] = longCoeffs;

			// Compute table lookup
			int nextPowerOf2 = 2;
			int lowerTableIdx = 1;
			int upperTableIdx = lowerTableIdx;

			// This follows the same scheme as Window4Table for any window size. At each
			// power-of-two index the last power entry is shifted by one and the degree grows by
			// one. The indices up to the next power are that entry XORed with table[1], table[2],
			// and so on in turn. For a 2-bit window: table[2] = table[1] shifted, table[3] =
			// table[2] ^ table[1].
			for (int i = 2; i < tableSize; i++) {
				if (i == nextPowerOf2) {
					// Powers of two: shift the previous power entry by one
					table[i] = shiftLeftCopy(table[upperTableIdx], degree,
							1);
					++degree;

					upperTableIdx = nextPowerOf2;
					nextPowerOf2 <<= 1;
					lowerTableIdx = 1;
				} else {
					table[i] = xorInto(table[upperTableIdx],
							table[lowerTableIdx]);
					++lowerTableIdx;
				}
			}
		}

	}

	/**
	 * Base class for fast multiplier table setups.
	 */
	static abstract class PrecomputationTable implements FastMultiplier {

		static final long[] EMPTY_ENTRY = new long[0];

		/**
		 * Window size in bits.
		 */
		private final int windowBits;

		/**
		 * Number to shift a window index left to obtain its bit offset in a
		 * word.
		 */
		private final int fieldShiftCount;

		/**
		 * Index of the highest window in a word.
		 */
		private final int maxWindowIndex;

		/**
		 * Mask to extract the part of a word for bit window size.
		 */
		private final long fieldMask;

		/**
		 * Size of the lookup table.
		 */
		final int tableSize;

		/**
		 * Creates a new table.
		 * 
		 * @param bits
		 *            The window size to use in bits for table generation.
		 */
		public PrecomputationTable(final int bits) {
			this.windowBits = bits;
			// numberOfTrailingZeros gives log2 only for a power of two, so windowBits must be a
			// power of two dividing 64 (2, 4 or 8 here). Then k << fieldShiftCount equals k *
			// windowBits. For 4 bits: shift 2, maxWindowIndex 15, 16 table entries. For 8 bits:
			// shift 3, maxWindowIndex 7, 256 entries.
			this.fieldShiftCount = Integer.numberOfTrailingZeros(this.windowBits);
			this.maxWindowIndex = (Long.SIZE >>> this.fieldShiftCount) - 1;
			this.fieldMask = BitMasks.LONG_LOW_BITS[this.windowBits];
			this.tableSize = 1 << bits;
		}

		public long[] multiplyWords(final long[] thisWords,
				final int thisUsedWords, final long[] sw, final int swDegree) {

			final long[] longCoeffs = GF2Polynomial.resizeWords(sw,
					(swDegree >>> 6) + 1);
			// The product has degree at most 64 * thisUsedWords - 1 + swDegree, which fits in
			// thisUsedWords + longCoeffs.length words. So the per-round shifts never push set bits
			// out of the array. Table entries may be one word longer than longCoeffs, and index g
			// + idx still stays below this length.
			final long[] result = new long[thisUsedWords + longCoeffs.length];
			final long[][] table = new long[this.tableSize][];
			fillTable(longCoeffs, swDegree, table);

			return multiplyWith(thisWords, thisUsedWords, result, table);
		}

		public long[] multiply(final long[] thisWords, final int thisUsedWords,
				final PrecomputationData sw) {
			final long[][] table = ((TableData) sw).getTable();
			// The result size uses table[1], the trimmed original words.
			final long[] result = new long[thisUsedWords + table[1].length];

			return multiplyWith(thisWords, thisUsedWords, result, table);
		}

		public PrecomputationData precompute(final long[] thisWords) {
			return new TableData(thisWords,
					GF2Polynomial.degreeOf(thisWords));
		}

		public int getTableSize() {
			return this.tableSize;
		}

		/**
		 * Windows are evaluated from the top down. For each window k, from highest to 1, the entry
		 * table[window] (this window times sw) is XORed in at word offset g for every word at
		 * once. The whole result then moves up by windowBits. After k more shifts, the entry has
		 * reached bit offset k * windowBits inside its word, which is where that window sits. With
		 * windowBits 4 this is 15 shifting rounds plus the unshifted round below.
		 */
		private long[] multiplyWith(final long[] thisWords,
				final int thisUsedWords, long[] result, final long[][] table) {
			for (int k = this.maxWindowIndex; k > 0; --k) {
				// In each round of this loop the lookup table will be read in
				// order to perform one bitwise XOR per limb.
				final int shiftCount = k << this.fieldShiftCount;

				for (int g = 0; g < thisUsedWords; g++) {
					// For each long, the k'th window will be used as an
					// index which will be used to retrieve the long[] by the
					// lookup table. A bitwise addition of these long[] to the
					// result is performed.
					final int lk = (int) ((thisWords[g] >>> shiftCount) & this.fieldMask);

					if (lk != 0) {
						int n = g;
						for (int idx = 0; idx < table[lk].length; idx++) {
							result[n] ^= table[lk][idx];
							n++;
						}
					}
				}
				// Shift result by one window for the next round.
				result = shiftLeftInPlace(result, this.windowBits);
			}

			// Handle zero-shift case separately
			for (int g = 0; g < thisUsedWords; g++) {
				// For each long, the lowest window will be used as an
				// index which will be used to retrieve the long[] by the
				// lookup table. A bitwise addition of these long[] to the
				// result is performed.
				final int lk = (int) (thisWords[g] & this.fieldMask);
				if (lk != 0) {
					int n = g;
					for (int idx = 0; idx < table[lk].length; idx++) {
						result[n] ^= table[lk][idx];
						++n;
					}
				}
			}

			return result;
		}

		/**
		 * Shifts an input value to the left by the number of bits specified by
		 * the second argument.
		 * 
		 * @param wordArray
		 *            The input value.
		 * @param bits
		 *            The number of bits to shift the first argument to the left.
		 * @return The shifted value.
		 */
		static long[] shiftLeftInPlace(final long[] wordArray, final int bits) {
			long temp;
			long carry = 0;
			// bits must be 1..63. With 0, revShiftCount is 64 and >>> 64 leaves the word
			// unchanged, so it would be ORed into the next word. Bits carried out of the last word
			// are dropped.
			final int revShiftCount = Long.SIZE - bits;

			for (int i = 0; i < wordArray.length; ++i) {
				temp = wordArray[i] >>> revShiftCount;
				wordArray[i] <<= bits;
				wordArray[i] |= carry;
				carry = temp;
			}

			return wordArray;
		}

		/**
		 * Performs a bitwise XOR of the input polynomials.
		 * 
		 * @param src
		 *            The first polynomial.
		 * @param toOr
		 *            The second polynomial.
		 * @return The resulting polynomial.
		 */
		static long[] xorInto(final long[] src, final long[] toOr) {
			// The result has the length of src, so toOr must be no longer than src. In the fill
			// methods the higher power entry is passed first, and it is at least as long as the
			// lower one.
			final int len = src.length;
			final long[] result = new long[len];

			System.arraycopy(src, 0, result, 0, len);
			for (int i = 0; i < toOr.length; ++i) {
				result[i] ^= toOr[i];
			}

			return result;
		}

		/**
		 * Returns a copy of the specified value shifted left by the specified
		 * number of bits, enlarged as needed to hold the result.
		 * 
		 * @param a
		 *            The array to shift.
		 * @param degree
		 *            The current degree of the polynomial represented by a.
		 * @param bits
		 *            The number of bits.
		 * @return The shifted copy.
		 */
		static long[] shiftLeftCopy(final long[] a, final int degree,
				final int bits) {
			// One extra word is added only when degree + bits reaches past the last word of a.
			// E.g. degree 63 and bits 1 give 64 >>> 6 = 1, so a one-word array grows to 2 words.
			int numWords = (degree + bits) >>> 6;
			numWords = (numWords + 1) > a.length ? numWords + 1
					: a.length;
			final long[] x = new long[numWords];

			System.arraycopy(a, 0, x, 0, a.length);

			return shiftLeftInPlace(x, bits);
		}

		/**
		 * Fills the lookup table for the specified input polynomial.
		 * 
		 * @param longCoeffs
		 *            The polynomial coefficients to compute the table entries
		 *            for.
		 * @param degree
		 *            The degree of the specified polynomial.
		 * @param table
		 *            input/output parameter - the table that is filled with the
		 *            multiples of longCoeffs
		 */
		abstract void fillTable(final long[] longCoeffs, final int degree,
				final long[][] table);

		/**
		 * Class representing the precomputed data of a table.
		 */
		final class TableData implements PrecomputationData {

			/**
			 * The original values this table was created for.
			 */
			private final long[] originalWords;

			/**
			 * Computed table entries.
			 */
			private final long[][] table;

			/**
			 * Creates a new table.
			 * 
			 * @param coeffs
			 *            The coefficients of the polynomial to compute the
			 *            table entries from.
			 * @param degree
			 *            The degree of the specified polynomial.
			 */
			public TableData(final long[] coeffs, final int degree) {
				this.table = new long[PrecomputationTable.this.tableSize][];
				this.originalWords = GF2Polynomial.resizeWords(coeffs,
						(degree >>> 6) + 1);
				// When no trimming happens, originalWords and table[1] are the very array passed
				// in; for precomputeFast and precomputeCompact that is the polynomial's own words.
				// Later in-place changes to that polynomial therefore also change entry 1 of this
				// table.
				fillTable(this.originalWords, degree, this.table);
			}

			/**
			 * Returns the computed table entries as long-array.
			 * 
			 * @return The computed table entries.
			 */
			public long[][] getTable() {
				return this.table;
			}

			/**
			 * Returns the words this table was generated from.
			 * 
			 * @return The words this table was generated from.
			 */
			public long[] getOriginalWords() {
				return this.originalWords;
			}

			public int getDataSize() {
				return PrecomputationTable.this.tableSize;
			}

			public Object getOriginalValue() {
				return getOriginalWords();
			}

			public Object getData() {
				return getTable();
			}

		}
	}

	/**
	 * Interface for the multiplication using precomputed tables.
	 */
	static interface FastMultiplier extends MultiplyKernel {

		/**
		 * Multiplies the specified input words with precomputed table data.
		 * 
		 * @param thisWords
		 *            The input words to multiply with the data in
		 *            <code>sw</code>.
		 * @param thisUsedWords
		 *            The number of words used actually in this.words. Leading
		 *            zero-words are not passed on.
		 * @param sw
		 *            Precomputed table data.
		 * @return The multiplication result.
		 */
		long[] multiply(final long[] thisWords, int thisUsedWords,
				PrecomputationData sw);

		/**
		 * Precomputes all information required for the multiplication by
		 * specified input polynomial with a higher window size for table
		 * lookups.
		 * 
		 * @param thisWords
		 *            The input polynomial to compute a precomputation table
		 *            for.
		 * @return Precomputation data for this value to multiply by another
		 *         value.
		 */
		PrecomputationData precompute(final long[] thisWords);

		/**
		 * Returns the size of the table.
		 * 
		 * @return The size of the table.
		 */
		int getTableSize();

	}

	/**
	 * Interface for all implementations of a multiplier kernel.
	 */
	static interface MultiplyKernel {
		/**
		 * Multiplies the specified input words with the given input polynomial.
		 * 
		 * @param thisWords
		 *            The multiplicand of the multiplication.
		 * @param thisUsedWords
		 *            The number of words used actually in this.words. Leading
		 *            zero-words are not passed on.
		 * @param sw
		 *            The polynomial coefficients of the other value.
		 * @param degree
		 *            The degree of the specified polynomial.
		 * @return The resulting value.
		 */
		long[] multiplyWords(final long[] thisWords, int thisUsedWords,
				final long[] sw, int degree);
	}

	/**
	 * Computes a clone of this polynomial.
	 * 
	 * @return A deep copy of this polynomial.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// This returns copy() rather than super.clone(), so the word array is never shared.
		return copy();
	}
}
