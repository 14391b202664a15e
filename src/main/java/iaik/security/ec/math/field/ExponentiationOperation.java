package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Common interface for doing power computations in finite fields.
 */
interface ExponentiationOperation {

	/**
	 * Implementations may work on the base in place; callers that need the base afterwards should
	 * pass a copy.
	 */
	public GenericFieldElement exponentiate(final GenericFieldElement base, final BigInteger exponent);

	public GenericFieldElement exponentiate(final GenericFieldElement base, final int exponent);
}
