package iaik.security.ec.errorhandling;

/**
 * Unchecked exception of the EC provider.
 */
public class IllegalArithmeticalOperationException extends RuntimeException {

  /**
   * A fixed serial version keeps the serialized form independent of a computed hash.
   */
  private static final long serialVersionUID = 1L;

  public IllegalArithmeticalOperationException(String message) {
    super(message);
  }
}
