package iaik.security.ec.errorhandling;

/**
 * Checked exception of the EC provider.
 */
public class InvalidCurveException extends Exception {

  /**
   * A fixed serial version keeps the serialized form independent of a computed hash.
   */
  private static final long serialVersionUID = 1L;

  public InvalidCurveException(String message) {
    super(message);
  }
}
