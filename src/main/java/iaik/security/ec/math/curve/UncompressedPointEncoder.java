/*
 * Encodes a point as a prefix byte followed by the x bytes and then the y bytes. Decoding splits
 * the payload into two equal halves and builds a point from field elements of the curve's field.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.GenericField;
import iaik.security.ec.math.field.GenericFieldElement;

/**
 * Encodes points uncompressed (i.e. byte string containing x and y coordinates of the point).
 *
 * @see ECPoint
 * @see iaik.security.ec.common.PointEncoders
 */
final class UncompressedPointEncoder implements PointEncoder
{

  /*
   * Field members
   */

  private final EllipticCurve curve;

  /**
   * The curve's field, which decode uses to turn each half back into an element.
   */
  private final GenericField field;

  public UncompressedPointEncoder(EllipticCurve curve)
  {
    this.curve = curve;
    this.field = curve.getField();
  }

  @Override
  public byte[] encode(ECPoint point)
  {
    // The encoding has length 1 + |x| + |y|, e.g. 65 bytes when each coordinate encodes to 32
    // bytes.
    Coordinate coordinate = point.scalePoint().coordinate;
    byte[] xEncoding = coordinate.getX().toByteArray();
    byte[] yEncoding = coordinate.getY().toByteArray();

    byte arrayEncoding[] = new byte[1 + xEncoding.length + yEncoding.length];
    System.arraycopy(xEncoding, 0, arrayEncoding, 1, xEncoding.length);
    System.arraycopy(yEncoding, 0, arrayEncoding, 1 + xEncoding.length, yEncoding.length);
    arrayEncoding[0] = UNCOMPRESSED_PREFIX;
    return arrayEncoding;
  }

  @Override
  public ECPoint decode(byte[] encoded) throws DecodingException
  {
    // Rejects null or empty input, an even total length (the payload must split evenly), and a
    // first byte sharing no set bit with UNCOMPRESSED_PREFIX.
    if (encoded == null || encoded.length == 0 || ((encoded.length - 1) & 0b1) != 0 || (encoded[0] & UNCOMPRESSED_PREFIX) == 0)
    {
      throw new DecodingException("Invalidly encoded EC point!");
    }

    // Halves the payload: a 65-byte input gives 32 bytes each for x and y.
    int xLength = (encoded.length - 1) >> 1;
    byte[] xEncoding = new byte[xLength];
    byte[] yEncoding = new byte[xLength];
    System.arraycopy(encoded, 1, xEncoding, 0, xEncoding.length);
    System.arraycopy(encoded, 1 + xLength, yEncoding, 0, yEncoding.length);

    // Both halves become elements of the curve's field and are handed to curve.newPoint.
    GenericFieldElement x = this.field.newElement(xEncoding);
    GenericFieldElement y = this.field.newElement(yEncoding);
    return this.curve.newPoint(x, y);
  }
}
