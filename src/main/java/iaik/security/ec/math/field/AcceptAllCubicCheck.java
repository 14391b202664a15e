package iaik.security.ec.math.field;

/**
 * A cubic residue check that accepts every element as a cubic residue.
 */
final class AcceptAllCubicCheck implements CubicResidueCheck {

	/**
	 * Lazily created without synchronisation; concurrent first calls may build more than one
	 * instance, which is harmless as the class has no state.
	 */
	private static AcceptAllCubicCheck instance;
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>Note:</b> {@code true} is returned for every element.
	 * </p>
	 */
	@Override
	public boolean isCubicResidue(final PrimeFieldElement checkElement) {
		// Suits fields where every element is a cube, such as primes not congruent to 1 modulo 3.
		return true;
	}

	public static AcceptAllCubicCheck getInstance() {
		if (instance == null) {
			instance = new AcceptAllCubicCheck();
		}
		return instance;
	}

	/**
	 * Private constructor to enforce singleton.
	 */
	private AcceptAllCubicCheck() {
		
	}
}
