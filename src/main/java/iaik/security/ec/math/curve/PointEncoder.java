package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.DecodingException;

/**
 * Interface for encoding and decoding of elliptic curve points.
 *
 * @see iaik.security.ec.common.PointEncoders
 */
interface PointEncoder
{

  /**
   * Prefix for point encoding; specifies that the point is represented in its compressed version.
   */
  byte COMPRESSED_PREFIX = PointEncoders.COMPRESSED.getEncoding();

  /**
   * Prefix for point encoding; specifies that the point is represented in its uncompressed version.
   */
  byte UNCOMPRESSED_PREFIX = PointEncoders.UNCOMPRESSED.getEncoding();

  /**
   * The prefixes under the names the decoders read them by.
   */
  byte compressedPrefix = COMPRESSED_PREFIX;
  byte uncompressedPrefix = UNCOMPRESSED_PREFIX;

  /**
   * Encodes the given elliptic curve point.
   *
   * @param point the elliptic curve point
   * @return the encoded point
   */
  public byte[] encode(ECPoint point);

  /**
   * Decodes the given point encoding.
   *
   * @param encoded the encoded point
   * @return the decoded elliptic curve point
   * @throws DecodingException throw if the given encoding is invalid in any way
   */
  public ECPoint decode(byte[] encoded) throws DecodingException;
}
