package demo;

import iaik.security.random.SecRandom;
import iaik.security.ssl.PreSharedKey;

/**
 * Key material for the demo key stores; {@link demo.ecc.SetupEccKeyStore} takes its pre-shared key from here.
 */
public class SetupKeyStore {

  /**
   * Generates a random pre-shared key.
   * @param len the length of the key in bytes, e.g. 64 for a 512 bit key.
   * @return a new pre-shared key of <tt>len</tt> random bytes.
   */
  public static PreSharedKey generatePSK(int len) {
    // A length of 0 gives an empty key, and a negative length throws NegativeArraySizeException.
    byte[] key = new byte[len];
    // The key bytes come from the default SecRandom.
    SecRandom.getDefault().nextBytes(key);
    return new PreSharedKey(key);
  }
}
