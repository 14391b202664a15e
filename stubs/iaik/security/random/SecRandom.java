// Stand-in for outside code (the random library's default generator); handed on to the JDK's SecureRandom.
package iaik.security.random;

import java.security.SecureRandom;

public final class SecRandom {

  private static final SecureRandom DEFAULT = new SecureRandom();

  private SecRandom() {
  }

  public static SecureRandom getDefault() {
    return DEFAULT;
  }
}
