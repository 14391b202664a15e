package iaik.security.ec.errorhandling;

import java.security.spec.InvalidParameterSpecException;

/**
 * Thrown when curve parameters are invalid or not supported.
 */
public class InvalidCurveParameterSpecException extends InvalidParameterSpecException {

  private static final long serialVersionUID = 1L;

  /**
   * This is still an InvalidParameterSpecException, so callers catching that type also get it.
   */
  public InvalidCurveParameterSpecException(String message) {
    super(message);
  }
}
