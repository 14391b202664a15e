/*
 * Multiplies a point by a scalar s by scanning s's non-adjacent form from the top. At each digit
 * it doubles, then adds the point for digit +1 or its negation for digit −1. The encoder derives
 * each digit from the bits of 3s and s.
 */
package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Elliptic curve point multiplier implementation that uses Non-Adjacent Form (NAF) encoding.
 */
final class NafPointMultiplier implements PointMultiplier
{

  private static NafPointMultiplier instance;

  @Override
  public ECPoint multiply(ECPoint point, BigInteger scalar)
  {
    ECPoint positivePoint = point.scalePoint();
    ECPoint negativePoint = positivePoint.clone().negatePoint();

    NafEncoder encoder = new NafEncoder(scalar);

    // Perform NAF point multiplication
    int nafLength = encoder.getNafLength();
    // The result starts at the point itself, standing for the leading digit. It is a clone because
    // the curve operations overwrite their first point. Example s = 5: 3s = 15, nafLength 3, and
    // the digits at 2 and 1 are 0 and 1, so P → 2P → 4P + P = 5P.
    ECPoint result = positivePoint.clone();

    // Position 0 is never visited; 3s and s have the same parity, so that digit would be 0 anyway.
    for (int i = nafLength - 1; i > 0; --i)
    {
      result = result.doublePoint();

      int digit = encoder.getDigit(i);
      if (digit > 0)
      {
        result = result.mixedAddPoint(positivePoint);
      }
      else if (digit < 0)
      {
        result = result.mixedAddPoint(negativePoint);
      }
    }

    return result;
  }

  /**
   * @return singleton instance
   */
  public static NafPointMultiplier getInstance()
  {
    // Created lazily on the first request.
    if (instance == null)
    {
      instance = new NafPointMultiplier();
    }
    return instance;
  }

  /**
   * Disallow direct instantiation.
   */
  private NafPointMultiplier()
  {}
}
