package iaik.security.ec.math.curve;

/**
 * Interface for decoding points from their byte encoding.
 */
interface PointDecoder {
    /**
     * Decodes an {@link iaik.security.ec.math.curve.ECPoint} from a byte array.
     *
     * @param encoded the byte array containing the encoded point.
     *
     * @return the decoded point.
     */
    public ECPoint decode(byte[] encoded);
}
