// Stand-in for outside code (the random library's common base of the NIST SP 800-90 generators); the generator is
// handed on to the JDK's SP 800-90A DRBG (SecureRandom "DRBG" of the SUN provider).
package iaik.security.random;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

public abstract class SP80090Random extends SecureRandom {

  private static final long serialVersionUID = 1L;

  protected SP80090Random(int strengthBits) {
    super(newSpi(strengthBits), null);
  }

  /** A JDK DRBG instantiated with the given security strength (at least 112 bits, the DRBG's minimum). */
  public static SecureRandomSpi newSpi(int strengthBits) {
    Provider sun = Security.getProvider("SUN");
    try {
      return (SecureRandomSpi) sun.getService("SecureRandom", "DRBG").newInstance(
          DrbgParameters.instantiation(Math.max(112, strengthBits), DrbgParameters.Capability.RESEED_ONLY, null));
    } catch (NoSuchAlgorithmException | RuntimeException e) {
      throw new IllegalStateException("The JDK's DRBG is not available", e);
    }
  }
}
