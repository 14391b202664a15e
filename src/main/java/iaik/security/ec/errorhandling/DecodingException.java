/*
 * Checked exception for decoding failures, built from a message alone or from a message and its
 * cause.
 */
package iaik.security.ec.errorhandling;

/**
 * Checked exception of the EC provider.
 */
public class DecodingException extends Exception {

  private static final long serialVersionUID = 1L;

  public DecodingException(String message) {
    super(message);
  }

  public DecodingException(String message, Throwable cause) {
    super(message, cause);
  }
}
