package iaik.security.ec.math.field;

import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.security.ec.common.Constants;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;

/**
 * The prime field <code>GF(p)</code>. Elements hold their value as a {@link MultiWordInteger} in
 * <code>[0, p)</code>. Operations without <code>OutOfPlace</code> in their name work in place on
 * their first argument and return it; the <code>OutOfPlace</code> forms leave their arguments
 * unchanged. Generic primes are reduced with Barrett's method; the NIST fields override
 * {@link #reduce(MultiWordInteger)} with their fast reductions.
 */
public class PrimeField extends ECFieldFp implements Field, PrimeCharacteristicField {

  /** The object identifier of the prime field type of X9.62. */
  private static final String PRIME_FIELD_OID = "1.2.840.10045.1.1";

  /**
   * One generator shared by all prime fields for their random elements.
   */
  private static final SecureRandom random = new SecureRandom();

  /** The prime as multi-word integer. */
  final MultiWordInteger primeWords;

  /** The number of 32-bit words of the prime. */
  private final int wordCount;

  /** The length of the byte encoding of an element. */
  private final int byteLength;

  /** The exponent <code>(p - 1) / 2</code> of Euler's criterion. */
  private final BigInteger legendreExponent;

  /** The Barrett reducer, or <code>null</code> if a subclass overrides the reduction. */
  private final Reducer<MultiWordInteger> reducer;

  /**
   * Used by both invert and divide.
   */
  private final Inverter<PrimeFieldElement> inverter;

  /**
   * If p mod 3 is not 1, then 3 does not divide p - 1, so cubing is a bijection and every element
   * is a cube. The accept-all check then suffices.
   */
  private final CubicResidueCheck cubicCheck;

  private final SquareRootAlgorithm squareRootAlgorithm;

  PrimeField(final BigInteger p) {
    this(p, true, null);
  }

  PrimeField(final BigInteger p, final int[] rawPrime) {
    this(p, true, rawPrime);
  }

  /**
   * Creates the field.
   *
   * @param p the prime
   * @param genericReduction <code>false</code> if a subclass overrides
   *          {@link #reduce(MultiWordInteger)}, so no Barrett reducer is built
   * @param rawPrime the 32-bit words of the prime, least significant first, or
   *          <code>null</code>
   */
  PrimeField(final BigInteger p, final boolean genericReduction, final int[] rawPrime) {
    super(p);
    // The raw words are copied, so later changes to the caller's array cannot alter the field.
    this.primeWords = rawPrime != null ? new MultiWordInteger(rawPrime.clone())
        : new MultiWordInteger(p);
    this.wordCount = this.primeWords.getWordCount();
    // Whole bytes for the bit length of p, e.g. 32 for a 256-bit prime and 66 for a 521-bit one.
    this.byteLength = (p.bitLength() + 7) >>> 3;
    // For odd p, shifting right by one gives exactly (p - 1) / 2.
    this.legendreExponent = p.shiftRight(1);
    // Without generic reduction the reducer stays null, so a subclass must then override reduce.
    this.reducer = genericReduction ? new PrimeFieldSquareRootFinder(this) : null;
    this.inverter = new PrimeFieldDivision(this);
    this.cubicCheck = p.mod(Constants.BIG_3).equals(Constants.BIG_1) ? new EulerCubicCheck(this)
        : AcceptAllCubicCheck.getInstance();
    // The two low bits set means p mod 4 = 3, e.g. p = 7. The next branch takes p mod 8 = 5, e.g.
    // 13. Tonelli-Shanks handles the rest, e.g. 17.
    if (p.testBit(0) && p.testBit(1)) {
      this.squareRootAlgorithm = new SqrtModPrime3Mod4(this);
    } else if (p.mod(Constants.BIG_8).intValue() == 5) {
      this.squareRootAlgorithm = new SqrtModPrime5Mod8(this);
    } else {
      this.squareRootAlgorithm = new TonelliShanksSquareRoot(this);
    }
  }

  /**
   * Reduces an integer below <code>p<sup>2</sup></code> modulo p; larger integers are reduced
   * through {@link BigInteger#mod}. The words of <code>value</code> may be changed.
   *
   * @param value the integer to reduce
   * @return the reduced integer
   */
  MultiWordInteger reduce(final MultiWordInteger value) {
    // A product of two reduced elements has at most twice the words of p. Example: an 8-word prime
    // gives products of up to 16 words, which take the reducer path.
    if (value.getWordCount() <= this.wordCount << 1) {
      return this.reducer.apply(value);
    }
    return new MultiWordInteger(value.toBigInteger().mod(getP()));
  }

  MultiWordInteger getMultiWordModulus() {
    return this.primeWords;
  }

  int getWordCount() {
    return this.wordCount;
  }

  /** Subtracts p once if the value is not below p. */
  private PrimeFieldElement reduceOnce(final PrimeFieldElement a) {
    // Only valid for values below 2p, as after adding or doubling reduced values; one subtraction
    // then brings the value into [0, p).
    if (a.getValue().compareMagnitude(this.primeWords) >= 0) {
      a.getValue().subtractInPlace(this.primeWords);
    }
    return a;
  }

  PrimeFieldElement elementFromInteger(final MultiWordInteger value) {
    // Goes through newElement(BigInteger), so the value is reduced modulo p.
    return newElement(value.toBigInteger());
  }

  /**
   * Computes the Legendre symbol of the given integer modulo p.
   *
   * @param value any integer, also a negative one
   * @return 0, 1 or -1
   */
  public int getLegendreSymbol(final BigInteger value) {
    // Reducing first maps negative inputs into [0, p). By Euler's criterion the power is 0, 1 or p
    // - 1. Example p = 7, value 3: 3^3 = 27 = 6 mod 7, so the result is -1.
    final BigInteger power = value.mod(getP()).modPow(this.legendreExponent, getP());
    return power.signum() == 0 ? 0 : power.equals(Constants.BIG_1) ? 1 : -1;
  }

  @Override
  public int getQuadraticCharacter(final PrimeCharacteristicFieldElement a) {
    return getLegendreSymbol(((PrimeFieldElement) a).toBigInteger());
  }

  /**
   * Determines whether the given element is a q-th power.
   *
   * @param a the element
   * @param q a prime dividing <code>p - 1</code>
   * @return <code>true</code> if <code>a</code> is a q-th residue
   */
  public boolean isQthResidue(final PrimeFieldElement a, final int q) {
    switch (q) {
    case 2:
      // Zero gives character 0 and therefore counts as a square here.
      return getQuadraticCharacter(a) != -1;
    case 3:
      return this.cubicCheck.isCubicResidue(a);
    default:
      // a is a q-th power exactly when a^((p-1)/q) = 1, given that q divides p - 1.
      return exponentiate(a, getP().subtract(Constants.BIG_1).divide(BigInteger.valueOf(q))).isOne();
    }
  }

  @Override
  public PrimeFieldElement newElement(final BigInteger value) {
    // BigInteger.mod never returns a negative value, so negative input lands in [0, p).
    return new PrimeFieldElement(this, value.mod(getP()), false);
  }

  /**
   * Creates an element from the given integer.
   *
   * @param value the integer
   * @param reduce whether to reduce it modulo p; if <code>false</code> it must lie in
   *          <code>[0, p)</code>
   * @return the element
   */
  public PrimeFieldElement newElement(final BigInteger value, final boolean reduce) {
    // With reduce false the range is not checked, so the caller must guarantee 0 <= value < p.
    return reduce ? newElement(value) : new PrimeFieldElement(this, value, false);
  }

  /**
   * Creates an element from its unsigned big-endian encoding.
   *
   * @throws IllegalArgumentException if the value is not below p
   */
  @Override
  public PrimeFieldElement newElement(final byte[] value) {
    // The bytes are compared, read as unsigned, against p, so an encoding of p or more is rejected
    // rather than reduced.
    if (!containsElement(value)) {
      throw new IllegalArgumentException("Value is not an element of this field!");
    }
    return new PrimeFieldElement(this, value);
  }

  /**
   * Converts bytes of any length, read as unsigned big-endian integer, to an element by
   * reducing them modulo p.
   */
  @Override
  public PrimeFieldElement toElement(final byte[] value) {
    // Accepts input longer than p, such as a hash value, and reduces it.
    return newElement(new BigInteger(1, value));
  }

  @Override
  public boolean containsElement(final BigInteger value) {
    // Negative values are rejected as well as values of p or more.
    return value.signum() >= 0 && value.compareTo(getP()) < 0;
  }

  @Override
  public boolean containsElement(final byte[] value) {
    return new MultiWordInteger(value).compareMagnitude(this.primeWords) < 0;
  }

  @Override
  public PrimeFieldElement getOne() {
    return new PrimeFieldElement(this, MultiWordInteger.one());
  }

  @Override
  public PrimeFieldElement getZero() {
    return new PrimeFieldElement(this, MultiWordInteger.zero());
  }

  @Override
  public PrimeFieldElement getUniformlyRandomElement() {
    BigInteger value;
    do {
      // Draws uniformly below 2^bits and retries until the value is below p. Since p >=
      // 2^(bits-1), each try succeeds with probability above one half.
      value = new BigInteger(getFieldSize(), random);
    } while (value.compareTo(getP()) >= 0);
    return new PrimeFieldElement(this, value, false);
  }

  @Override
  public PrimeFieldElement getUniformlyRandomNonZeroElement() {
    PrimeFieldElement result;
    // Zero is hit with probability 1/p per try, so this loop rarely repeats.
    do {
      result = getUniformlyRandomElement();
    } while (result.isZero());
    return result;
  }

  /** Returns the smallest positive integer that is a quadratic non-residue. */
  @Override
  public PrimeFieldElement getNonResidue() {
    // Starts at 2 because 1 is always a square. Example p = 7: 2 = 3^2 mod 7, so the result is 3.
    BigInteger candidate = Constants.BIG_2;
    while (getLegendreSymbol(candidate) != -1) {
      candidate = candidate.add(Constants.BIG_1);
    }
    return newElement(candidate);
  }

  @Override
  public PrimeFieldElement negate(final GenericFieldElement a) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    // Zero is returned as it is, because p - 0 = p lies outside [0, p).
    return e.isZero() ? e : e.setValue(this.primeWords.minus(e.getValue()));
  }

  @Override
  public PrimeFieldElement add(final GenericFieldElement a, final GenericFieldElement b) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    // Two values below p sum to less than 2p, so reduceOnce suffices.
    e.getValue().add(((PrimeFieldElement) b).getValue());
    return reduceOnce(e);
  }

  @Override
  public PrimeFieldElement addOutOfPlace(final PrimeCharacteristicFieldElement a,
      final PrimeCharacteristicFieldElement b) {
    return add(a.clone(), b);
  }

  @Override
  public PrimeFieldElement subtract(final GenericFieldElement a, final GenericFieldElement b) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    final MultiWordInteger subtrahend = ((PrimeFieldElement) b).getValue();
    // Adding p first keeps the word subtraction non-negative. Example p = 7: 2 - 5 becomes 2 + 7 -
    // 5 = 4.
    if (e.getValue().compareMagnitude(subtrahend) < 0) {
      e.getValue().add(this.primeWords);
    }
    e.getValue().subtractInPlace(subtrahend);
    return e;
  }

  @Override
  public PrimeFieldElement subtractOutOfPlace(final GenericFieldElement a,
      final GenericFieldElement b) {
    return subtract(a.clone(), b);
  }

  @Override
  public PrimeFieldElement multiply(final GenericFieldElement a, final GenericFieldElement b) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    // Both factors are below p, so the product is below p^2 and reduce takes the reducer path.
    return e.setValue(reduce(e.getValue().multiply(((PrimeFieldElement) b).getValue())));
  }

  @Override
  public PrimeFieldElement multiplyOutOfPlace(final GenericFieldElement a,
      final GenericFieldElement b) {
    return multiply(a.clone(), b);
  }

  @Override
  public PrimeFieldElement multiply(final GenericFieldElement a, final BigInteger scalar) {
    // The scalar is reduced modulo p first, so negative or large scalars work too.
    return multiply(a, newElement(scalar));
  }

  @Override
  public PrimeFieldElement multiplyOutOfPlace(final GenericFieldElement a,
      final BigInteger scalar) {
    return multiply(a.clone(), newElement(scalar));
  }

  @Override
  public PrimeFieldElement multiplyBy2(final PrimeCharacteristicFieldElement a) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    e.getValue().doubleInPlace();
    return reduceOnce(e);
  }

  @Override
  public PrimeFieldElement multiplyBy2OutOfPlace(final PrimeCharacteristicFieldElement a) {
    return multiplyBy2(a.clone());
  }

  @Override
  public PrimeFieldElement multiplyBy3(final PrimeCharacteristicFieldElement a) {
    // 2a is computed on a copy before anything is added to a, so a still holds its value. a then
    // becomes a + 2a.
    return add(a, multiplyBy2OutOfPlace(a));
  }

  @Override
  public PrimeFieldElement multiplyBy3OutOfPlace(final PrimeCharacteristicFieldElement a) {
    return multiplyBy3(a.clone());
  }

  /** Doubles n times, since the NIST reductions take at most twice the words of p. */
  @Override
  public PrimeFieldElement multiplyByPowerOf2(final PrimeCharacteristicFieldElement a,
      final int n) {
    // Each doubling is reduced at once, so the value stays below p between steps. For n of zero or
    // less, a is returned unchanged.
    PrimeFieldElement e = (PrimeFieldElement) a;
    for (int i = 0; i < n; i++) {
      e = multiplyBy2(e);
    }
    return e;
  }

  @Override
  public PrimeFieldElement multiplyByPowerOf2OutOfPlace(final PrimeCharacteristicFieldElement a,
      final int n) {
    return multiplyByPowerOf2(a.clone(), n);
  }

  @Override
  public PrimeFieldElement divide(final GenericFieldElement a, final GenericFieldElement b) {
    // the divisor is inverted in place, so a copy is passed
    return this.inverter.divide((PrimeFieldElement) a, (PrimeFieldElement) b.clone());
  }

  @Override
  public PrimeFieldElement divideBy2(final PrimeCharacteristicFieldElement a) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    // p is odd, so an odd value plus p is even and the halving is exact. Example p = 7, a = 3: (3
    // + 7) / 2 = 5, and 2 * 5 = 10 = 3 mod 7.
    if (!e.getValue().isEven()) {
      e.getValue().add(this.primeWords);
    }
    e.getValue().halveInPlace();
    return e;
  }

  @Override
  public PrimeFieldElement invert(final GenericFieldElement a) {
    return this.inverter.invert((PrimeFieldElement) a);
  }

  @Override
  public GenericFieldElement[] invertElements(final GenericFieldElement[] elements) {
    // All elements must be non-zero; new elements are returned and the inputs are left unchanged.
    return BatchInverter.getInstance().invertAll(elements);
  }

  @Override
  public PrimeFieldElement square(final GenericFieldElement a) {
    final PrimeFieldElement e = (PrimeFieldElement) a;
    return e.setValue(reduce(e.getValue().square()));
  }

  @Override
  public PrimeFieldElement squareOutOfPlace(final GenericFieldElement a) {
    return square(a.clone());
  }

  /**
   * Computes a<sup>b</sup>, also for negative b. Unlike the other operations this returns a new
   * element and leaves <code>a</code> unchanged.
   */
  @Override
  public PrimeFieldElement exponentiate(final GenericFieldElement a, final BigInteger b) {
    // For negative b, modPow uses the inverse, so a zero base makes BigInteger throw
    // ArithmeticException.
    return new PrimeFieldElement(this,
        ((PrimeFieldElement) a).toBigInteger().modPow(b, getP()), false);
  }

  @Override
  public PrimeFieldElement exponentiate(final GenericFieldElement a, final int b) {
    return exponentiate(a, BigInteger.valueOf(b));
  }

  @Override
  public PrimeFieldElement exponentiateByPowerOf2(final GenericFieldElement a, final int b) {
    // Squaring b times gives a^(2^b), e.g. a^8 for b = 3. This works in place on a.
    PrimeFieldElement e = (PrimeFieldElement) a;
    for (int i = 0; i < b; i++) {
      e = square(e);
    }
    return e;
  }

  /**
   * Computes a square root of the given element.
   *
   * @return a new element holding a square root, or <code>null</code> if there is none
   */
  @Override
  public PrimeFieldElement squareRoot(final FieldElement a) {
    return squareRoot((PrimeFieldElement) a, true);
  }

  /**
   * Computes a square root of the given element.
   *
   * @param check whether to test that <code>a</code> is a square; if <code>false</code>, it must
   *          be one
   * @return a new element holding a square root, or <code>null</code> if there is none
   */
  public PrimeFieldElement squareRoot(final PrimeFieldElement a, final boolean check) {
    return computeSquareRoot(a, check);
  }

  PrimeFieldElement computeSquareRoot(final PrimeFieldElement a, final boolean check) {
    // Zero is its own square root. A copy is returned so that it matches the other cases, which
    // hand back a new element.
    if (a.isZero()) {
      return a.clone();
    }
    // A character of -1 means there is no root. Skipping the check is only correct for known
    // squares.
    if (check && getQuadraticCharacter(a) == -1) {
      return null;
    }
    return this.squareRootAlgorithm.sqrt(a);
  }

  @Override
  public BigInteger getCardinality() {
    // A prime field has exactly p elements.
    return getP();
  }

  @Override
  public PrimeField getBaseField() {
    // A prime field is its own base field.
    return this;
  }

  @Override
  public FieldTypes getFieldType() {
    return FieldTypes.PRIME_FIELD;
  }

  /** Encodes the element big-endian in the byte length of p. */
  @Override
  public byte[] toByteArray(final FieldElement element) {
    return ((PrimeFieldElement) element).getValue().toBytes(this.byteLength);
  }

  /** Returns the X9.62 <code>FieldID</code>: the prime field OID and p. */
  @Override
  public SEQUENCE toASN1Object() {
    // X9.62 FieldID order: the field type OID first, then the prime as parameter.
    final SEQUENCE fieldId = new SEQUENCE();
    fieldId.addComponent(new ObjectID(PRIME_FIELD_OID));
    fieldId.addComponent(new INTEGER(getP()));
    return fieldId;
  }
}
