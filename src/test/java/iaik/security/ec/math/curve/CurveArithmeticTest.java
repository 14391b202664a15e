/*
 * Checks point arithmetic and encoding of curves from the prime and binary Weierstrass curve
 * factories against Reference, an affine BigInteger model. Parameterized builds one instance per
 * pair from curves(). The constructor reads the curve's constants from the JDK's EC
 * AlgorithmParameters, builds the factory curve and a Reference on the same field and
 * coefficients, and draws k, l and m from a Random seeded by the name. Each test compares the
 * curve's output with points or bytes computed by Reference.
 */
package iaik.security.ec.math.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.math.field.BinaryFieldByIrreducibleFactory;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Every coordinate system of the curve factories against an affine BigInteger reference, on curve
 * constants from the JDK.
 */
@RunWith(Parameterized.class)
public class CurveArithmeticTest {

  @Parameters(name = "{0} {1}")
  public static List<Object[]> curves() {
    List<Object[]> list = new ArrayList<>();
    // Prime names are paired with every PrimeCurveTypes value and binary names with every
    // BinaryCurveTypes value; the constructor's cast of type relies on this pairing.
    for (String name : new String[] { "secp256r1", "secp521r1" })
      for (PrimeCurveTypes type : PrimeCurveTypes.values())
        list.add(new Object[] { name, type });
    for (String name : new String[] { "sect233r1", "sect283r1" })
      for (BinaryCurveTypes type : BinaryCurveTypes.values())
        list.add(new Object[] { name, type });
    // the classes for other a: general and zero a over prime fields, a and b not 1 over binary ones
    list.add(new Object[] { "brainpoolP256r1", PrimeCurveTypes.EXTENDED_JACOBIAN });
    list.add(new Object[] { "secp256k1", PrimeCurveTypes.EXTENDED_JACOBIAN });
    list.add(new Object[] { "secp256k1", PrimeCurveTypes.JACOBIAN });
    list.add(new Object[] { "sect193r1", BinaryCurveTypes.LOPEZ_DAHAB });
    return list;
  }

  private final EllipticCurve curve;
  private final Reference ref;
  private final ECPoint g;
  private final BigInteger n, k, l, m, b;

  public CurveArithmeticTest(String name, CurveTypes type) throws Exception {
    AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
    parameters.init(new ECGenParameterSpec(name));
    ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
    java.security.spec.EllipticCurve c = spec.getCurve();
    n = spec.getOrder();
    b = c.getB();
    g = spec.getGenerator();
    if (c.getField() instanceof ECFieldFp) {
      BigInteger p = ((ECFieldFp) c.getField()).getP();
      curve = PrimeWeierstrassCurveFactory.getCurve((PrimeCurveTypes) type,
          PrimeFieldByPrimeFactory.getField(p), c.getA(), c.getB(), n);
      ref = new Reference(p, c.getA(), false);
    } else {
      BigInteger f = ((ECFieldF2m) c.getField()).getReductionPolynomial();
      curve = BinaryWeierstrassCurveFactory.getCurve((BinaryCurveTypes) type,
          BinaryFieldByIrreducibleFactory.getField(f), c.getA(), c.getB(), n);
      ref = new Reference(f, c.getA(), true);
    }
    // Seeding with the name's hash gives all coordinate types of one curve the same k, l and m on
    // every run.
    Random random = new Random(name.hashCode());
    k = new BigInteger(n.bitLength(), random).mod(n);
    l = new BigInteger(n.bitLength(), random).mod(n);
    m = new BigInteger(n.bitLength(), random).mod(n);
  }

  private iaik.security.ec.math.curve.ECPoint point(ECPoint p) {
    return curve.newPoint(p);
  }

  @Test
  public void multipliesLikeTheReference() {
    ECPoint kg = ref.times(k, g);
    assertEquals(kg, curve.multiplyPoint(point(g), k).toJDKECPoint());
    // precompute fixes g as the base that multiplyPrecomputedPoint and the precomputed
    // simultaneous multiplication below are expected to use, so it must come first.
    curve.precompute(point(g));
    assertEquals(kg, curve.multiplyPrecomputedPoint(k).toJDKECPoint());

    ECPoint q = ref.times(m, g);
    // k·G + l·(m·G) = (k + l·m)·G, and the scalar can be reduced mod n since n·G is neutral; with
    // k = 2, l = 3, m = 5 the expected point is 17·G.
    ECPoint sum = ref.times(k.add(l.multiply(m)).mod(n), g);
    assertEquals(sum, curve.multiplySimultaneously(point(g), k, point(q), l).toJDKECPoint());
    assertEquals(sum, curve.multiplySimultaneouslyWithPrecomputedPoint(k, point(q), l).toJDKECPoint());
  }

  @Test
  public void addsDoublesAndNegatesLikeTheReference() {
    ECPoint p = ref.times(k, g), q = ref.times(m, g), p2 = ref.sum(p, p);
    assertEquals(ref.sum(p, q), curve.addPoint(point(p), point(q)).toJDKECPoint());
    assertEquals(p2, curve.doublePoint(point(p)).toJDKECPoint());
    assertEquals(p2, curve.addPoint(point(p), point(p)).toJDKECPoint());
    assertEquals(p2, curve.mixedAddPoint(point(p), point(p)).toJDKECPoint());
    // a first summand with Z != 1 in the projective systems
    assertEquals(ref.sum(p2, q), curve.addPoint(curve.doublePoint(point(p)), point(q)).toJDKECPoint());
    assertEquals(ref.negate(p), curve.negatePoint(point(p)).toJDKECPoint());
    assertTrue(curve.subtractPoint(point(p), point(p)).isNeutralPoint());
  }

  @Test
  public void addsTwoPointsToThePointWithXZero() {
    // (0, sqrt(b)) lies on every binary curve, and on a prime curve whose b is a square
    BigInteger y = ref.sqrt(b);
    Assume.assumeNotNull(y);
    // q = t − p, so p + q must be t, whose x is zero.
    ECPoint t = new ECPoint(BigInteger.ZERO, y), p = ref.times(k, g), q = ref.sum(t, ref.negate(p));
    assertEquals(t, curve.addPoint(point(p), point(q)).toJDKECPoint());
    assertEquals(t, curve.mixedAddPoint(point(p), point(q)).toJDKECPoint());
  }

  @Test
  public void encodesAndDecodesLikeSec1() throws Exception {
    ECPoint p = ref.times(k, g);
    encodesAndDecodes(p, curve.multiplyPoint(point(g), k));
    // the point with x zero keeps its prefix byte too
    BigInteger y = ref.sqrt(b);
    if (y != null)
      encodesAndDecodes(new ECPoint(BigInteger.ZERO, y), point(new ECPoint(BigInteger.ZERO, y)));
  }

  private void encodesAndDecodes(ECPoint p, iaik.security.ec.math.curve.ECPoint ours) throws Exception {
    for (PointEncoders encoding : PointEncoders.values()) {
      // Every encoder other than COMPRESSED is expected to give the uncompressed form; decoding
      // the expected bytes must return p.
      byte[] expected = ref.encode(p, encoding == PointEncoders.COMPRESSED);
      assertArrayEquals(expected, curve.encodePoint(ours, encoding));
      assertEquals(p, curve.decodePoint(expected).toJDKECPoint());
    }
  }

  /**
   * Affine arithmetic on y^2 = x^3 + ax + b mod p, or on y^2 + xy = x^3 + ax^2 + b over
   * GF(2)[t]/(f); POINT_INFINITY is the neutral point.
   */
  static final class Reference {
    /**
     * modulus is p, or the reduction polynomial f as a bit pattern; a uses the same
     * representation.
     */
    private final BigInteger modulus, a;
    private final boolean binary;
    private final int degree;

    Reference(BigInteger modulus, BigInteger a, boolean binary) {
      this.modulus = modulus;
      this.a = a;
      this.binary = binary;
      // degree is the field's bit size: bitLength − 1 for f, so 233 for sect233r1, and p's bit
      // length, 256 for secp256r1.
      this.degree = binary ? modulus.bitLength() - 1 : modulus.bitLength();
    }

    private BigInteger add(BigInteger x, BigInteger y) {
      // Characteristic 2 makes addition and subtraction both XOR; mod keeps prime results in [0,
      // p), even for negative differences.
      return binary ? x.xor(y) : x.add(y).mod(modulus);
    }

    private BigInteger sub(BigInteger x, BigInteger y) {
      return binary ? x.xor(y) : x.subtract(y).mod(modulus);
    }

    private BigInteger mul(BigInteger x, BigInteger y) {
      if (!binary)
        return x.multiply(y).mod(modulus);
      // Left-to-right shift-and-add: shift r, XOR in f once bit degree is set, add x if bit i of y
      // is set; x must be reduced. In GF(2)[t]/(t^2+t+1), 0b10·0b10 gives 0b10, then 0b100 reduced
      // to 0b11.
      BigInteger r = BigInteger.ZERO;
      for (int i = y.bitLength() - 1; i >= 0; i--) {
        r = r.shiftLeft(1);
        if (r.testBit(degree))
          r = r.xor(modulus);
        if (y.testBit(i))
          r = r.xor(x);
      }
      return r;
    }

    private BigInteger inv(BigInteger x) {
      if (!binary)
        return x.modInverse(modulus);
      // extended Euclid for polynomials
      BigInteger u = x, v = modulus, g1 = BigInteger.ONE, g2 = BigInteger.ZERO;
      // Keeps g1·x ≡ u and g2·x ≡ v mod f, swapping the pairs when u has the lower degree and
      // cancelling u's top term with a shifted v; at u = 1, g1 is the inverse. x must be nonzero.
      while (!u.equals(BigInteger.ONE)) {
        int j = u.bitLength() - v.bitLength();
        if (j < 0) {
          BigInteger t = u; u = v; v = t;
          t = g1; g1 = g2; g2 = t;
          j = -j;
        }
        u = u.xor(v.shiftLeft(j));
        g1 = g1.xor(g2.shiftLeft(j));
      }
      return g1;
    }

    ECPoint sum(ECPoint p, ECPoint q) {
      if (p == ECPoint.POINT_INFINITY)
        return q;
      if (q == ECPoint.POINT_INFINITY)
        return p;
      BigInteger x1 = p.getAffineX(), y1 = p.getAffineY(), x2 = q.getAffineX(), y2 = q.getAffineY();
      BigInteger lambda;
      if (x1.equals(x2)) {
        // Same x means q is p or −p: a different y gives −p, and a point with x = 0 (binary) or y
        // = 0 (prime) is its own negative.
        if (!y1.equals(y2) || (binary ? x1 : y1).signum() == 0)
          return ECPoint.POINT_INFINITY;
        // Doubling slopes are x + y/x (binary) and (3x^2 + a)/(2y) (prime); the chord slope is (y2
        // − y1)/(x2 − x1) in both.
        lambda = binary ? add(x1, mul(y1, inv(x1)))
            : mul(add(mul(BigInteger.valueOf(3), mul(x1, x1)), a), inv(add(y1, y1)));
      } else {
        lambda = mul(sub(y2, y1), inv(sub(x2, x1)));
      }
      BigInteger x3 = sub(sub(mul(lambda, lambda), x1), x2);
      if (binary)
        x3 = add(add(x3, lambda), a);
      BigInteger y3 = binary ? add(add(mul(lambda, add(x1, x3)), x3), y1)
          : sub(mul(lambda, sub(x1, x3)), y1);
      return new ECPoint(x3, y3);
    }

    ECPoint negate(ECPoint p) {
      BigInteger x = p.getAffineX();
      // −(x, y) is (x, x + y) on the binary form and (x, −y mod p) on the prime form; the point
      // must be finite.
      return new ECPoint(x, binary ? add(x, p.getAffineY()) : sub(BigInteger.ZERO, p.getAffineY()));
    }

    BigInteger sqrt(BigInteger x) {
      BigInteger r = x;
      if (binary) {
        // Squaring m times is the identity in GF(2^m), so degree − 1 squarings give the square
        // root.
        for (int i = 1; i < degree; i++)
          r = mul(r, r);
        return r;
      }
      r = x.modPow(modulus.add(BigInteger.ONE).shiftRight(2), modulus); // p = 3 mod 4
      // x^((p+1)/4) is a root only if x is a square; the check returns null otherwise.
      return mul(r, r).equals(x) ? r : null;
    }

    ECPoint times(BigInteger s, ECPoint p) {
      // Double-and-add from the neutral point: s = 5 (binary 101) gives P, 2P, 4P + P = 5P; s = 0
      // gives POINT_INFINITY.
      ECPoint r = ECPoint.POINT_INFINITY;
      for (int i = s.bitLength() - 1; i >= 0; i--) {
        r = sum(r, r);
        if (s.testBit(i))
          r = sum(r, p);
      }
      return r;
    }

    byte[] encode(ECPoint p, boolean compressed) {
      // Field size in whole bytes: 32 for secp256r1, 66 for secp521r1, 30 for sect233r1.
      int length = (degree + 7) / 8;
      byte[] out = new byte[1 + (compressed ? 1 : 2) * length];
      BigInteger x = p.getAffineX(), y = p.getAffineY();
      put(x, out, 1, length);
      if (compressed) {
        // The prefix is 2 plus one bit: y's lowest bit (prime) or that of y/x (binary), taken as 0
        // when x is zero and cannot be inverted.
        BigInteger bit = binary ? (x.signum() == 0 ? x : mul(y, inv(x))) : y;
        out[0] = (byte) (2 | (bit.testBit(0) ? 1 : 0));
      } else {
        out[0] = 4;
        put(y, out, 1 + length, length);
      }
      return out;
    }

    private static void put(BigInteger v, byte[] out, int offset, int length) {
      byte[] b = v.toByteArray();
      // Right-aligns v's big-endian bytes behind zero padding; taking only the last n bytes drops
      // the sign byte, so a 32-byte value that toByteArray returns as 33 bytes still fits.
      int n = Math.min(b.length, length);
      System.arraycopy(b, b.length - n, out, offset + length - n, n);
    }
  }
}
