package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;

import java.math.BigInteger;

/**
 * ECPoint multiplier capable of precomputation.
 */
abstract class PrecomputedMultiplier implements PointMultiplier
{

  /*
   * Field members
   */

  /** the precomputed data for the point undergoing scalar multiplication */
  private PrecomputationData precomputationData;

  /*
   * - Implementation -
   */

  @Override
  public ECPoint multiply(ECPoint point, BigInteger scalar)
  {
    // Precomputes fresh for every call and does not touch the stored data used by multiplyFixed.
    return this.multiply(this.computePrecomputationData(point), scalar);
  }

  /**
   * The actual multiplication implemented by the subclasses.
   *
   * @param precomputationData the precomputation data; may be {@code null}
   * @param scalar the scalar
   * @return the point multiplication result
   */
  public abstract ECPoint multiply(PrecomputationData precomputationData, BigInteger scalar);

  /**
   * Performs multiplication with previously supplied point (see {@link #precompute(ECPoint)}).
   *
   * @param scalar the scalar
   * @return the point multiplication result
   */
  public ECPoint multiplyFixed(BigInteger scalar)
  {
    // If precompute has not been called, null is passed to the subclass.
    return this.multiply(this.precomputationData, scalar);
  }

  /**
   * Returns the stored precomputation data.
   */
  PrecomputationData getPrecomputationData()
  {
    return this.precomputationData;
  }

  /**
   * Precomputes multiplication of the given point. The precomputation data is saved and used in subsequent calls
   * to {@link #multiplyFixed(BigInteger)}.
   *
   * @param point the point to be multiplied
   */
  void precompute(ECPoint point)
  {
    // Recomputes only when the point differs from the one already stored, so repeated calls with
    // the same point are cheap.
    if (this.precomputationData == null || !point.equals(this.precomputationData.getOriginalValue()))
    {
      // Replaces the data used by later multiplyFixed calls; the field is not synchronised.
      this.precomputationData = this.computePrecomputationData(point);
    }
  }

  /**
   * Compute precomputation data for given point.
   *
   * @param point the point
   * @return the precomputation data
   */
  abstract PrecomputationData computePrecomputationData(ECPoint point);
}
