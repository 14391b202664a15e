package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * A cubic residue check where the test for the elements 2, 3, 5, 6 and 7
 * has been precomputed.
 */
final class PrecomputedCubicCheck extends EulerCubicCheck {

	/**
	 * Bit mask of the precomputed results for 2, 3, 5, 6 and 7 (lowest bit first).
	 */
	private final int residueMask;
	/**
	 * Cubic residue: 2.
	 */
	private final PrimeFieldElement elementTwo;
	/**
	 * Cubic residue: 3.
	 */
	private final PrimeFieldElement elementThree;
	/**
	 * Cubic residue: 5.
	 */
	private final PrimeFieldElement elementFive;
	/**
	 * Cubic residue: 6.
	 */
	private final PrimeFieldElement elementSix;
	/**
	 * Cubic residue: 7.
	 */
	private final PrimeFieldElement elementSeven;

	/**
	 * Initialize a new <code>PrecomputedCubicCheck</code> for the given field.
	 *
	 * @param field the field for which cubic residue check should be done
	 * @param epsilon the first value used for the precomputation
	 * @param f the second value used for the precomputation
	 */
	public PrecomputedCubicCheck(final PrimeField field, final BigInteger epsilon, final BigInteger f) {
		// The base exponent is still needed for every element other than 0, 1, 2, 3, 5, 6 and 7.
		super(field);

		// These combinations of epsilon and f are tested for divisibility by 3, 5, 7, 9, 15 and 21
		// to decide each small element without exponentiation.
		final BigInteger epsilonPlusF = epsilon.add(f);
		final BigInteger epsilonMinusF = epsilon.subtract(f);
		final BigInteger twoTimesEpsilon = epsilon.shiftLeft(1);
		final BigInteger twoTimesEpsilonPlusF = twoTimesEpsilon.add(f);
		final BigInteger twoTimesEpsilonMinusF = twoTimesEpsilon.subtract(f);
		final BigInteger twoTimesF = f.shiftLeft(1);
		final BigInteger epsilonMinusTwoTimesF = epsilon.subtract(twoTimesF);
		final BigInteger epsilonPlusTwoTimesF = epsilon.add(twoTimesF);
		final BigInteger fourTimesF = twoTimesF.shiftLeft(1);
		final BigInteger epsilonPlusFourTimesF = epsilon.add(fourTimesF);
		final BigInteger epsilonMinusFourTimesF = epsilon.subtract(fourTimesF);
		/* 3 */
		final int isCubicFF = isDivisibleBy(f, 3);
		/* 9 */
		final int isCubicFFF = isDivisibleBy(f, 9);
		final int isCubicAFF = isDivisibleBy(epsilonPlusF, 9);
		final int isCubicBFF = isDivisibleBy(epsilonMinusF, 9);
		/* 15 */
		final int isCubicFFFFF = isDivisibleBy(f, 15);
		final int isCubicAAFFF = isDivisibleBy(epsilon, 5);
		final int isCubicAFFFF = isDivisibleBy(epsilonPlusF, 15);
		final int isCubicBFFFF = isDivisibleBy(epsilonMinusF, 15);
		final int isCubicABAFF = isDivisibleBy(twoTimesEpsilonPlusF, 15);
		final int isCubicBBAFF = isDivisibleBy(twoTimesEpsilonMinusF, 15);
		/* 9: Second batch */
		final int isCubicBBFFF = isDivisibleBy(f, 9);
		final int isCubicAABFF = isDivisibleBy(epsilonPlusTwoTimesF, 9);
		final int isCubicBBABF = isDivisibleBy(epsilonMinusTwoTimesF, 9);
		/* 21 */
		final int isCubicAAAFFFF = isDivisibleBy(f, 21);
		final int isCubicAAAAAFF = isDivisibleBy(epsilon, 7);
		final int isCubicAAAFFFFFF = isDivisibleBy(epsilonPlusF, 21);
		final int isCubicAAABFFFFF = isDivisibleBy(epsilonMinusF, 21);
		final int isCubicAAAABBF = isDivisibleBy(epsilonPlusFourTimesF, 7);
		final int isCubicAAAABBAF = isDivisibleBy(epsilonMinusFourTimesF, 7);
		final int isCubicFABFFFF = isDivisibleBy(twoTimesEpsilonPlusF, 7);
		final int isCubicFFABBBAF = isDivisibleBy(twoTimesEpsilonMinusF, 7);
		// Bit 0 is for 2, bit 1 for 3, bit 2 for 5, bit 3 for 6 and bit 4 for 7; a bit is set when
		// any listed condition holds.
		this.residueMask = isCubicFF
				| (isCubicFFF | isCubicAFF | isCubicBFF) << 1
				| (isCubicFFFFF | isCubicAAFFF & isCubicFF | isCubicAFFFF | isCubicBFFFF | isCubicABAFF
						| isCubicBBAFF) << 2
				| (isCubicBBFFF | isCubicAABFF | isCubicBBABF) << 3
				| (isCubicAAAFFFF | isCubicAAAAAFF & isCubicFF | isCubicAAAFFFFFF | isCubicAAABFFFFF | isCubicAAAABBF
						| isCubicAAAABBAF | isCubicFABFFFF | isCubicFFABBBAF) << 4;
		/* Now create the corresponding elements. */
		this.elementTwo = field.newElement(Constants.BIG_2, false);
		// Each element is compared by equals only.
		this.elementThree = field.newElement(Constants.BIG_3, false);
		this.elementFive = field.newElement(Constants.BIG_5);
		this.elementSix = field.newElement(Constants.BIG_6);
		this.elementSeven = field.newElement(Constants.BIG_7);
	}

	@Override
	public boolean isCubicResidue(final PrimeFieldElement checkElement) {
		// Zero and one are cubes of themselves, so no mask or exponentiation is needed.
		if (checkElement.isZero() || checkElement.isOne()) {
			return true;
		}
		boolean result;
		// The chain order must match the mask bit order given above.
		if (checkElement.equals(this.elementTwo)) {
			result = (this.residueMask & 0x1) != 0;
		} else if (checkElement.equals(this.elementThree)) {
			result = (this.residueMask & 0x2) != 0;
		} else if (checkElement.equals(this.elementFive)) {
			result = (this.residueMask & 0x4) != 0;
		} else if (checkElement.equals(this.elementSix)) {
			result = (this.residueMask & 0x8) != 0;
		} else if (checkElement.equals(this.elementSeven)) {
			result = (this.residueMask & 0x10) != 0;
		} else {
			// Any other element falls back to Euler's criterion.
			result = super.isCubicResidue(checkElement);
		}
		return result;
	}

	/**
	 * Check if the given number is divisible by the given divisor.
	 * 
	 * @param number the number
	 * @param divisor the divisor
	 * @return <code>1</code> if the divisor does divide the number, <code>0</code> otherwise
	 * @see DivisibilityUtil#isDivisibleBy(BigInteger, int)
	 */
	private static int isDivisibleBy(final BigInteger number, final int divisor) {
		// Returned as an int so results can be combined with bitwise operators into the mask.
		return DivisibilityUtil.isDivisibleBy(number, divisor) ? 1 : 0;
	}
}
