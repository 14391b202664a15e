// Stand-in for outside code (the random library's NIST SP 800-90 Hash_DRBG/SHA-256 generator, 128 bits); handed on to the
// JDK's SP 800-90A DRBG (its own mechanism) instantiated with at least that strength.
package iaik.security.random;

public class SHA256SP80090Random extends SP80090Random {

  private static final long serialVersionUID = 1L;

  public SHA256SP80090Random() {
    super(128);
  }
}
