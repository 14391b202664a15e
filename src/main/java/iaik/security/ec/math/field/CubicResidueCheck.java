package iaik.security.ec.math.field;

/**
 * An interface for cubic residue checks in a finite field.
 *
 */
interface CubicResidueCheck {

	/**
	 *
	 * Check if the given element is a cubic residue.
	 * A cubic residue G modulo P is a number that is a cube modulo P.
	 * <p>
	 * G is a cubic residue modulo P if and only if there exists an integer I such that:
	 *
	 * <p align="center">
	 * <tt>
	 * G = I<sup>3</sup> (mod P)
	 * </tt>
	 * </p>
	 * @param checkElement the element to check for cubic residuality
	 * @return {@code true} if the element is a cubic residue
	 */
	boolean isCubicResidue(PrimeFieldElement checkElement);
}
