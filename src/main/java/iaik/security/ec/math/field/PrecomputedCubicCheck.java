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
		final int fDiv3 = isDivisibleBy(f, 3);
		/* 9 */
		final int fDiv9 = isDivisibleBy(f, 9);
		final int epsilonPlusFDiv9 = isDivisibleBy(epsilonPlusF, 9);
		final int epsilonMinusFDiv9 = isDivisibleBy(epsilonMinusF, 9);
		/* 15 */
		final int fDiv15 = isDivisibleBy(f, 15);
		final int epsilonDiv5 = isDivisibleBy(epsilon, 5);
		final int epsilonPlusFDiv15 = isDivisibleBy(epsilonPlusF, 15);
		final int epsilonMinusFDiv15 = isDivisibleBy(epsilonMinusF, 15);
		final int twoEpsilonPlusFDiv15 = isDivisibleBy(twoTimesEpsilonPlusF, 15);
		final int twoEpsilonMinusFDiv15 = isDivisibleBy(twoTimesEpsilonMinusF, 15);
		/* 9: Second batch */
		final int epsilonPlus2FDiv9 = isDivisibleBy(epsilonPlusTwoTimesF, 9);
		final int epsilonMinus2FDiv9 = isDivisibleBy(epsilonMinusTwoTimesF, 9);
		/* 21 */
		final int fDiv21 = isDivisibleBy(f, 21);
		final int epsilonDiv7 = isDivisibleBy(epsilon, 7);
		final int epsilonPlusFDiv21 = isDivisibleBy(epsilonPlusF, 21);
		final int epsilonMinusFDiv21 = isDivisibleBy(epsilonMinusF, 21);
		final int epsilonPlus4FDiv7 = isDivisibleBy(epsilonPlusFourTimesF, 7);
		final int epsilonMinus4FDiv7 = isDivisibleBy(epsilonMinusFourTimesF, 7);
		final int twoEpsilonPlusFDiv7 = isDivisibleBy(twoTimesEpsilonPlusF, 7);
		final int twoEpsilonMinusFDiv7 = isDivisibleBy(twoTimesEpsilonMinusF, 7);
		// Bit 0 is for 2, bit 1 for 3, bit 2 for 5, bit 3 for 6 and bit 4 for 7; a bit is set when
		// any listed condition holds.
		this.residueMask = fDiv3
				| (fDiv9 | epsilonPlusFDiv9 | epsilonMinusFDiv9) << 1
				| (fDiv15 | epsilonDiv5 & fDiv3 | epsilonPlusFDiv15 | epsilonMinusFDiv15 | twoEpsilonPlusFDiv15
						| twoEpsilonMinusFDiv15) << 2
				| (fDiv9 | epsilonPlus2FDiv9 | epsilonMinus2FDiv9) << 3
				| (fDiv21 | epsilonDiv7 & fDiv3 | epsilonPlusFDiv21 | epsilonMinusFDiv21 | epsilonPlus4FDiv7
						| epsilonMinus4FDiv7 | twoEpsilonPlusFDiv7 | twoEpsilonMinusFDiv7) << 4;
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
