package iaik.security.ec.math.field;

/**
 * An inverter for binary fields.
 */
final class BinaryFieldInverter implements Inverter<BinaryFieldElement> {

	/**
	 * The field's m.
	 */
	private final int degree;
	/**
	 * The field's reduction polynomial.
	 */
	private final GF2Polynomial reductionPolynomial;

	/**
	 * Initialize a new <code>BinaryFieldInverter</code> for the given
	 * field.
	 *
	 * @param field the field for which the inverter shall work
	 */
	public BinaryFieldInverter (final BinaryField field) {
		this.degree = field.getM();
		this.reductionPolynomial = field.getPolynomial();
	}

	@Override
	public BinaryFieldElement invert(final BinaryFieldElement targetElement) {
		// The argument is overwritten with its own inverse; a zero value has no inverse and is not
		// checked here.
		return targetElement.setValue(this.extendedEuclid(GF2Polynomial.one(), targetElement.getValue()));
	}

	@Override
	public BinaryFieldElement divide(final BinaryFieldElement dividend, final BinaryFieldElement divisor) {
		// The dividend element receives the quotient; the divisor is only read.
		return dividend.setValue(this.extendedEuclid(dividend.getValue(), divisor.getValue()));
	}

	/**
	 * Computes <code>dividend / divisor</code> modulo the reduction polynomial
	 * using a binary extended Euclidean algorithm.
	 */
	private GF2Polynomial extendedEuclid(final GF2Polynomial dividend, final GF2Polynomial divisor) {
		GF2Polynomial t;
		GF2Polynomial b1 = dividend;
		GF2Polynomial b2 = GF2Polynomial.zero();
		GF2Polynomial a2 = this.reductionPolynomial.copy();
		GF2Polynomial a1 = divisor;
		// These degrees track the two divisor-side polynomials, starting from the divisor and the
		// reduction polynomial of degree m.
		int d1 = a1.degree();
		int d2 = this.degree;
		// Initial count of low zero bits in the divisor, which must be divided out before the loop
		// can compare degrees.
		int k1 = a1.lowestSetBit(d1);
		while (true) {
			if (k1 > 0) {
				d1 -= k1;
				a1 = a1.shiftRight(k1);
				// Each x^-1 step on the divisor side is mirrored on the dividend side so the two
				// stay in the same ratio modulo the reduction polynomial.
				int z = b1.lowestSetBit(k1);
				// divide by x^shift, adding the reduction polynomial whenever the lowest bit is set
				do {
					if (z > 0) {
						b1 = b1.shiftRight(z);
						k1 -= z;
						z = 0;
					} else {
						// An odd value cannot be shifted; adding the reduction polynomial (whose
						// constant term is one) clears the low bit without changing the residue.
						b1 = b1.add(this.reductionPolynomial);
						z = b1.lowestSetBit(k1);
					}
				} while (k1 > 0);
			}
			// Degree zero means the divisor side has reached one, so the dividend side now holds
			// the quotient.
			if (d1 == 0) {
				return b1;
			}
			// Keep the larger-degree pair in a1 and b1 so the following addition lowers the
			// degree.
			if (d1 < d2) {
				t = a1;
				a1 = a2;
				a2 = t;
				k1 = d1;
				d1 = d2;
				d2 = k1;
				t = b1;
				b1 = b2;
				b2 = t;
			}
			a1 = a1.add(a2);
			// Equal degrees cancel the top bit, so the degree is searched again from one below.
			if (d1 == d2) {
				d1 = a1.highestBitBelow(d1 - 1);
			}
			k1 = a1.lowestSetBit(d1);
			b1 = b1.add(b2);
		}
	}
}
