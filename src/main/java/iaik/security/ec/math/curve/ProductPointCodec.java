package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.PrimeCharacteristicField;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;

/**
 * Encodes and decodes points defined on a product of two elliptic curves.
 * <p>
 * A point {@code ((x_1, y_1), (x_2, y_2))} is encoded uncompressed as
 * {@code <prefix, x1, x2, y1, y2>}.
 * </p>
 */
final class ProductPointCodec<Curve1 extends EllipticCurve, Curve2 extends EllipticCurve>
    implements PointEncoder {

  /**
   * The product curve which this codec is defined for.
   */
  final ProductCurve<Curve1, Curve2> curve;

  /**
   * The field underlying the first curve of the {@link ProductCurve}.
   */
  final PrimeCharacteristicField firstField;

  /**
   * The field underlying the second curve of the {@link ProductCurve}.
   */
  final PrimeCharacteristicField secondField;

  /**
   * The lengths of the byte arrays used to encode and decode the points.
   */
  private final ByteLengths lengths;

  /**
   * Initializes the codec for the product curve given.
   *
   * @param productCurve The curve this codec is defined for.
   */
  private ProductPointCodec(final ProductCurve<Curve1, Curve2> productCurve) {

    this.curve = productCurve;

    this.firstField = (PrimeCharacteristicField) productCurve.getFirstCurve().getField();
    this.secondField = (PrimeCharacteristicField) productCurve.getSecondCurve().getField();
    // The encoded length of the field's one element is taken as the fixed byte length of every
    // element of that field.
    final int elementLength1 = this.firstField.getOne().toByteArray().length;
    final int elementLength2 = this.secondField.getOne().toByteArray().length;
    this.lengths = new ByteLengths(elementLength1, elementLength2);
  }

  /**
   * Creates a codec for a product curve.
   *
   * @param e The product curve to create a codec for.
   * @param <Curve1> A subclass of {@linkplain EllipticCurve}, parameterizing the first curve in the product.
   * @param <Curve2> A subclass of {@linkplain EllipticCurve}, parameterizing the second curve in the product.
   * @return A codec for the product curve given.
   */
  public static <Curve1 extends EllipticCurve, Curve2 extends EllipticCurve>
  ProductPointCodec<Curve1, Curve2> create(final ProductCurve<Curve1, Curve2> e) {

    return new ProductPointCodec<>(e);
  }

  /**
   * Encodes the given point uncompressed, after scaling it.
   *
   * @param p The (product) point to be encoded.
   * @return A byte string representing the point p.
   */
  @Override
  public byte[] encode(final ECPoint p) {

    // Underlying coordinates of the point.
    final PairCoordinate coord = (PairCoordinate) p.scalePoint().coordinate;

    final ECPoint p1 = coord.points.getFirst();
    final ECPoint p2 = coord.points.getSecond();

    // Coordinates are laid out as x1, x2, y1, y2, not point by point; decode reads them in the
    // same order.
    final byte[] x1Bytes = p1.coordinate.getX().toByteArray();
    final byte[] x2Bytes = p2.coordinate.getX().toByteArray();
    final byte[] y1Bytes = p1.coordinate.getY().toByteArray();
    final byte[] y2Bytes = p2.coordinate.getY().toByteArray();

    // The total length is fixed only if toByteArray always returns the field's full width; decode
    // rejects any other length.
    final byte[] encoding =
        new byte[1 + x1Bytes.length + x2Bytes.length + y1Bytes.length + y2Bytes.length];

    System.arraycopy(x1Bytes, 0, encoding, 1, x1Bytes.length);
    System.arraycopy(x2Bytes, 0, encoding, 1 + x1Bytes.length, x2Bytes.length);
    System.arraycopy(y1Bytes, 0, encoding, 1 + x1Bytes.length + x2Bytes.length, y1Bytes.length);
    System.arraycopy(y2Bytes, 0, encoding, 1 + x1Bytes.length + x2Bytes.length + y1Bytes.length,
        y2Bytes.length);
    // The prefix goes in last into the reserved first byte, at index 0, before any coordinate
    // bytes.
    encoding[0] = uncompressedPrefix;

    return encoding;
  }

  /**
   * Decodes a given byte array of the form {@code <prefix, x1, x2, y1, y2>} into a product point.
   *
   * @param encoded The encoded (product) point.
   * @return The point represented by encoded.
   * @throws iaik.security.ec.errorhandling.DecodingException If the given input has the wrong
   *         length or prefix.
   */
  @Override
  public ECPoint decode(final byte[] encoded) throws DecodingException {

    // A null, empty or wrongly sized array, or a missing prefix bit, is rejected before any
    // slicing.
    if (encoded == null || encoded.length != this.lengths.encodedLength
        || (encoded[0] & uncompressedPrefix) == 0) {
      throw new DecodingException("Invalidly encoded EC point!");
    }

    final byte[] x1Bytes = new byte[this.lengths.firstLength];
    final byte[] x2Bytes = new byte[this.lengths.secondLength];
    final byte[] y1Bytes = new byte[this.lengths.firstLength];
    final byte[] y2Bytes = new byte[this.lengths.secondLength];

    System.arraycopy(encoded, 1, x1Bytes, 0, x1Bytes.length);
    System.arraycopy(encoded, 1 + x1Bytes.length, x2Bytes, 0, x2Bytes.length);
    System.arraycopy(encoded, 1 + x1Bytes.length + x2Bytes.length, y1Bytes, 0, y1Bytes.length);
    System.arraycopy(encoded, 1 + x1Bytes.length + x2Bytes.length + y1Bytes.length, y2Bytes, 0,
        y2Bytes.length);

    final PrimeCharacteristicFieldElement[] x = new PrimeCharacteristicFieldElement[2];
    final PrimeCharacteristicFieldElement[] y = new PrimeCharacteristicFieldElement[2];
    // Each slice belongs to its component's field; swapping them would parse values with the wrong
    // field lengths.
    x[0] = this.firstField.newElement(x1Bytes);
    x[1] = this.secondField.newElement(x2Bytes);
    y[0] = this.firstField.newElement(y1Bytes);
    y[1] = this.secondField.newElement(y2Bytes);

    // Returns null if either component point could not be created.
    return this.curve.newPoint2(x, y);
  }

  /**
   * The byte lengths used for the encoding.
   */
  private static class ByteLengths {

    /**
     * The byte length of an element of the field underlying the first curve.
     */
    final int firstLength;

    /**
     * The byte length of an element of the field underlying the second curve.
     */
    final int secondLength;

    /**
     * The byte length of an encoded point: prefix plus two coordinates per component.
     */
    final int encodedLength;

    /**
     * Creates an object collecting the lengths needed to encode points.
     *
     * @param len1 The element length of the field tied to the first curve.
     * @param len2 The element length of the field tied to the second curve.
     */
    ByteLengths(final int len1, final int len2) {

      this.firstLength = len1;
      this.secondLength = len2;
      // Two coordinates per component plus one prefix byte; with lengths 32 and 48 this gives 64 +
      // 96 + 1 = 161.
      this.encodedLength = (len1 << 1) + (len2 << 1) + 1;
    }
  }
}
