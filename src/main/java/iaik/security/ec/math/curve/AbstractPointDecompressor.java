package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.GenericField;
import iaik.security.ec.math.field.GenericFieldElement;

/**
 * This class provides core decompression functionality for points in Weierstrass form.
 */
abstract class AbstractPointDecompressor implements PointCompressorDecompressor {
    /**
     * Creates a new decompressor for the specified <tt>curve</tt>.
     * 
     * @param curve
     *            the curve for which to produce the decompressor.
     * @throws NullPointerException
     *             if <tt>curve</tt> is <tt>null</tt>.
     * @throws UnsupportedOperationException
     *             if point encoding is not supported for <tt>curve</tt>'s
     *             underlying field.
     */
    AbstractPointDecompressor(AbstractWeierstrassCurve curve) {
        GenericField field = curve.getField();
        switch (field.getFieldType()) {
            case BINARY_FIELD:
            case PRIME_FIELD:
                break;
            // Extension fields are accepted only at degree 2; any other degree falls through to
            // the exception.
            case EXTENSION_FIELD:
                int degree = ((ExtensionField) field).getDegreeOverBaseField();
                if (degree == 2)
                    break;
            default:
                throw new UnsupportedOperationException("Point encoding is "
                        + "currently not supported for this type of field!");
        }

        this.curve = curve;
        this.field = field;
    }

    /**
     * Decompresses a given <tt>byte[]</tt> holding a compressed elliptic curve point.
     *
     * @param encoded the byte array to decompress.
     *
     * @return the decompressed <tt>ECPoint</tt>.
     *
     * @throws DecodingException if <tt>encoded</tt> is <tt>null</tt> or empty,
     *                           is not marked as compressed, or does not
     *                           hold a valid x-value for <tt>this.curve</tt>.
     */
    @Override
    public ECPoint decode(byte[] encoded) throws DecodingException {
        // Ensure that the first byte marks a compressed encoding.
        if ((encoded == null) || (encoded.length == 0) || ((encoded[0] & PointEncoder.compressedPrefix) == 0))
            throw new DecodingException("Invalid encoded EC point!");

        // The lowest bit of the prefix byte selects which of the two square roots is used for y.
        int dataSign = (encoded[0] & 1);

        // Everything after the prefix byte is taken as x; a one-byte input gives an empty array.
        byte[] xBytes = new byte[encoded.length - 1];

        System.arraycopy(encoded, 1, xBytes, 0, xBytes.length);

        GenericFieldElement element = this.field.newElement(xBytes);

        GenericFieldElement y = this.curve.computeYWithSign(element, dataSign);

        // A null y means x has no square root on this curve.
        if (y == null)
            throw new DecodingException("x is not a valid x-coordinate on " + curve + "!");

        return this.curve.newPoint(element, y);
    }

    /**
     * The curve on which this decoder's decompression will work.
     */
    final AbstractWeierstrassCurve curve;

    /**
     * The field on which the curve's decompression will work.
     */
    final GenericField field;
}
