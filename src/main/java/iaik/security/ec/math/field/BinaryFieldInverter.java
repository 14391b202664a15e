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
		GF2Polynomial quotient;
		GF2Polynomial firstDividend = dividend;
		GF2Polynomial firstQuotient = GF2Polynomial.zero();
		GF2Polynomial secondDividend = this.reductionPolynomial.copy();
		GF2Polynomial secondQuotient = divisor;
		// These degrees track the two divisor-side polynomials, starting from the divisor and the
		// reduction polynomial of degree m.
		int firstDividendDegree = secondQuotient.degree();
		int secondDividendDegree = this.degree;
		// Initial count of low zero bits in the divisor, which must be divided out before the loop
		// can compare degrees.
		int x = secondQuotient.lowestSetBit(firstDividendDegree);
		while (true) {
			if (x > 0) {
				firstDividendDegree -= x;
				secondQuotient = secondQuotient.shiftRight(x);
				// Each x^-1 step on the divisor side is mirrored on the dividend side so the two
				// stay in the same ratio modulo the reduction polynomial.
				int z = firstDividend.lowestSetBit(x);
				// divide by x^shift, adding the reduction polynomial whenever the lowest bit is set
				do {
					if (z > 0) {
						firstDividend = firstDividend.shiftRight(z);
						x -= z;
						z = 0;
					} else {
						// An odd value cannot be shifted; adding the reduction polynomial (whose
						// constant term is one) clears the low bit without changing the residue.
						firstDividend = firstDividend.add(this.reductionPolynomial);
						z = firstDividend.lowestSetBit(x);
					}
				} while (x > 0);
			}
			// Degree zero means the divisor side has reached one, so the dividend side now holds
			// the quotient.
			if (firstDividendDegree == 0) {
				return firstDividend;
			}
			// Keep the larger-degree pair in the "second" slots so the following addition lowers
			// the degree.
			if (firstDividendDegree < secondDividendDegree) {
				quotient = secondQuotient;
				secondQuotient = secondDividend;
				secondDividend = quotient;
				x = firstDividendDegree;
				firstDividendDegree = secondDividendDegree;
				secondDividendDegree = x;
				quotient = firstDividend;
				firstDividend = firstQuotient;
				firstQuotient = quotient;
			}
			secondQuotient = secondQuotient.add(secondDividend);
			// Equal degrees cancel the top bit, so the degree is searched again from one below.
			if (firstDividendDegree == secondDividendDegree) {
				firstDividendDegree = secondQuotient.highestBitBelow(firstDividendDegree - 1);
			}
			x = secondQuotient.lowestSetBit(firstDividendDegree);
			firstDividend = firstDividend.add(firstQuotient);
		}
	}
}
