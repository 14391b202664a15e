package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * A simple cubic residue check based on Euler's cubic residue criterion:
 * <p>
 * For P &equiv; 1 (mod 3) and a is not divisible by P, then a is
 * a cubic residue modulo P, if:
 * <p>
 * {@code a^((P - 1)/3) = 1 (mod P)}
 */
class EulerCubicCheck implements CubicResidueCheck {

	/**
	 * The <code>CubicExponent</code> stores the value for doing modular
	 * exponentiation to test if an element is a cubic residue.
	 */
	final BigInteger cubicExponent;

	/**
	 * Initialize a new <code>EulerCubicCheck</code> for the given finite field.
	 *
	 * @param field the field for which cubic residue check should be done
	 */
	public EulerCubicCheck(final PrimeField field) {
		// For P = 7 the exponent is (7 - 1) / 3 = 2. Only meaningful when P is congruent to 1
		// modulo 3.
		this.cubicExponent = field.getP().subtract(Constants.BIG_1).divide(Constants.BIG_3);
	}

	@Override
	public boolean isCubicResidue(final PrimeFieldElement checkElement) {
		// Cloned because exponentiate works in place and must not alter the caller's element.
		return checkElement.clone().exponentiate(this.cubicExponent).isOne();
	}

}
