package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * This class holds the constants needed to efficiently perform the Frobenius
 * endomorphism on {@link SexticOverQuadraticTowerExtensionField}.
 */
public final class FrobeniusSexticExtensionOverQuadraticConstants {
  /**
   * Powers 1 to 5 of the base element.
   */
  private final QuadraticExtensionFieldElement[] powersOfElement;
  /**
   * Powers 1 to 4 of the norm of the base element.
   */
  private final PrimeFieldElement[] normPowers;
  /**
   * Powers of the base element multiplied by the matching norm powers.
   */
  private final QuadraticExtensionFieldElement[] combinedConstants;

  /**
   * Precomputes and stores the constants for the Frobenius endomorphism on a
   * {@link SexticOverQuadraticTowerExtensionField}.
   * 
   * @param p The value <code>p</code> used for the exponent <code>(p - 1) / 6</code>.
   * @param element The element whose power is the base element of the constants.
   */
  FrobeniusSexticExtensionOverQuadraticConstants(BigInteger p,
      QuadraticExtensionFieldElement element) {
    /* (p - 1) / 6 */
    final BigInteger pMinusOneOverSix = p.subtract(Constants.BIG_1).divide(Constants.BIG_6);
    // Requires 6 to divide p - 1, since the exponent uses integer division; e.g. p = 13 gives the
    // exponent 2.
    final QuadraticExtensionFieldElement baseElement = 
        element.exponentiate(pMinusOneOverSix);

    this.powersOfElement = new QuadraticExtensionFieldElement[5];
    
    // Index i holds baseElement^(i + 1); only out-of-place operations follow, so each stored power
    // is a separate object.
    this.powersOfElement[0] = baseElement.clone();
    this.powersOfElement[1] = this.powersOfElement[0].squareOutOfPlace();
    this.powersOfElement[2] = this.powersOfElement[1].
        multiplyOutOfPlace(this.powersOfElement[0]);
    // The fourth power is the square of the square, saving one multiplication.
    this.powersOfElement[3] = this.powersOfElement[1].squareOutOfPlace();
    this.powersOfElement[4] = this.powersOfElement[3].
        multiplyOutOfPlace(this.powersOfElement[0]);
    
    // powers of the norm of the base element
    this.normPowers = new PrimeFieldElement[4];
    // normPowers[i] holds N^(i + 1), with N the norm of baseElement; the fourth power again comes
    // from squaring the square.
    this.normPowers[0] = baseElement.getNorm();
    this.normPowers[1] = this.normPowers[0].squareOutOfPlace();
    this.normPowers[2] = this.normPowers[1].multiplyOutOfPlace(
        this.normPowers[0]);
    this.normPowers[3] = this.normPowers[1].squareOutOfPlace();
    
    // each element power multiplied by a norm power, cycling through the first three
    this.combinedConstants = new QuadraticExtensionFieldElement[5];
    // combinedConstants[i] = base^(i + 1) * N^((i mod 3) + 1); e.g. i = 3 pairs base^4 with N, and
    // i = 4 pairs base^5 with N^2.
    for (int i = 0; i < this.combinedConstants.length; i++) {
      this.combinedConstants[i] = this.powersOfElement[i].multiplyByBaseOutOfPlace(this.normPowers[i % 3]);
    }
  }

  /**
   * Multiplies the given {@link ExtensionFieldElement} with the constant needed for computing the 
   * Frobenius endomorphism. Which constant is used, is defined by the parameter <code>mode</code>.
   * 
   * @param fieldElement The element that should be multiplied with one of the precomputed constants.
   * @param mode Defines which constant should be used for the multiplication: 1 = power of the
   * element, 2 = power of the norm, otherwise the combined constant.
   * @param power The power of the constant to use.
   * @return The result of the multiplication of the field element and the constant.
   */
  public ExtensionFieldElement multiplyWithConstant(ExtensionFieldElement fieldElement, int mode,
      int power) {

    // power is 1-based: 1 to 5 for mode 1 and the default, 1 to 4 for mode 2; other values throw
    // ArrayIndexOutOfBoundsException.
    ExtensionFieldElement product;
    switch (mode) {
    case 1:
      product = fieldElement.multiply(this.powersOfElement[power - 1]);
      break;
    case 2:
      product = fieldElement.multiplyByBase(this.normPowers[power - 1]);
      break;
    default:
      product = fieldElement.multiply(this.combinedConstants[power - 1]);
      break;
    }
    return product;
  }
}
