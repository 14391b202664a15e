package iaik.security.ec.common;

/**
 * Elliptic curve point encoders.
 */
public enum PointEncoders {

  /**
   * Indicates this encoder when  encoding a byte[] array
   * which represents a encoded elliptic curve point.
   */
  UNCOMPRESSED((byte) 4),

  /**
   * Indicates this encoder when  encoding a byte[] array
   * which represents a encoded elliptic curve point.
   */
  COMPRESSED((byte) 2);

  /**
   * The default point encoder.
   */
  private static PointEncoders defaultPointEncoder = COMPRESSED;

  /**
   * All supported encodings, i.e. {@link #COMPRESSED} | {@link #UNCOMPRESSED}
   */
  private static final byte supportedEncodings;


  static {
    // 2 | 4 gives 6, a bit mask of the prefix bytes of both encodings.
    supportedEncodings = (byte)(COMPRESSED.getEncoding() | UNCOMPRESSED.getEncoding());
  }


  /**
   * The value indicating this encoder.
   */
  private final byte encoding;

  /**
   * The byte is the leading prefix of an encoded point: 4 for uncompressed and 2 for compressed.
   */
  private PointEncoders(byte encoding) {
    this.encoding = encoding;
  }

  public byte getEncoding() {
    return encoding;
  }

  /**
   * Gets the default point encoder.
   *
   * @return The default point encoder.
   */
  public static PointEncoders getDefaultPointEncoder() {
    return defaultPointEncoder;
  }

  /**
   * Sets the default point encoder.
   *
   * @param defaultPointEncoder
   *          The default point encoder.
   */
  public static void setDefaultPointEncoder(
      PointEncoders defaultPointEncoder) {
    if (defaultPointEncoder == null) {
      throw new NullPointerException("defaultPointEncoder is null!");
    }

    // This setting is global and unsynchronized. It changes the output of encodePoint and
    // toASN1Object(ECPoint) for every curve.
    PointEncoders.defaultPointEncoder = defaultPointEncoder;
  }

  /**
   * Returns the supported encodings, i.e. the OR'ed encodings of {@link #COMPRESSED}
   * | {@link #UNCOMPRESSED}
   *
   * @return The supported encodings.
   */
  public static byte getSupportedEncodings() {
    return supportedEncodings;
  }

}
