// Stand-in for outside code (the utility library's unchecked error for states that cannot occur); no work to
// hand on.
package iaik.utils;

public class InternalErrorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public InternalErrorException(String message) {
    super(message);
  }

  public InternalErrorException(Throwable cause) {
    super(cause);
  }
}
