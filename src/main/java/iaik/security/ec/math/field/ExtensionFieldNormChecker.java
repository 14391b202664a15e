package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * Decides, based on the norm of an extension field element, whether roots of a
 * given degree are suitable for that element.
 */
final class ExtensionFieldNormChecker {

  /**
   * The extension field under consideration.
   */
  final ExtensionField extensionField;

  /**
   * The base field of {@link #extensionField}.
   */
  final PrimeField baseField;

  /**
   * The value <code>p - 1</code> where <code>p</code> is the prime of
   * {@link #baseField}.
   */
  final BigInteger baseFieldOrderMinusOne;

  /**
   * Flag indicating whether <code>p^n = 1 mod 4</code>, where <code>n</code>
   * is the degree of the extension field over its base field.
   */
  final boolean primePowerCongruentOneMod4;

  /**
   * Creates a new checker for the given extension field.
   * 
   * @param field The extension field.
   */
  public ExtensionFieldNormChecker(ExtensionField field) {
    extensionField = field;
    baseField = field.getBaseField();
    baseFieldOrderMinusOne = baseField.getP().subtract(Constants.BIG_1);
    // The flag tests p^n, not p, with n the extension degree; e.g. p = 3 mod 4 and n = 2 give p^2
    // = 9 = 1 mod 4, so it is true. The field must be an AbstractExtensionField or the cast
    // throws.
    primePowerCongruentOneMod4 = (baseField.getP().modPow(degreeAsBigInteger((AbstractExtensionField) field),
        Constants.BIG_4).intValue() & 3) == 1;
  }

  /**
   * Decides whether the given <code>degree</code> is suitable for the given
   * element.
   * <p>
   * The following conditions are checked for the prime factors q_1, ..., q_m
   * of the given <code>degree</code>:
   * <ul>
   * <li>q_i | p - 1 for all i
   * <li>the norm of x is not a q_i-th residue for any i
   * <li>if degree = 0 mod 4, then p^n needs to be congruent one mod four
   * </ul>
   * 
   * @param degree The degree of the root.
   * @param degreeFactors Prime factorization of the root's degree.
   * @param residue Element x.
   * 
   * @return <code>true</code> if all conditions above hold
   */
  public boolean isSuitableRootDegree(int degree, int[] degreeFactors,
      ExtensionFieldElement residue) {
    final PrimeFieldElement ns = residue.getNorm();

    // Every prime factor must divide p - 1 and leave the norm a non-residue; the first failing
    // factor returns false. An empty factor array skips the loop, leaving only the mod-4 check.
    for (int q_i : degreeFactors) {
      if (DivisibilityUtil.isDivisibleBy(baseFieldOrderMinusOne, q_i)) {
        if (ns.isQthResidue(q_i)) {
          // the norm is a q_i-th residue
          return false;
        }
      } else { // q_i does not divide p - 1
        return false;
      }
    }

    // if 4 divides the degree, p^n has to be 1 mod 4
    if ((degree & 3) == 0) {
      if (!primePowerCongruentOneMod4) {

        return false;
      }
    }

    return true;
  }

  private static BigInteger degreeAsBigInteger(AbstractExtensionField extensionField) {
    return BigInteger.valueOf(extensionField.getDegreeOverBaseField());
  }
}
