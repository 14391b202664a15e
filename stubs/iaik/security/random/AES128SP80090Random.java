// Stand-in for outside code (the random library's NIST SP 800-90 CTR_DRBG/AES-128 generator, 128 bits); handed on to the
// JDK's SP 800-90A DRBG (its own mechanism) instantiated with at least that strength.
package iaik.security.random;

public class AES128SP80090Random extends SP80090Random {

  private static final long serialVersionUID = 1L;

  public AES128SP80090Random() {
    super(128);
  }
}
