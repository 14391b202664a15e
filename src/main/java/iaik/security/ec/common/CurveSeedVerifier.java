package iaik.security.ec.common;

import iaik.security.ec.math.field.Field;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.spec.ECFieldFp;

/**
 * Verifies curves over prime fields that were generated verifiably at random from a seed, as in ANSI X9.62 and FIPS
 * 186-4 (appendix D.1.1).
 */
final class CurveSeedVerifier
{

  /**
   * Recomputes the coefficient b from the seed: the seed is expanded with the digest to an integer r of the bit length of
   * p, and b is a square root of a^3 / r modulo p, since the curve satisfies r * b^2 = a^3.
   * 
   * @param field
   *          the prime field.
   * @param a
   *          the coefficient a of the curve.
   * @param seed
   *          the seed.
   * @param md
   *          the digest that expands the seed.
   * @return b or p - b.
   */
  static BigInteger computeB(Field field, BigInteger a, byte[] seed, MessageDigest md)
  {
    BigInteger p = ((ECFieldFp) field).getP();
    int t = p.bitLength();
    int v = md.getDigestLength() * 8;
    // s = floor((t - 1) / v) and h = t - s * v, so h is between 1 and v. For example, t = 256 and
    // v = 160 give s = 1 and h = 96.
    int s = (t - 1) / v;
    int h = t - s * v;

    // W0: the h rightmost bits of the digest of the seed, with the leftmost of them cleared
    md.reset();
    BigInteger r = new BigInteger(1, md.digest(seed)).mod(BigInteger.ONE.shiftLeft(h - 1));

    // W1 ... Ws: the digests of seed + i mod 2^g, with g the bit length of the seed
    BigInteger z = new BigInteger(1, seed);
    BigInteger twoPowG = BigInteger.ONE.shiftLeft(seed.length * 8);
    for (int i = 1; i <= s; i++) {
      // Adding 2^g fixes the array length at g/8 + 1 bytes, and the wrap mod 2^g keeps seed + i
      // within g bits.
      byte[] si = z.add(BigInteger.valueOf(i)).mod(twoPowG).add(twoPowG).toByteArray();
      // drop the leading byte of 2^g, so that s_i keeps the length of the seed
      byte[] wi = md.digest(java.util.Arrays.copyOfRange(si, 1, si.length));
      // After the loop r has at most h - 1 + s * v bits. For t = 256 that is 95 + 160 = 255 bits,
      // so r is below p.
      r = r.shiftLeft(v).or(new BigInteger(1, wi));
    }

    // modInverse throws ArithmeticException when r is zero.
    BigInteger aCubedOverR = a.modPow(Constants.BIG_3, p).multiply(r.modInverse(p)).mod(p);
    return field.squareRoot(field.newElement(aCubedOverR)).toBigInteger();
  }

  private CurveSeedVerifier()
  {
  }
}
