/*
 * Takes the generators P and Q of both groups of the type 3 ate pairing on BN_P254 and random
 * nonzero a and b below the group order r. It checks bilinearity, e(aP, bQ) = e(P, Q)^(ab), and
 * that the result is not one.
 */
package iaik.security.ec.math.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import iaik.security.ec.math.field.ExtensionFieldElement;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

/**
 * Job L: the ate pairing on a built-in Barreto-Naehrig curve is bilinear and not degenerate.
 */
public class PairingTest {

  @Test
  public void pairingIsBilinear() {
    final Pairing pairing = AtePairingOverBarretoNaehrigCurveFactory.getPairing(PairingTypes.TYPE_3, "BN_P254");
    final ECPoint p = pairing.getGroup1().getGenerator();
    final ECPoint q = pairing.getGroup2().getGenerator();
    final BigInteger r = pairing.getGroup1().getOrder();
    final Random random = new Random();
    // With k the bit length of r, the draw is uniform in [0, 2^(k-1)), so after adding one, a lies
    // in [1, 2^(k-1)], which is nonzero and below r.
    final BigInteger a = new BigInteger(r.bitLength() - 1, random).add(BigInteger.ONE);
    final BigInteger b = new BigInteger(r.bitLength() - 1, random).add(BigInteger.ONE);

    // The multiplications act on clones, so p and q go unscaled into the right-hand pairing.
    final ExtensionFieldElement left = pairing.pair(p.clone().multiplyPoint(a), q.clone().multiplyPoint(b));
    final ExtensionFieldElement right = pairing.pair(p, q).exponentiate(a.multiply(b));

    assertEquals(right, left);
    // With a and b nonzero below the prime r, ab is not a multiple of r, so a result of one would
    // mean a degenerate pairing.
    assertFalse(left.isOne());
  }
}
