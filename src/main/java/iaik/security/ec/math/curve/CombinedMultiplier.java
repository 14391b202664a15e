/*
 * Evaluates sums of scalar multiples with two multipliers taken from the curve at construction: a
 * general point multiplier and a precomputing one. multiplyAndAdd relies on the point last passed
 * to precompute, so precompute must be called before it.
 */
package iaik.security.ec.math.curve;

import java.math.BigInteger;

final class CombinedMultiplier implements SimultaneousAdder
{

  /*
   * Field members
   */
  private final EllipticCurve curve;

  /* scalar multiplier for precomputable points */
  private final PrecomputedMultiplier precomputed;

  /* scalar multiplier for arbitrary points */
  private final PointMultiplier multiplier;

  /*
   * - Implementation -
   */
  public CombinedMultiplier(EllipticCurve curve)
  {
    this.curve = curve;
    this.precomputed = curve.getScalarMultiplier();
    this.multiplier = curve.getPointMultiplier();
  }

  @Override
  public ECPoint simultaneousMultiply(ECPoint p1, BigInteger s1, ECPoint p2, BigInteger s2)
  {
    // Two independent multiplications followed by one addition, with no joint processing of the
    // scalars.
    return this.multiplier.multiply(p1, s1).addPoint(this.multiplier.multiply(p2, s2));
  }

  @Override
  public ECPoint multiplyAndAdd(BigInteger s1, ECPoint p1, BigInteger s2)
  {
    // Computes s2·p1 + s1·Q, where Q is the point given to precompute; the scalar order differs
    // from the argument order.
    return this.multiplier.multiply(p1, s2).addPoint(this.precomputed.multiplyFixed(s1));
  }

  @Override
  public ECPoint multiplySum(BigInteger[] scalars, ECPoint[] points)
  {
    // An empty scalars array yields the neutral point, and points must be at least as long as
    // scalars. Each point is cloned before it is passed to the multiplier.
    ECPoint result = this.curve.getNeutralPoint();
    for (int i = 0; i < scalars.length; ++i)
    {
      result = result.addPoint(this.multiplier.multiply(points[i].clone(), scalars[i]));
    }
    return result;
  }

  @Override
  public void precompute(ECPoint point)
  {
    this.precomputed.precompute(point);
  }

}
