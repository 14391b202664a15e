package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Interface for fast computation of operations such as k*P + l*Q or P1 + P2 + ...
 * 
 */
interface SimultaneousAdder {

  /**
   * Computes k*P + l*Q.
   * 
   * @param k
   *          A scalar
   * @param p
   *          An elliptic curve point
   * @param l
   *          A scalar
   * @param q
   *          An elliptic curve point
   * @return k*P+l*Q
   */
  public ECPoint simultaneousMultiply(ECPoint p, BigInteger k, ECPoint q,
      BigInteger l);

  /**
   * Computes a multiplication of p by k combined with the scalar l.
   * 
   * @param k
   *          A scalar
   * @param p
   *          An elliptic curve point
   * @param l
   *          A scalar
   * @return the resulting point
   */
  public ECPoint multiplyAndAdd(BigInteger k, ECPoint p, BigInteger l);

  /**
   * Computes s[0]*P[0] + s[1]*P[1] + ...
   * 
   * @param s
   *          Scalar or bit values
   * @param p
   *          curve points
   * @return s[0]*P[0] + s[1]*P[1] + ...
   */
  public ECPoint multiplySum(BigInteger[] s, ECPoint[] p);

  /**
   * Precompute a curve point for usage in a SimultaneousAdder instance.
   * 
   * @param point
   *          A curve point
   */
  public void precompute(ECPoint point);

}
