/*
 * Builds the prime field for the BN prime P and checks F_p^2 and F_p^12 from
 * ExtensionFieldFactory. Both get random checks of inverse and distributivity. F_p^2 also has its
 * square roots checked, and F_p^12 must have applyFrobenius(i) match raising to P i times.
 */
package iaik.security.ec.math.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

/**
 * Arithmetic of F_p^2 and of the tower F_p^12 over the BN254 prime
 * p = 36u^4 + 36u^3 + 24u^2 + 6u + 1 with u = -(2^62 + 2^55 + 1).
 */
public class ExtensionFieldTest {

  /**
   * Sets bits 62, 55 and 0 and then negates, giving U as a negative number.
   */
  private static final BigInteger U = BigInteger.ONE.shiftLeft(62).setBit(55).setBit(0).negate();

  /**
   * U is negative, so the odd-power terms are negative, but the 36u^4 term dominates and keeps P
   * positive.
   */
  private static final BigInteger P = U.pow(4).multiply(BigInteger.valueOf(36))
      .add(U.pow(3).multiply(BigInteger.valueOf(36))).add(U.pow(2).multiply(BigInteger.valueOf(24)))
      .add(U.multiply(BigInteger.valueOf(6))).add(BigInteger.ONE);

  private static final PrimeField FP = PrimeFieldByPrimeFactory.getField(P);

  private static void checkInverseAndDistributivity(ExtensionField field) {
    // a is drawn nonzero so it has an inverse; b and c may be any element.
    ExtensionFieldElement a = (ExtensionFieldElement) field.getUniformlyRandomNonZeroElement();
    ExtensionFieldElement b = (ExtensionFieldElement) field.getUniformlyRandomElement();
    ExtensionFieldElement c = (ExtensionFieldElement) field.getUniformlyRandomElement();
    // Inverting a clone keeps a as the left factor.
    assertTrue(a.multiplyOutOfPlace(a.clone().invert()).isOne());
    assertEquals(a.multiplyOutOfPlace(b).add(a.multiplyOutOfPlace(c)),
        a.multiplyOutOfPlace(b.addOutOfPlace(c)));
  }

  @Test
  public void quadraticField() {
    QuadraticExtensionField fp2 = (QuadraticExtensionField) ExtensionFieldFactory.getField(FP, 2);
    checkInverseAndDistributivity(fp2);

    QuadraticExtensionFieldElement x = (QuadraticExtensionFieldElement) fp2.getUniformlyRandomElement();
    QuadraticExtensionFieldElement square = x.squareOutOfPlace();
    // A square always has a root, but the root found may be -x, so the test squares it again
    // rather than comparing with x.
    assertEquals(square, square.clone().squareRoot().square());
    // u^2 = -1 has no root in F_p, so its root u is found through the other branch
    QuadraticExtensionFieldElement minusOne = fp2.getOne().negate();
    assertEquals(minusOne, minusOne.clone().squareRoot().square());
  }

  @Test
  public void sexticTowerField() {
    ExtensionField fp12 = ExtensionFieldFactory.getField(FP, 12);
    // The field size of F_p^12 must be exactly twelve times that of F_p.
    assertEquals(12 * FP.getFieldSize(), fp12.getFieldSize());
    checkInverseAndDistributivity(fp12);

    ExtensionFieldElement x = (ExtensionFieldElement) fp12.getUniformlyRandomElement();
    ExtensionFieldElement power = x.clone();
    // After step i, power holds x^(P^i), compared with applyFrobenius(i) on a fresh clone for i
    // from 1 to 11.
    for (int i = 1; i < 12; i++) {
      power = power.exponentiate(P);
      assertEquals("Frobenius " + i, power, x.clone().applyFrobenius(i));
    }
  }
}
