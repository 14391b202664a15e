/*
 * For three primes, compares PrimeFieldElement arithmetic with BigInteger mod p on seeded random
 * operands. It checks that out-of-place operations leave their operands unchanged and that
 * in-place chains return the receiver. It also round-trips the fixed-length byte encoding. A
 * second test uses three primes in different residue classes: squareRoot must return a root for
 * quadratic residues and null for non-residues.
 */
package iaik.security.ec.math.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

/**
 * Prime-field arithmetic through {@link PrimeFieldByPrimeFactory}, checked against BigInteger.
 */
public class PrimeFieldTest {

  private static final BigInteger P256 = new BigInteger(
      "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16);

  /**
   * P521 is 2^521 - 1.
   */
  private static final BigInteger P521 = BigInteger.ONE.shiftLeft(521).subtract(BigInteger.ONE);

  private static final BigInteger BRAINPOOL_P256 = new BigInteger(
      "A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377", 16);

  /**
   * The fixed seed makes every run use the same operands.
   */
  private final Random random = new Random(4);

  private BigInteger randomBelow(final BigInteger p) {
    // Eight extra bits keep the reduction close to uniform. mod (p-1) then +1 gives values from 1
    // to p-1, never zero, so invert and divide are defined; for p = 7 the mod gives 0..5 and the
    // result is 1..6.
    return new BigInteger(p.bitLength() + 8, this.random).mod(p.subtract(BigInteger.ONE))
        .add(BigInteger.ONE);
  }

  @Test
  public void arithmeticMatchesBigInteger() {
    for (final BigInteger p : new BigInteger[] { P256, P521, BRAINPOOL_P256 }) {
      final PrimeField field = PrimeFieldByPrimeFactory.getField(p);
      for (int i = 0; i < 20; i++) {
        final BigInteger a = randomBelow(p);
        final BigInteger b = randomBelow(p);
        // The exponent is any value below 2^bitLength(p), so it may exceed p.
        final BigInteger e = new BigInteger(p.bitLength(), this.random);
        final PrimeFieldElement x = field.newElement(a);
        final PrimeFieldElement y = field.newElement(b);

        assertEquals(a.add(b).mod(p), x.addOutOfPlace(y).toBigInteger());
        assertEquals(a.subtract(b).mod(p), x.subtractOutOfPlace(y).toBigInteger());
        assertEquals(a.multiply(b).mod(p), x.multiplyOutOfPlace(y).toBigInteger());
        assertEquals(a.multiply(a).mod(p), x.squareOutOfPlace().toBigInteger());
        assertEquals(a.modInverse(p), x.clone().invert().toBigInteger());
        assertEquals(a.multiply(b.modInverse(p)).mod(p), x.clone().divide(y).toBigInteger());
        assertEquals(a.modPow(e, p), x.exponentiate(e).toBigInteger());
        // the operations above leave their operands unchanged
        assertEquals(a, x.toBigInteger());
        assertEquals(b, y.toBigInteger());
        // in-place operations change and return their receiver
        final PrimeFieldElement z = x.clone();
        // z goes from a to a+b, then b, 3b, 3b/2 and finally -(3b/2) mod p, the value asserted
        // below.
        assertSame(z, z.add(y).subtract(x).multiplyBy3().divideBy2().negate());
        assertEquals(b.multiply(BigInteger.valueOf(3)).multiply(BigInteger.valueOf(2).modInverse(p))
            .negate().mod(p), z.toBigInteger());

        // x squared is always a residue, so squareRoot returns a root; it may be -a, hence
        // squaring again.
        final PrimeFieldElement root = x.squareOutOfPlace().squareRoot();
        assertEquals(a.multiply(a).mod(p), root.square().toBigInteger());

        final byte[] encoded = x.toByteArray();
        // The encoding has ceil(bits/8) bytes: 32 for P256 and 66 for P521.
        assertEquals((p.bitLength() + 7) / 8, encoded.length);
        assertEquals(x, field.newElement(encoded));
      }
    }
  }

  @Test
  public void squareRootAlgorithms() {
    // p = 3 mod 4 (P-256), p = 5 mod 8 (2^255 - 19), p = 1 mod 8 for Tonelli-Shanks (P-224)
    final BigInteger[] primes = { P256, BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19)),
        BigInteger.ONE.shiftLeft(224).subtract(BigInteger.ONE.shiftLeft(96)).add(BigInteger.ONE) };
    for (final BigInteger p : primes) {
      final PrimeField field = PrimeFieldByPrimeFactory.getField(p);
      // For odd p this is (p-1)/2; by Euler's criterion a nonzero a is a residue exactly when
      // a^((p-1)/2) = 1.
      final BigInteger halfOrder = p.shiftRight(1);
      int residues = 0;
      int nonResidues = 0;
      // About half of random values are residues, so the loop soon finds at least three of each
      // kind.
      while (residues < 3 || nonResidues < 3) {
        final BigInteger a = randomBelow(p);
        final PrimeFieldElement root = field.newElement(a).squareRoot();
        if (a.modPow(halfOrder, p).equals(BigInteger.ONE)) {
          assertEquals(a, root.square().toBigInteger());
          residues++;
        } else {
          assertNull(root);
          nonResidues++;
        }
      }
    }
  }
}
