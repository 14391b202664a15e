/*
 * Produces the compressed encoding for curves over prime or extension fields: a prefix byte
 * followed by the x-coordinate bytes. The low bit of y is XORed into the prefix; for extension
 * fields that bit comes from the innermost constant coefficient of y.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeFieldElement;

/**
 * Compressed point encoding elliptic curve point decompressor implementation.
 *
 * @see PointEncoder
 */
final class CompressedPointEncoder extends AbstractPointDecompressor
{

  /*
   * - Implementation -
   */

  CompressedPointEncoder(AbstractWeierstrassCurve2 curve)
  {
    super(curve);
  }

  public byte[] encode(ECPoint point)
  {
    switch (this.curve.getField().getFieldType())
    {
      case PRIME_FIELD:
      case EXTENSION_FIELD:
        // The point is scaled and then cloned, so reading its coordinates does not touch the
        // caller's point.
        Coordinate coordinate = point.scalePoint().clone().coordinate;
        byte xEncoding[] = coordinate.getX().toByteArray();

        byte arrayEncoding[] = new byte[1 + xEncoding.length];
        System.arraycopy(xEncoding, 0, arrayEncoding, 1, xEncoding.length);
        arrayEncoding[0] = COMPRESSED_PREFIX;
        // XOR flips the prefix's lowest bit when y's bit is 1. For example, y = 7 in a prime field
        // flips it, while y = 4 leaves the prefix unchanged.
        arrayEncoding[0] ^= this.getYBit((PrimeCharacteristicFieldElement) coordinate.getY());
        return arrayEncoding;

      default:
        throw new UnsupportedOperationException("Point encoding not supported for curves over the given field!");
    }
  }

  /**
   * Get the least significant bit of the given element, specifying the sign of the element.
   */
  int getYBit(PrimeCharacteristicFieldElement y)
  {
    if (y instanceof PrimeFieldElement)
    {
      return ((PrimeFieldElement) y).getBit(0);
    }

    PrimeCharacteristicFieldElement subElem = y;
    // Repeatedly takes coefficient 0 through nested extension levels until a prime field element
    // remains, and returns its bit 0.
    do
    {
      subElem = ((ExtensionFieldElement) subElem).getValue(0);
    } while (subElem instanceof ExtensionFieldElement);
    return ((PrimeFieldElement) subElem).getBit(0);
  }
}
