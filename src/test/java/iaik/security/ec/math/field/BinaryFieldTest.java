/*
 * Checks GF(2^m) arithmetic of BinaryField against a plain bitwise polynomial reference, for two
 * fields built by bit length and two by reduction polynomial. It tests addition, multiplication,
 * squaring, inversion, square roots, and solving z^2 + z = a, both with solveEquation and with the
 * table-based solver when tables exist. A reducible trinomial must be rejected.
 */
package iaik.security.ec.math.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class BinaryFieldTest {

  private static final BigInteger ONE = BigInteger.ONE;

  /**
   * Bit 0 is always set, so poly(233, 74) is x^233 + x^74 + 1.
   */
  private static BigInteger poly(int... bits) {
    BigInteger p = ONE;
    for (int b : bits) {
      p = p.setBit(b);
    }
    return p;
  }

  /** Reference: a * b mod f over GF(2), coefficients as bits. */
  private static BigInteger mul(BigInteger a, BigInteger b, BigInteger f) {
    BigInteger r = BigInteger.ZERO;
    // This is Horner's rule from the top bit of b: multiply r by x, reduce, then add a when the
    // bit is set. Example with f = x^2+x+1 (0b111) and a = b = x (0b10): bit 1 gives r = 0b10; bit
    // 0 shifts to 0b100, bit 2 is set, and XOR with 0b111 gives 0b11, so x*x = x+1.
    for (int i = b.bitLength() - 1; i >= 0; i--) {
      r = r.shiftLeft(1);
      // r has degree below m = deg f before the shift, so a single XOR with f brings degree m back
      // down; a must itself be reduced.
      if (r.testBit(f.bitLength() - 1)) {
        r = r.xor(f);
      }
      if (b.testBit(i)) {
        r = r.xor(a);
      }
    }
    return r;
  }

  @Test
  public void arithmeticMatchesPolynomialReference() {
    // The factories are expected to pick x^233+x^74+1 and x^94+x^21+1 for 233 and 94 bits, which
    // the assertion below checks.
    BigInteger[] polys = { poly(233, 74), poly(283, 12, 7, 5), poly(131, 8, 3, 2), poly(94, 21) };
    BinaryField[] fields = { BinaryFieldByBitLengthFactory.getField(233),
        BinaryFieldByIrreducibleFactory.getField(polys[1]),
        BinaryFieldByIrreducibleFactory.getField(polys[2]),
        BinaryFieldByBitLengthFactory.getField(94) };
    Random rnd = new Random(1);
    for (int n = 0; n < fields.length; n++) {
      BinaryField field = fields[n];
      BigInteger f = polys[n];
      int m = f.bitLength() - 1;
      assertEquals(f, field.getReductionPolynomial());
      // getPrecomputedTables gives null when m has no tables; then zTables reuses z.
      long[][][] tables = MultiplierFactory.getPrecomputedTables(m);
      for (int i = 0; i < 10; i++) {
        // m random bits give a polynomial of degree below m, so a is already reduced.
        BigInteger a = new BigInteger(m, rnd);
        BigInteger b = new BigInteger(m, rnd);
        BinaryFieldElement x = field.newElement(a);
        BinaryFieldElement y = field.newElement(b);
        assertEquals(a.xor(b), x.clone().add(y).toBigInteger());
        assertEquals(mul(a, b, f), x.multiplyOutOfPlace(y).toBigInteger());
        assertEquals(mul(a, a, f), x.squareOutOfPlace().toBigInteger());
        assertEquals(ONE, mul(a, x.clone().invert().toBigInteger(), f));
        BigInteger root = x.clone().squareRoot().toBigInteger();
        assertEquals(a, mul(root, root, f));

        BinaryFieldElement[] z = field.solveEquation(x);
        BinaryFieldElement[] zTables = tables == null ? z
            : MultiplierFactory.createQuadraticSolver(field, tables[0], tables[1]).solveQuadratic(x);
        // The trace of a decides solvability: with trace 1, z^2 + z = a has no root and both
        // solvers must return null.
        if (traceOf(a, f, m) == 1) {
          assertNull(z);
          assertNull(zTables);
          continue;
        }
        for (BinaryFieldElement root2 : new BinaryFieldElement[] { z[0], z[1], zTables[0] }) {
          BigInteger r = root2.toBigInteger();
          assertEquals(a, mul(r, r, f).xor(r));
        }
        // The two roots are z and z+1, so their XOR must be exactly 1.
        assertEquals(ONE, z[0].toBigInteger().xor(z[1].toBigInteger()));
      }
    }
  }

  private static int traceOf(BigInteger a, BigInteger f, int m) {
    // Sums a^(2^i) for i below m; the result lies in GF(2), so intValue is 0 or 1.
    BigInteger sum = BigInteger.ZERO;
    BigInteger s = a;
    for (int i = 0; i < m; i++) {
      sum = sum.xor(s);
      s = mul(s, s, f);
    }
    return sum.intValue();
  }

  @Test
  public void reducibleTrinomialIsRejected() {
    // x^5 + x + 1 = (x^2 + x + 1)(x^3 + x^2 + 1)
    try {
      // poly(5, 1) is x^5 + x + 1, which the factory must refuse with IllegalArgumentException.
      BinaryFieldByIrreducibleFactory.getField(poly(5, 1));
      fail();
    } catch (IllegalArgumentException expected) {
      // rejected as reducible
    }
  }
}
