package iaik.security.ec.math.field;

/**
 * An algorithm computing square roots of quadratic residues in a prime field.
 */
interface SquareRootAlgorithm {

  /**
   * Computes a square root of the given element, which must be a quadratic residue.
   *
   * @param element The element of which a square root is to be computed.
   * @return A square root of <code>element</code>.
   */
  PrimeFieldElement sqrt(PrimeFieldElement element);
}
