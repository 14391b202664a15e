/*
 * Saves the global SP 800-57 enforcement flag and tries both settings. For each, every
 * SecurityStrength must give a SecureRandom from provider "IAIK" that providesStrength accepts and
 * that can make bytes. The finally block restores the saved flag so later tests see the old
 * setting.
 */
package iaik.security.ec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;

import org.junit.Test;

import iaik.security.ec.provider.ECCelerate;

public class SecurityStrengthTest {

  @Test
  public void everyStrengthGetsAnIaikPrngThatProvidesIt() {
    boolean enforced = ECCelerate.areSP80057RecommendationsEnforced();
    try {
      for (boolean sp80057 : new boolean[] { false, true }) {
        ECCelerate.enforceSP80057Recommendations(sp80057);
        for (SecurityStrength strength : SecurityStrength.values()) {
          SecureRandom random = SecurityStrength.getSecureRandom(strength);
          assertEquals("IAIK", random.getProvider().getName());
          assertTrue(random.getAlgorithm(), SecurityStrength.providesStrength(random, strength));
          // Drawing 16 bytes checks that the generator is seeded and usable, not just built.
          random.nextBytes(new byte[16]);
        }
      }
    } finally {
      ECCelerate.enforceSP80057Recommendations(enforced);
    }
  }
}
