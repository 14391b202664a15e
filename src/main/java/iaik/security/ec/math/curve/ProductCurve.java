package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.common.Pair;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;

import java.math.BigInteger;

/**
 * An implementation of the product of two elliptic curves.
 *
 * @param <Curve1> A subclass of {@linkplain EllipticCurve}, parameterizing the first curve in the product.
 * @param <Curve2> A subclass of {@linkplain EllipticCurve}, parameterizing the second curve in the product.
 */
final class ProductCurve<Curve1 extends EllipticCurve, Curve2 extends EllipticCurve> extends EllipticCurve {

  /**
   * The curves involved in the product.
   */
  private final Pair<Curve1, Curve2> curves;

  /**
   * Creates a product of the two curves given.
   *
   * @param e1 The first curve to be multiplied.
   * @param e2 The second curve to be multiplied.
   */
  ProductCurve(final Curve1 e1, final Curve2 e2) {

    // The field is null because the two components may be over different fields; callers must not
    // expect getField() to return a value.
    super(null, orderOfProduct(e1, e2), generatorOfProduct(e1, e2));
    this.curves = Pair.newInstance(e1, e2);
  }

  /**
   * The order of the product curve is the least common multiple of the two orders.
   *
   * @param e1 The first elliptic curve.
   * @param e2 The second elliptic curve.
   * @return The order of the product curve whenever the orders of the two given curves are non-null.
   */
  private static BigInteger orderOfProduct(final EllipticCurve e1, final EllipticCurve e2) {

    final BigInteger order1 = e1.getOrder();
    final BigInteger order2 = e2.getOrder();

    if (order1 == null || order2 == null) {
      return null;
    }

    // lcm(a, b) = a * b / gcd(a, b); for orders 6 and 4 this gives 24 / 2 = 12.
    return order1.multiply(order2).divide(order1.gcd(order2));
  }

  /**
   * Returns the generator of a product curve, i.e. the pair of the generators of the two
   * curves in it.
   *
   * @param e1 The first elliptic curve.
   * @param e2 The second elliptic curve.
   * @return The generator of the product curve, or null if either curve has none.
   */
  private static Coordinate generatorOfProduct(final EllipticCurve e1, final EllipticCurve e2) {

    final ECPoint p1 = e1.getGenerator();
    final ECPoint p2 = e2.getGenerator();

    if (p1 == null || p2 == null) {
      return null;
    }

    // Both generators are already clones from getGenerator, and the superclass clones the pair
    // again.
    return new PairCoordinate(p1, p2);
  }

  /**
   * Creates a product of the two curves given.
   *
   * @param e1 The first curve.
   * @param e2 The second curve.
   * @param <Curve1> A subclass of {@linkplain EllipticCurve}, parameterizing the first curve in the product.
   * @param <Curve2> A subclass of {@linkplain EllipticCurve}, parameterizing the second curve in the product.
   * @return The product of the two curves given.
   */
  public static <Curve1 extends EllipticCurve, Curve2 extends EllipticCurve>
  ProductCurve<Curve1, Curve2> of(final Curve1 e1, final Curve2 e2) {

    return new ProductCurve<>(e1, e2);
  }

  /**
   * Adds the given points component-wise.
   *
   * @param p The first point on the curve used in the addition.
   * @param q The second point on the curve used in the addition.
   * @return The sum of the points p and q.
   */
  @Override
  public ECPoint addPoint(final ECPoint p, final ECPoint q) {

    // Both arguments must carry PairCoordinate values, or the casts fail.
    final PairCoordinate coord1 = (PairCoordinate) p.coordinate;
    final PairCoordinate coord2 = (PairCoordinate) q.coordinate;

    final ECPoint sum1 = this.curves.getFirst().addPoint(coord1.points.getFirst(), coord2.points.getFirst());
    final ECPoint sum2 = this.curves.getSecond().addPoint(coord1.points.getSecond(), coord2.points.getSecond());
    // The sum replaces p's coordinate, so p is changed in place and returned, as in the component
    // curves.
    p.coordinate = new PairCoordinate(sum1, sum2);

    return p;
  }

  /**
   * Computes the sum of the given two points - whereby the second point is assumed to be affine -
   * component-wise.
   *
   * @param p The first point on the curve used in the addition.
   * @param q The second point on the curve used in the addition.
   * @return The sum of p and q.
   */
  @Override
  public ECPoint mixedAddPoint(final ECPoint p, final ECPoint q) {

    final PairCoordinate coord1 = (PairCoordinate) p.coordinate;
    final PairCoordinate coord2 = (PairCoordinate) q.coordinate;

    final ECPoint sum1 = this.curves.getFirst().mixedAddPoint(coord1.points.getFirst(), coord2.points.getFirst());
    final ECPoint sum2 = this.curves.getSecond().mixedAddPoint(coord1.points.getSecond(), coord2.points.getSecond());
    p.coordinate = new PairCoordinate(sum1, sum2);

    return p;
  }

  /**
   * Computes the sum of the given two points - whereby the second point is assumed to be scaled -
   * component-wise.
   *
   * @param p The first point on the curve used in the addition.
   * @param q The second point on the curve used in the addition.
   * @return The sum of p and q.
   */
  @Override
  public ECPoint scaledAddPoint(final ECPoint p, final ECPoint q) {

    final PairCoordinate coord1 = (PairCoordinate) p.coordinate;
    final PairCoordinate coord2 = (PairCoordinate) q.coordinate;

    final ECPoint sum1 = this.curves.getFirst().scaledAddPoint(coord1.points.getFirst(), coord2.points.getFirst());
    final ECPoint sum2 = this.curves.getSecond().scaledAddPoint(coord1.points.getSecond(), coord2.points.getSecond());
    p.coordinate = new PairCoordinate(sum1, sum2);

    return p;
  }

  /**
   * Computes the double of the given point component-wise.
   *
   * @param p The point to be doubled.
   * @return The double of the point p.
   */
  @Override
  public ECPoint doublePoint(final ECPoint p) {

    final PairCoordinate coord = (PairCoordinate) p.coordinate;

    final ECPoint doubled1 = this.curves.getFirst().doublePoint(coord.points.getFirst());
    final ECPoint doubled2 = this.curves.getSecond().doublePoint(coord.points.getSecond());
    p.coordinate = new PairCoordinate(doubled1, doubled2);

    return p;
  }

  /**
   * Computes the double of the given scaled point component-wise.
   *
   * @param p The scaled point to be doubled.
   * @return The doubled point p.
   */
  @Override
  public ECPoint scaledDoublePoint(final ECPoint p) {

    final PairCoordinate coord = (PairCoordinate) p.coordinate;

    final ECPoint doubled1 = this.curves.getFirst().scaledDoublePoint(coord.points.getFirst());
    final ECPoint doubled2 = this.curves.getSecond().scaledDoublePoint(coord.points.getSecond());
    p.coordinate = new PairCoordinate(doubled1, doubled2);

    return p;
  }

  /**
   * Computes the negative of the given point component-wise.
   *
   * @param p The point to be negated.
   * @return The negative of the point p.
   */
  @Override
  public ECPoint negatePoint(final ECPoint p) {

    // negatePoint changes p in place, which is why subtractPoint clones its subtrahend first.
    final PairCoordinate coord = (PairCoordinate) p.coordinate;

    final ECPoint neg1 = this.curves.getFirst().negatePoint(coord.points.getFirst());
    final ECPoint neg2 = this.curves.getSecond().negatePoint(coord.points.getSecond());
    p.coordinate = new PairCoordinate(neg1, neg2);

    return p;
  }

  /**
   * Scales the given point component-wise.
   *
   * @param p The point to be scaled.
   * @return The scaled point.
   */
  @Override
  public ECPoint scalePoint(final ECPoint p) {

    final PairCoordinate coord = (PairCoordinate) p.coordinate;

    final ECPoint scaled1 = this.curves.getFirst().scalePoint(coord.points.getFirst());
    final ECPoint scaled2 = this.curves.getSecond().scalePoint(coord.points.getSecond());
    p.coordinate = new PairCoordinate(scaled1, scaled2);

    return p;
  }

  /**
   * Scales the given points component-wise, delegating each component array to its curve.
   *
   * @param p An array of points to be scaled.
   * @return An array of scaled points corresponding to the input array.
   */
  @Override
  public ECPoint[] scalePoints(final ECPoint[] p) {

    // Each component curve is scaled with its own batch inversion, because the two curves may use
    // different fields.
    final ECPoint[] p1 = new ECPoint[p.length];
    final ECPoint[] p2 = new ECPoint[p.length];

    // Extract the components of each point.
    for (int i = 0; i < p.length; i++) {
      final PairCoordinate coord = (PairCoordinate) p[i].coordinate;
      p1[i] = coord.points.getFirst();
      p2[i] = coord.points.getSecond();
    }

    // Component curves may return their input arrays changed in place; q1 and q2 are read only by
    // index.
    final ECPoint[] q1 = this.curves.getFirst().scalePoints(p1);
    final ECPoint[] q2 = this.curves.getSecond().scalePoints(p2);

    // Set the components of each point.
    for (int i = 0; i < p.length; i++) {
      // Each point's coordinate is replaced, so the caller's array is changed in place.
      p[i].coordinate = new PairCoordinate(q1[i], q2[i]);
    }

    return p;
  }

  /**
   * Not supported on a product curve.
   *
   * @param p    The point to be scaled.
   * @param zInv The value to be used to scale this point.
   * @return An exception is thrown.
   * @throws UnsupportedOperationException Every time.
   */
  @Override
  ECPoint scalePoint2(final ECPoint p, final GenericFieldElement zInv) {

    // Scaling needs a separate inverse for each component, so a single zInv cannot serve a pair.
    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Checks whether both components are neutral points of their curves.
   *
   * @param p The point to test.
   * @return True, if both components of p are neutral.
   */
  @Override
  public boolean isNeutralPoint(final ECPoint p) {

    final PairCoordinate compound = (PairCoordinate) p.coordinate;
    // The product point is neutral only when both components are neutral.
    return this.curves.getFirst().isNeutralPoint(compound.points.getFirst())
        && this.curves.getSecond().isNeutralPoint(compound.points.getSecond());
  }

  /**
   * Checks whether both components lie on their respective curves.
   *
   * @param coord The coordinate of a point to be checked.
   * @return True, if both components lie on their curves.
   */
  @Override
  boolean isOnCurve(final Coordinate coord) {

    final PairCoordinate coordinate = (PairCoordinate) coord;
    return this.curves.getFirst().isOnCurve(coordinate.points.getFirst().coordinate)
        && this.curves.getSecond().isOnCurve(coordinate.points.getSecond().coordinate);
  }

  /**
   * Returns the pair of the neutral points of both curves.
   *
   * @return The coordinate representing the neutral element of this curve.
   */
  @Override
  Coordinate createNeutralCoordinate() {

    final Coordinate coordinate1 = this.curves.getFirst().createNeutralCoordinate();
    final Coordinate coordinate2 = this.curves.getSecond().createNeutralCoordinate();
    // Each component point is tied to its own curve, not to the product curve.
    return new PairCoordinate(new ECPoint(this.curves.getFirst(), coordinate1),
        new ECPoint(this.curves.getSecond(), coordinate2));
  }

  /**
   * Not supported on a product curve.
   *
   * @param p The point whose coordinate representation is required.
   * @return An exception is thrown.
   */
  @Override
  Coordinate toCoordinate(final java.security.spec.ECPoint p) {

    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Not supported on a product curve.
   *
   * @param xCoord The coordinate for the point's X-value.
   * @param yCoord The coordinate for the point's Y-value.
   * @return An exception is thrown.
   */
  @Override
  public ECPoint newPoint(final GenericFieldElement xCoord, final GenericFieldElement yCoord) {

    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Creates a new point on the product curve using the component coordinates given.
   *
   * @param xCoord The X-values for the first and second curve.
   * @param yCoord The Y-values for the first and second curve.
   * @return A new point on this curve, or null if either component could not be created.
   */
  public ECPoint newPoint2(final PrimeCharacteristicFieldElement[] xCoord, final PrimeCharacteristicFieldElement[] yCoord) {

    final ECPoint p1 = this.curves.getFirst().newPoint(xCoord[0], yCoord[0]);
    final ECPoint p2 = this.curves.getSecond().newPoint(xCoord[1], yCoord[1]);

    // A null from either component curve makes the whole point null, so no half-built pair is
    // created.
    if (p1 == null || p2 == null) {
      return null;
    }

    return new ECPoint(this, new PairCoordinate(p1, p2));
  }

  /**
   * The codec used to encode and decode points of this curve, created on first use.
   */
  private PointEncoder encoder = null;

  /**
   * Encodes the given point after scaling it. Compressed encoding is not supported.
   *
   * @param p        The point to be encoded.
   * @param encoding The encoding format to be used.
   * @return A byte string encoding the point p, or null for compressed encoding.
   */
  @Override
  public byte[] encodePoint(final ECPoint p, final PointEncoders encoding) {

    // Scaling happens before the compressed check, and is done again inside the codec's encode.
    final ECPoint scaled = p.scalePoint();

    // Callers asking for compressed encoding get null, not an exception.
    if (encoding == PointEncoders.COMPRESSED) {
      // No compressed mode for this curve.
      return null;
    } else {

      // The codec is created once and cached; creation reads the field element lengths.
      PointEncoder enc = this.encoder;
      if (null == enc) {

        enc = ProductPointCodec.create(this);
        this.encoder = enc;
      }

      return enc.encode(scaled);
    }
  }

  /**
   * Decodes a byte string into the corresponding point on this curve.
   *
   * @param p The encoded representation of a point.
   * @return The decoded point represented by p.
   * @throws DecodingException in case of invalid input p
   */
  @Override
  public ECPoint decodePoint(final byte[] p) throws DecodingException {

    // Only the prefix bit is checked here; the codec validates the length and checks the bit
    // again.
    if ((p[0] & PointEncoder.uncompressedPrefix) != 0) {

      PointEncoder formatter = this.encoder;
      if (null == formatter) {

        formatter = ProductPointCodec.create(this);
        this.encoder = formatter;
      }

      return formatter.decode(p);

    } else {
      throw new DecodingException("Invalidly encoded EC point!");
    }
  }

  /**
   * Not supported on a product curve.
   *
   * @param xCoord The value specifying the point's coordinate.
   * @return An exception is thrown.
   */
  @Override
  public ECPoint getPoint(final GenericFieldElement xCoord) {

    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Creates a new point on the product curve from the given component values, selecting the
   * first solution on each curve.
   *
   * @param xCoord The x-values for the first and second curve.
   * @return The new point, or null if either component could not be created.
   */
  public ECPoint newPoint3(final PrimeCharacteristicFieldElement[] xCoord) {

    // Selector 0 is passed to each component curve, so each returns its first possible point.
    return this.getPoint2(xCoord, new int[]{0, 0});
  }

  /**
   * Not supported on a product curve.
   *
   * @param xCoord The value specifying the point's coordinate.
   * @param k      Selects which of the possible points is returned.
   * @return An exception is thrown.
   */
  @Override
  public ECPoint getPoint(final GenericFieldElement xCoord, final int k) {

    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Creates a new point on the product curve from the given component values.
   *
   * @param xCoord The values for the first and second curve.
   * @param k      The selectors passed to the first and second curve.
   * @return The new point, or null if either component could not be created.
   */
  public ECPoint getPoint2(final PrimeCharacteristicFieldElement[] xCoord, final int[] k) {

    // xCoord and k must each hold at least two entries, one per component curve.
    final ECPoint p1 = this.curves.getFirst().getPoint(xCoord[0], k[0]);
    final ECPoint p2 = this.curves.getSecond().getPoint(xCoord[1], k[1]);

    if (p1 == null || p2 == null) {
      return null;
    }

    return new ECPoint(this, new PairCoordinate(p1, p2));
  }

  /**
   * Returns the first curve in the product of two curves.
   *
   * @return The first curve.
   */
  public Curve1 getFirstCurve() {

    return this.curves.getFirst();
  }

  /**
   * Returns the second curve in the product of two curves.
   *
   * @return The second curve.
   */
  public Curve2 getSecondCurve() {

    return this.curves.getSecond();
  }

  /**
   * Takes the component point on the first curve from a point on a product curve.
   *
   * @param p The point on a product curve.
   * @return The first component.
   * @throws IllegalArgumentException if the given point is not on a {@linkplain ProductCurve}
   */
  public static ECPoint getFirstPoint(final ECPoint p) {

    // Comparing the exact class rejects points from any other curve type, including subclasses.
    if (p.getCurve().getClass() != ProductCurve.class) {
      throw new IllegalArgumentException("p does not belong to this type of curve!");
    }

    return ((PairCoordinate) p.coordinate).points.getFirst();
  }

  /**
   * Takes the component point on the second curve from a point on a product curve.
   *
   * @param p The point on a product curve.
   * @return The second component.
   * @throws IllegalArgumentException if the given point is not on a {@linkplain ProductCurve}
   */
  public static ECPoint getSecondPoint(final ECPoint p) {

    if (p.getCurve().getClass() != ProductCurve.class) {
      throw new IllegalArgumentException("p does not belong to this type of curve!");
    }

    return ((PairCoordinate) p.coordinate).points.getSecond();
  }

  /**
   * Checks whether the given object is a product curve of the same two curves.
   *
   * @param obj The object to be compared with this curve.
   * @return True, if both represent the same product curve.
   */
  @SuppressWarnings("rawtypes")
  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {
      return true;
    } else if (obj == null || obj.getClass() != ProductCurve.class) {
      return false;
    }

    final ProductCurve<?, ?> c = (ProductCurve) obj;
    // Two product curves are equal only when their components are equal in the same order.
    return this.curves.equals(c.curves);
  }

  @Override
  public int hashCode() {

    return this.curves.hashCode();
  }

  /**
   * Returns a textual representation of this product curve, built from those of the two curves.
   *
   * @return A {@link String} of the form (first, second).
   */
  @Override
  public String toString() {

    return "(" + this.curves.getFirst().toString() + ", " + this.curves.getSecond().toString() + ")";
  }
}
