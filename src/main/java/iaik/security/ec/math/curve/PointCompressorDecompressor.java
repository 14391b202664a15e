package iaik.security.ec.math.curve;

/**
 * Point encoder that compresses and decompresses points.
 */
public interface PointCompressorDecompressor extends PointEncoder {

}
