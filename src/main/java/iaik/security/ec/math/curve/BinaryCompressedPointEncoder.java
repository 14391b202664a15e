package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.FieldTypes;

/**
 * Compressed point encoder for binary curves.
 * 
 * @see iaik.security.ec.math.curve.AbstractPointDecompressor
 */
final class BinaryCompressedPointEncoder extends AbstractPointDecompressor {

    BinaryCompressedPointEncoder(final BinaryCurve curve) {
        super(curve);
    }

    /**
     * Encodes the given point in compressed form.
     * 
     * @param point
     *            the point to encode
     * @return the encoded point
     */
    public byte[] encode(final ECPoint point) {
        if (this.curve.getField().getFieldType() != FieldTypes.BINARY_FIELD) {
            throw new UnsupportedOperationException(
                    "point encoding is currently only supported for base fields!");
        }

        // The point is cloned after scaling so that the caller's point is left untouched by the
        // encoding.
        final ECPoint pClone = point.scalePoint().clone();
        final Coordinate coord = pClone.getCoordinate();

        final BinaryFieldElement xElem = (BinaryFieldElement) coord.getX();
        final BinaryFieldElement yElem = (BinaryFieldElement) coord.getY();

        final byte[] xBytes = xElem.toByteArray();
        final byte[] encoded = new byte[1 + xBytes.length];

        // copy the x coordinate bytes
        System.arraycopy(xBytes, 0, encoded, 1, xBytes.length);

        // set the prefix/tag byte
        encoded[0] = this.compressedPrefix;

        // for a zero x coordinate y/x is undefined, so the prefix stays as it is
        if (xElem.isZero()) {
            return encoded;
        }

        final BinaryFieldElement xInv = xElem.clone().invert();
        final BinaryFieldElement lambda = xInv.multiply(yElem);

        // The lowest bit of y/x picks between the two y values sharing this x and is folded into
        // the prefix byte.
        encoded[0] ^= lambda.getBit(0);

        return encoded;
    }

}
