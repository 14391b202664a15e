package iaik.security.ec.math.field;

/**
 * Inverts many field elements with a single inversion (Montgomery's trick).
 */
final class BatchInverter {

  private static final BatchInverter instance = new BatchInverter();

  static BatchInverter getInstance() {
    return instance;
  }

  private BatchInverter() {
  }

  /**
   * Inverts the given non-zero elements.
   *
   * @param elements the elements to invert; they are not changed
   * @return new objects holding the inverses, in the order of the input
   */
  GenericFieldElement[] invertAll(final GenericFieldElement[] elements) {
    // All elements must be non-zero, because a single zero makes the whole product zero and the
    // one inversion has no result. Example for a, b, c: the prefixes are a, ab, abc; the code
    // inverts abc once and then peels off 1/c, 1/b, 1/a.
    final int n = elements.length;
    final GenericFieldElement[] result = new GenericFieldElement[n];
    // An empty input gives an empty result without any inversion.
    if (n == 0) {
      return result;
    }
    // result[i] holds the product of elements[0..i]
    result[0] = elements[0].clone();
    for (int i = 1; i < n; i++) {
      result[i] = result[i - 1].multiplyOutOfPlace(elements[i]);
    }
    // inverse holds the inverse of the product of elements[0..i]
    GenericFieldElement inverse = result[n - 1].invert();
    // Runs down to i = 1 only, because when the loop ends inverse already holds 1/elements[0].
    for (int i = n - 1; i > 0; i--) {
      // The product is taken out of place first, so inverse is still 1/(elements[0..i]) here and
      // result[i] becomes 1/elements[i].
      result[i] = inverse.multiplyOutOfPlace(result[i - 1]);
      // Removes elements[i] from the product: inverse becomes 1/(elements[0..i-1]) for the next
      // round.
      inverse = inverse.multiply(elements[i]);
    }
    result[0] = inverse;
    return result;
  }
}
