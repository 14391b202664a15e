package iaik.security.ec.math.field;

/**
 * Factory for extension fields.
 * 
 */
public final class ExtensionFieldFactory {

  /**
   * Get the extension field of degree d over GF(p).
   * 
   * @param baseField GF(p)
   * @param degree The extension degree d
   * @return The extension field of degree d over <code>baseField</code>
   */
  public static ExtensionField getField(final PrimeField baseField,
      final int degree) {
    AbstractExtensionField result = null;
    switch (degree) {
      case 2:
        result = QuadraticExtensionFieldByPrimeFactory.getField(baseField.getP());
        break;
      case 12:
        // Degree 12 is built as a sextic tower over the degree-2 field, so the quadratic field is
        // obtained first through the degree-2 branch of this same method.
        result = SexticOverQuadraticTowerExtensionFieldFactory.getField((QuadraticExtensionField) getField(baseField, 2));
        break;
      default:
        result = null;
    }
    // Any degree other than 2 or 12, or a factory returning null, raises IllegalArgumentException;
    // this method never returns null.
    if (result == null) {
      throw new IllegalArgumentException(
          "Unable to construct extension field of degree " + degree + " over "
              + baseField + ".");
    }
    return result;
  }

  /**
   * Get the extension field of degree d over K.
   * 
   * @param baseField K
   * @param degree The extension degree d
   * @return The extension field of degree d over <code>baseField</code>
   */
  public static ExtensionField getField(final ExtensionField baseField,
      final int degree) {
    SexticOverQuadraticTowerExtensionField result = null;
    switch (degree) {
      case 6:
        // Only a base of degree 2 over its own base reaches the cast; any other base leaves result
        // null and raises the exception below.
        if (baseField.getDegreeOverBaseField() == 2) {
          result = SexticOverQuadraticTowerExtensionFieldFactory.getField((QuadraticExtensionField) baseField);
        }
        break;
      default:
        result = null;
    }
    if (result == null) {
      throw new IllegalArgumentException(
          "Unable to construct extension field of degree " + degree + " over "
              + baseField + ".");
    }
    return result;
  }

  /**
   * Private constructor to ensure no instances are created.
   */
  private ExtensionFieldFactory() {
  }
}
