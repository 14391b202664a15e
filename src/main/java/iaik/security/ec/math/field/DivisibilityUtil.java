package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Small utility class for common divisibility checks.
 */
final class DivisibilityUtil {

	/**
	 * Check if the given number is even.
	 * 
	 * @param number the number to check
	 * @return {@code true} if the number is even
	 */
	public static boolean isEven(final BigInteger number) {
		// Bit 0 of a BigInteger is read in two's complement, so negatives are also handled
		// correctly.
		return !number.testBit(0);
	}

	/**
	 * Check if the given number is divisible by 4.
	 * 
	 * @param number the number
	 * @return {@code true} if the number is divisible by four
	 */
	public static boolean isDivisibleBy4(final BigInteger number) {
		// Only the low 32 bits are read, which is enough because 4 divides 2^32.
		return (number.intValue() & 0x3) == 0;
	}

	/**
	 * Check if the given number is divisible by the given divisor.
	 * 
	 * @param number the number
	 * @param divisor the divisor
	 * @return <code>true</code> if the divisor does divide the number
	 */
	public static boolean isDivisibleBy(BigInteger number, final int divisor) {
		boolean result;
		// Negative numbers are reduced to their absolute value, since divisibility does not depend
		// on sign.
		if (number.signum() < 0) {
			result = isDivisibleBy(number.negate(), divisor);
		} else {
			switch (divisor) {
				case 2:
					result = isEven(number);
					break;
				case 4:
					result = isDivisibleBy4(number);
					break;
				default:
					// A divisor of zero or below makes BigInteger.mod throw ArithmeticException.
					result = number.mod(BigInteger.valueOf(divisor)).signum() == 0;
			}
		}
		return result;
	}
}
