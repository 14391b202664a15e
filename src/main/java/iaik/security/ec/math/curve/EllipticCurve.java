package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.AddonNotAvailableException;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldTypes;
import iaik.security.ec.math.field.GenericField;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.provider.ECCelerate;
import iaik.utils.Util;

import java.math.BigInteger;

/**
 * An abstract class for an elliptic curve. This class defines the properties of a curve and
 * implements the arithmetic on its points.
 * <p>
 * This includes the group arithmetic on the curve, point multiplication and encoding &amp;
 * decoding operations.
 */
public abstract class EllipticCurve {

  /**
   * The field over which this curve is defined.
   */
  private final GenericField field;

  /**
   * The order of the curve's generator.
   */
  private final BigInteger order;

  /**
   * The curve's publicly defined generator.
   */
  private final ECPoint generator;

  /**
   * A map-to-curve function to use with this curve.
   */
  private HashToPointMapper hashToPointMapper;

  /**
   * Method for point multiplication.
   */
  private PointMultiplier pointMultiplier;

  /**
   * Method for point multiplication with precomputation.
   */
  private PrecomputedMultiplier scalarMultiplier;

  /**
   * Method for simultaneous point multiplication.
   */
  private SimultaneousAdder simultaneousMultiplier;

  /**
   * Whether a point has been set to be precomputed for this curve.
   */
  private boolean precomputed;

  /**
   * Default method of recoding scalars.
   */
  private RecodingType recoding;

  /**
   * Default type of point multiplier.
   */
  private MultiplierType multiplierType;

  /**
   * Creates a new curve which uses the given domain parameters.
   *
   * @param field     The field over which the curve is defined.
   * @param order     The order of the curve's publicly defined generator.
   * @param generator The coordinate of the curve's publicly defined generator, or null.
   */
  EllipticCurve(final GenericField field, final BigInteger order, final Coordinate generator) {

    this.field = field;
    this.order = order;
    // Multiplier defaults are chosen before the generator is built, since the ECPoint constructor
    // receives this partly built curve and may use it.
    this.selectMethods();

    if (generator != null) {
      // The generator coordinate is cloned so later changes to the caller's coordinate cannot
      // alter this curve's generator.
      this.generator = new ECPoint(this, generator.clone(), false);
    } else {
      this.generator = null;
    }

    this.hashToPointMapper = null;
  }

  /**
   * Selects the default types for all internal subroutines according to the optimization level.
   */
  private void selectMethods() {

    // Every optimization level other than the two memory modes falls to the default branch, which
    // prefers WNAF recoding and the second comb variant.
    switch (ECCelerate.getOptimizationLevel()) {
      case LIMITED_MEMORY:
        this.recoding = RecodingType.NAF;
        this.multiplierType = MultiplierType.WNAF;
        break;
      case MEMORY:
        this.recoding = RecodingType.NAF;
        // The comb multipliers come from the addon, so without it the memory mode falls back to
        // the windowed NAF multiplier.
        if (ECCelerate.isAddonAvailable()) {
          this.multiplierType = MultiplierType.COMB;
          break;
        } else {
          this.multiplierType = MultiplierType.WNAF;
          break;
        }
      default:
        this.recoding = RecodingType.WNAF;
        // Without the addon the default branch also falls back to WNAF, while recoding stays WNAF.
        if (ECCelerate.isAddonAvailable()) {
          this.multiplierType = MultiplierType.COMB2;
          break;
        } else {
          this.multiplierType = MultiplierType.WNAF;
        }
    }
  }

  /**
   * Sets the method for recoding scalars. A changed method discards the current point multiplier.
   *
   * @param recoding The method for recoding the scalars.
   */
  void setRecoding(final RecodingType recoding) {

    // Only a real change discards the cached multiplier; passing null still clears the recoding,
    // and getPointMultiplier then builds a WNAF multiplier.
    if (recoding != null && this.recoding != recoding) {
      this.pointMultiplier = null;
    }

    this.recoding = recoding;
  }

  /**
   * Sets the method for point multiplication with precomputation.
   *
   * @param multiplierType The type of multiplier to be used.
   */
  void setMultiplierType(final MultiplierType multiplierType) {

    // The addon check runs before any state changes, so a rejected comb type leaves the current
    // multiplier and precomputation intact.
    if ((multiplierType == MultiplierType.COMB || multiplierType == MultiplierType.COMB2)
        && !ECCelerate.isAddonAvailable()) {
      throw new AddonNotAvailableException("The Comb methods are not available!");
    }

    // Changing the type drops both the multiplier and the precomputed flag, because a
    // precomputation made for one multiplier type cannot serve another.
    if (multiplierType != null && this.multiplierType != multiplierType) {
      this.scalarMultiplier = null;
      this.precomputed = false;
    }
    this.multiplierType = multiplierType;
  }

  /**
   * Returns the method for point multiplication with precomputation.
   *
   * @return The type of multiplier used by this curve.
   */
  MultiplierType getMultiplierType() {

    return this.multiplierType;
  }

  /**
   * Returns the point multiplier, creating it if necessary.
   *
   * @return The point multiplier used by this curve.
   */
  PointMultiplier getPointMultiplier() {

    if (this.pointMultiplier == null) {
      this.pointMultiplier = this.createPointMultiplier(this.recoding);
    }
    return this.pointMultiplier;
  }

  /**
   * Returns the scalar multiplier, creating it if necessary.
   *
   * @return The {@link PrecomputedMultiplier scalar multiplier} used by this curve.
   */
  PrecomputedMultiplier getScalarMultiplier() {

    if (this.scalarMultiplier == null) {
      this.scalarMultiplier = this.createScalarMultiplier(this.multiplierType);
    }
    return this.scalarMultiplier;
  }

  /**
   * Creates a {@link PointMultiplier point multiplier} for the given recoding method.
   *
   * @param recodingType The type of recoding used by the multiplier; WNAF if null.
   * @return The point multiplier.
   */
  PointMultiplier createPointMultiplier(final RecodingType recodingType) {

    // Stays null for a recoding type without a branch here.
    PointMultiplier multiplier = null;

    RecodingType type = recodingType;
    if (type == null) {
      type = RecodingType.WNAF;
    }

    switch (type) {
      case NAF:
        multiplier = NafPointMultiplier.getInstance();
        break;

      case WNAF:
        multiplier = new WindowNafMultiplier(this, false);
        break;

      default:
        break;
    }

    return multiplier;
  }

  /**
   * Creates a {@link PrecomputedMultiplier scalar multiplier} of the given type.
   *
   * @param type The type of multiplier to be used.
   * @return The scalar multiplier.
   */
  PrecomputedMultiplier createScalarMultiplier(final MultiplierType type) {

    // Null is treated like WNAF and yields the software windowed NAF multiplier.
    if (type != MultiplierType.WNAF && type != null) {

      if (!ECCelerate.isAddonAvailable()) {
        throw new AddonNotAvailableException("Cannot find the requested multiplier;"
            + " use WNAF instead!");
      }

      // Any exception from the factory is swallowed and reported below as an addon loading
      // failure.
      try {

        return CurveFactory.createPrecomputation(type, this);

      } catch (final Exception ex) {
        // The addon could not be loaded.
      }

      throw new AddonNotAvailableException("Unable to load the addon; use WNAF instead!");
    }

    return new WindowNafMultiplier(this, true);
  }

  /**
   * Returns the field of this curve.
   *
   * @return The field over which this curve is defined.
   */
  public GenericField getField() {

    return this.field;
  }

  /**
   * Returns whether the given curve is regular, i.e. whether its discriminant is nonzero.
   *
   * @param field The field over which the curve is considered.
   * @param a     The a-coefficient of the curve.
   * @param b     The b-coefficient of the curve.
   * @return True, if the discriminant is nonzero.
   */
  public static boolean isRegular(final Field field,
                                  final BigInteger a, final BigInteger b) {

    final FieldTypes fieldType = field.getFieldType();
    switch (fieldType) {
      case BINARY_FIELD:
        // The discriminant formula differs by field characteristic, so each field type has its own
        // checker.
        return !BinaryCurve.computeDiscriminant((BinaryField) field, a, b).isZero();

      case PRIME_FIELD:
        return !AbstractWeierstrassCurve2.computeDiscriminant((PrimeField) field, a, b).isZero();

      case EXTENSION_FIELD:
        final ExtensionField extensionField = (ExtensionField) field;
        // For an extension field the discriminant is computed over the base field, with the
        // prime-field formula.
        return !AbstractWeierstrassCurve2.computeDiscriminant(extensionField.getBaseField(), a, b).isZero();

      default:
        throw new UnsupportedOperationException();
    }
  }

  /**
   * Returns the order of the curve's generator.
   *
   * @return The order of the publicly defined generator point.
   */
  public BigInteger getOrder() {

    return this.order;
  }

  /**
   * Returns a copy of the curve's publicly defined generator.
   *
   * @return The generator of this curve, or null if there is none.
   */
  public ECPoint getGenerator() {

    // A clone is returned so callers that modify the point cannot change the stored generator.
    return this.generator == null ? null : this.generator.clone();
  }

  /**
   * Computes the sum of the two points given.
   *
   * @param p The first point on the curve used in the addition.
   * @param q The second point on the curve used in the addition.
   * @return The sum of the points p and q.
   */
  public abstract ECPoint addPoint(final ECPoint p, final ECPoint q);

  /**
   * Computes the sum of the two points given whereby the second point is assumed to be affine.
   *
   * @param p The first point on the curve used in the addition.
   * @param q The second point on the curve used in the addition.
   * @return The sum of the points p and q.
   */
  public abstract ECPoint mixedAddPoint(final ECPoint p, final ECPoint q);

  /**
   * Computes the sum of the two points given whereby the second point is assumed to be scaled.
   *
   * @param p The first point on the curve used in the addition.
   * @param q The second point on the curve used in the addition.
   * @return The sum of the points p and q.
   */
  public abstract ECPoint scaledAddPoint(final ECPoint p, final ECPoint q);

  /**
   * Computes the difference of the two points given, i.e. the addition of p and the negative of q.
   *
   * @param p The point representing the minuend.
   * @param q The point representing the subtrahend.
   * @return The difference p - q.
   */
  public ECPoint subtractPoint(final ECPoint p, final ECPoint q) {

    // q is cloned before negation, so the subtrahend the caller passed in keeps its value.
    return this.addPoint(p, this.negatePoint(q.clone()));
  }

  /**
   * Computes the difference of the two points given, where the subtrahend is assumed to be
   * affine.
   *
   * @param p The point representing the minuend.
   * @param q The point representing the subtrahend.
   * @return The difference p - q.
   */
  public ECPoint mixedSubtractPoint(final ECPoint p, final ECPoint q) {

    return this.mixedAddPoint(p, this.negatePoint(q.clone()));
  }

  /**
   * Computes the difference of the two points given, where the subtrahend is assumed to be scaled.
   *
   * @param p The point representing the minuend.
   * @param q The point representing the subtrahend.
   * @return The difference p - q.
   */
  public ECPoint scaledSubtractPoint(final ECPoint p, final ECPoint q) {

    return this.scaledAddPoint(p, this.negatePoint(q.clone()));
  }

  /**
   * Computes the double of a point on this curve.
   *
   * @param p The point to be doubled.
   * @return The double of the point p.
   */
  public abstract ECPoint doublePoint(final ECPoint p);

  /**
   * Computes the double of a point on this curve, whereby the point is assumed to be scaled.
   *
   * @param p The scaled point to be doubled.
   * @return The doubled point p.
   */
  public abstract ECPoint scaledDoublePoint(final ECPoint p);

  /**
   * Computes the negative of a point on this curve.
   *
   * @param p The point to be negated.
   * @return The negative of the point p.
   */
  public abstract ECPoint negatePoint(final ECPoint p);

  /**
   * Computes an equivalent affine representation of the given point.
   *
   * @param p The point to be scaled.
   * @return An affine point corresponding to the point p.
   */
  public abstract ECPoint scalePoint(final ECPoint p);

  /**
   * Scales the given point using the already inverted projective coordinate.
   *
   * @param p    The point to be scaled.
   * @param zInv The inverse of the projective coordinate of p.
   * @return An affine point equivalent to the given point p.
   */
  abstract ECPoint scalePoint2(final ECPoint p, final GenericFieldElement zInv);

  /**
   * Computes equivalent affine representations of the given points, using a single batch
   * inversion. Neutral points are left unchanged.
   *
   * @param points An array of points to be scaled.
   * @return An array of affine points corresponding to the input array.
   */
  public ECPoint[] scalePoints(final ECPoint[] points) {

    if (points == null || points.length == 0) {
      return points;
    }

    // If the points are affine, return them as-is.
    final int n = points.length;
    // Only the first point is inspected; all points must share its coordinate type, or the
    // projective cast below fails.
    final Coordinate coord = points[0].coordinate;
    if (coord == null || coord.getClass() == AffineCoordinate.class) {
      // all points are expected to be of the same format.
      return points;
    }

    final GenericFieldElement[] zValues = new GenericFieldElement[n];

    // Collect the elements to be inverted; neutral points contribute one.
    for (int i = 0; i < n; ++i) {

      // Neutral points contribute one so the batch inversion never has to invert a zero
      // z-coordinate.
      zValues[i] = (this.isNeutralPoint(points[i])) ? this.field.getOne() :
          ((ProjectiveCoordinate) points[i].coordinate).zCoord;
    }

    // Invert all of them at once.
    final GenericFieldElement[] inv = this.field.invertElements(zValues);

    // Compute the scaled point for each of the points, but ignore the neutral elements.
    for (int i = 0; i < n; ++i) {
      // The array is changed in place; the returned array is the same one passed in.
      points[i] = (this.isNeutralPoint(points[i])) ? points[i] : this.scalePoint2(points[i], inv[i]);
    }

    return points;
  }

  /**
   * Performs multiplication of a point by a scalar, using the curve's point multiplier.
   *
   * @param p The point P representing the multiplicand.
   * @param k The scalar k representing the multiplier.
   * @return The product k * P.
   * @throws IllegalArgumentException In case k is negative.
   */
  public ECPoint multiplyPoint(final ECPoint p, final BigInteger k) {

    // Created lazily because setRecoding may have discarded the previous multiplier.
    if (pointMultiplier == null) {
      this.pointMultiplier = this.createPointMultiplier(this.recoding);
    }

    switch (k.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        // A zero scalar returns a fresh neutral point without reaching the multiplier.
        return this.getNeutralPoint();
      default:
        return pointMultiplier.multiply(p, k);
    }
  }

  /**
   * Prepares the scalar multiplier and the simultaneous multiplier for fast multiplication of
   * the given point.
   *
   * @param p The point to be precomputed.
   */
  public void precompute(final ECPoint p) {

    // Both multipliers are prepared before the flag is set, so a failure in either leaves the
    // curve marked as not precomputed.
    this.getScalarMultiplier().precompute(p);
    this.getSimultaneousMultiplier().precompute(p);
    this.precomputed = true;
  }

  /**
   * Multiplies the {@link #precompute(ECPoint) precomputed} point by a scalar.
   *
   * @param k The scalar k representing the multiplier.
   * @return The product k * P.
   * @throws IllegalStateException    In case no point has been set for precomputation.
   * @throws IllegalArgumentException In case k is negative.
   * @see #precompute(ECPoint)
   */
  public ECPoint multiplyPrecomputedPoint(final BigInteger k) {

    // The flag is cleared by setMultiplierType, so precompute must run again after the type
    // changes.
    if (!this.precomputed) {
      throw new IllegalStateException("No point has been set for precomputation!");
    }

    switch (k.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        return this.getNeutralPoint();
      default:
        return this.getScalarMultiplier().multiplyFixed(k);
    }
  }

  /**
   * Returns the {@linkplain SimultaneousAdder multiplier} used for simultaneous
   * multiplications on this curve, creating it if necessary.
   *
   * @return The multiplier to be used for simultaneous multiplications.
   */
  SimultaneousAdder getSimultaneousMultiplier() {

    if (this.simultaneousMultiplier == null) {
      // Without the addon a software WNAF adder is used; with the addon, a loading failure is
      // reported instead of falling back.
      if (!ECCelerate.isAddonAvailable()) {
        this.simultaneousMultiplier = new CombinedMultiplier(this);
      } else {
        try {
          this.simultaneousMultiplier = CurveFactory.createSimultaneousAdder(this);
        } catch (final Exception ex) {
          throw new AddonNotAvailableException("Unable to load the addon!");
        }
      }
    }

    return this.simultaneousMultiplier;
  }

  /**
   * Computes k * P + l * Q, where P is the {@link #precompute(ECPoint) precomputed} point.
   *
   * @param k The scalar for the precomputed point.
   * @param p The point Q.
   * @param l The scalar for Q.
   * @return The sum k * P + l * Q.
   * @throws IllegalStateException    In case no point is precomputed yet.
   * @throws IllegalArgumentException In case a negative value has been specified.
   * @see #precompute(ECPoint)
   */
  public ECPoint multiplySimultaneouslyWithPrecomputedPoint(
      final BigInteger k, final ECPoint p, final BigInteger l) {

    if (!precomputed) {
      throw new IllegalStateException("No point has been set for precomputation!");
    }

    // A zero k reduces the result to l * Q; l is then passed on without a sign check.
    switch (k.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        return this.getPointMultiplier().multiply(p, l);
    }
    switch (l.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: l < 0!");
      case 0:
        // A zero l reduces the result to k * P from the precomputed tables.
        return this.getScalarMultiplier().multiplyFixed(k);
      default:
        return this.getSimultaneousMultiplier().multiplyAndAdd(k, p, l);
    }
  }

  /**
   * Computes k * P + l * Q.
   *
   * @param p A curve point.
   * @param k The scalar for p.
   * @param q Another curve point.
   * @param l The scalar for q.
   * @return The sum k * P + l * Q.
   * @throws IllegalArgumentException In case a negative value has been specified.
   */
  public ECPoint multiplySimultaneously(final ECPoint p, final BigInteger k,
                                        final ECPoint q, final BigInteger l) {

    switch (k.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        // A zero k reduces the result to l * Q; l is then passed on without a sign check.
        return this.getPointMultiplier().multiply(q, l);
    }
    switch (l.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: l < 0!");
      case 0:
        return this.getPointMultiplier().multiply(p, k);
      default:
        return this.getSimultaneousMultiplier().simultaneousMultiply(p, k, q, l);
    }
  }

  /**
   * Computes the sum k_1 * P_1 + ... + k_n * P_n.
   *
   * @param scalars An array of scalars.
   * @param points  An array of points.
   * @return The sum of the products k_i * P_i.
   */
  public ECPoint multiplySimultaneously(final BigInteger[] scalars, final ECPoint[] points) {

    // Each scalar pairs with the point at the same index, so both arrays must be equally long and
    // non-empty.
    if (scalars.length != points.length) {
      throw new IllegalArgumentException("Different size of parameter arrays!");
    }
    if (scalars.length == 0) {
      throw new IllegalArgumentException("Invalid size of parameter arrays!");
    }
    for (int i = 0; i < scalars.length; i++) {
      // Only negative scalars are rejected; zero scalars are passed on to the multiplier.
      if (scalars[i].signum() < 0) {
        throw new IllegalArgumentException("Invalid value: scalars[" + i + "] < 0!");
      }
    }

    return this.getSimultaneousMultiplier().multiplySum(scalars, points);
  }

  /**
   * Returns the point at infinity for this curve.
   *
   * @return The neutral point corresponding to this curve.
   */
  public ECPoint getNeutralPoint() {

    // A new point is built on every call, so callers may modify the result freely.
    return new ECPoint(this, this.createNeutralCoordinate(), false);
  }

  /**
   * Checks whether the given point is the point at infinity for this curve.
   *
   * @param p The point to test.
   * @return True, if the point p is the neutral element of this curve.
   */
  public abstract boolean isNeutralPoint(final ECPoint p);

  /**
   * Checks whether the given coordinate lies on this curve.
   *
   * @param coord The coordinate of a point to be checked.
   * @return True, if the coordinate represents a point belonging to this curve.
   */
  abstract boolean isOnCurve(final Coordinate coord);

  /**
   * Checks whether the given point lies on this curve.
   *
   * @param p The point to be checked.
   * @return True, if the point p belongs to the curve.
   */
  public boolean containsPoint(final java.security.spec.ECPoint p) {

    return this.isOnCurve(this.toCoordinate(p));
  }

  /**
   * Returns the coordinate of the neutral element of this curve.
   *
   * @return The coordinate representing the neutral element of this curve.
   */
  abstract Coordinate createNeutralCoordinate();

  /**
   * Returns the coordinate of the given point for this curve.
   *
   * @param point The point whose coordinate representation is required.
   * @return The coordinate representing the point.
   */
  abstract Coordinate toCoordinate(final java.security.spec.ECPoint point);

  /**
   * Creates a new point from a JCA EC point.
   *
   * @param p The JCA point to be converted.
   * @return The point created.
   */
  public ECPoint newPoint(final java.security.spec.ECPoint p) {

    return new ECPoint(this, this.toCoordinate(p));
  }

  /**
   * Creates a new point on this curve with given coordinates.
   *
   * @param xCoord The coordinate for the point's X-value.
   * @param yCoord The coordinate for the point's Y-value.
   * @return The point created.
   */
  public abstract ECPoint newPoint(final GenericFieldElement xCoord,
                                   final GenericFieldElement yCoord);

  /**
   * Encodes the given point according to the encoding specified.
   *
   * @param p        The point to be encoded.
   * @param encoding The encoding format to be used.
   * @return A byte string representing the point p.
   */
  public abstract byte[] encodePoint(final ECPoint p, PointEncoders encoding);

  /**
   * Encodes the given point according to the default encoding.
   *
   * @param p The point to be encoded.
   * @return A byte string representing the point p.
   */
  public byte[] encodePoint(final ECPoint p) {

    return this.encodePoint(p, PointEncoders.getDefaultPointEncoder());
  }

  /**
   * Decodes a byte string into the corresponding point on this curve.
   *
   * @param p The encoded representation of a point.
   * @return The decoded point represented by p.
   * @throws DecodingException in case of invalid input p.
   */
  public abstract ECPoint decodePoint(final byte[] p) throws DecodingException;

  /**
   * Creates a new point on this curve for the given coordinate value.
   *
   * @param x The value specifying the point's coordinate.
   * @return The new point.
   */
  public abstract ECPoint getPoint(final GenericFieldElement x);

  /**
   * Creates a new point on this curve for the given coordinate value, choosing the solution
   * selected by k.
   *
   * @param x The value specifying the point's coordinate.
   * @param k Selects which of the possible points is returned.
   * @return The new point.
   */
  public abstract ECPoint getPoint(final GenericFieldElement x, final int k);

  /**
   * Sets the {@link HashToPointMapper} that is used to map bit strings to points on the curve.
   *
   * @param htpm The map to be used.
   */
  void setHashToPointMapper(final HashToPointMapper htpm) {

    this.hashToPointMapper = htpm;
  }

  /**
   * Maps the given string to an elliptic curve point.
   *
   * @param s The string providing the input.
   * @return The point corresponding to the input string.
   * @throws UnsupportedOperationException if this curve does not support mapping to points.
   */
  public ECPoint hashToPoint(final String s) throws UnsupportedOperationException {

    // The string is converted to bytes first, so both overloads reach the same mapper.
    return this.hashToPoint(Util.toByteArray(s));
  }

  /**
   * Maps the given bytes to an elliptic curve point.
   *
   * @param s The bytes providing the input.
   * @return The point corresponding to the input.
   * @throws UnsupportedOperationException if this curve does not support mapping to points.
   */
  public ECPoint hashToPoint(final byte[] s) throws UnsupportedOperationException {

    // Only curves that were given a mapper support this operation.
    if (null == this.hashToPointMapper) {
      throw new UnsupportedOperationException("Operation not supported on this elliptic curve!");
    }

    return this.hashToPointMapper.decode(s);
  }

  /**
   * Checks whether this curve is equal to the given object.
   *
   * @param obj The object to be compared with this curve.
   * @return True, if both represent the same elliptic curve.
   */
  @Override
  public abstract boolean equals(final Object obj);

  @Override
  public abstract int hashCode();

  /**
   * The methods of point multiplication with precomputation.
   */
  enum MultiplierType {
    /**
     * Multiplication using the windowed NAF.
     */
    WNAF,
    /**
     * Multiplication using the comb method.
     */
    COMB,
    /**
     * Multiplication using the second comb variant.
     */
    COMB2
  }

  /**
   * The type of recoding the scalars.
   */
  enum RecodingType {
    /**
     * Performs recoding in terms of NAF.
     */
    NAF,
    /**
     * Performs recoding in terms of WNAF.
     */
    WNAF,
  }
}
