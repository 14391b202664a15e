package iaik.security.ec.common;

import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;
import iaik.security.random.AES128SP80090Random;
import iaik.security.random.AES192SP80090Random;
import iaik.security.random.AES256SP80090Random;
import iaik.security.random.HMacSHA1SP80090Random;
import iaik.security.random.HMacSHA224SP80090Random;
import iaik.security.random.HMacSHA256SP80090Random;
import iaik.security.random.HMacSHA384SP80090Random;
import iaik.security.random.HMacSHA512SP80090Random;
import iaik.security.random.SHA1SP80090Random;
import iaik.security.random.SHA224SP80090Random;
import iaik.security.random.SHA256SP80090Random;
import iaik.security.random.SHA384SP80090Random;
import iaik.security.random.SHA512SP80090Random;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;

/**
 * Defines the desired security strength of curves.
 *
 */
public enum SecurityStrength {

  S80_BITS(80),
  S112_BITS(112),
  S128_BITS(128),
  S192_BITS(192),
  S256_BITS(256);


  /**
   * The security strength.
   */
  private final int bits;


  SecurityStrength(int bits) {
    this.bits = bits;
  }


  public int getBits() {
    return bits;
  }


  /**
   * Gets a {@link SecureRandom} PRNG with a security strength of at least this security strength, i.e.
   * SHA1 for 80 bits, SHA256 for 128 bits, SHA384 for 192 bits, and SHA512 for 256 bits;
   * for 112 bits SHA224 if the SP800-57 recommendations are enforced, SHA256 otherwise.
   * <p>
   * The returned PRNG is an "SP80090" variant of the IAIK provider if the SP800-57 recommendations
   * are enforced, a "FIPS186" variant otherwise.
   *
   * @param securityStrength
   *          The desired security strength.
   * @return A {@link SecureRandom PRNG} that provides the desired minimum security strength.
   * @throws NullPointerException
   *           if securityStrength is null.
   * @throws ProviderException
   *           if the {@link SecureRandom} PRNG cant be obtained, probably because the IAIK JCE
   *           provider is not registered at the JCA.
   */
  public static SecureRandom getSecureRandom(SecurityStrength securityStrength) {
    if (securityStrength == null) {
      throw new NullPointerException("securityStrength is null!");
    }

    try {
      // The provider variant suffix is chosen once per call, so every strength uses the same
      // family of PRNG.
      String suffix = ECCelerate.areSP80057RecommendationsEnforced() ? "SP80090" : "FIPS186";

      switch (securityStrength) {
        case S80_BITS:
          return SecureRandom.getInstance("SHA1PRNG-" + suffix,
              IAIK.getInstance());
        case S112_BITS:
          // When SP800-57 is enforced, 112 bits maps to SHA224. Otherwise it maps to SHA256.
          return SecureRandom.getInstance(
              (ECCelerate.areSP80057RecommendationsEnforced() ?
                  "SHA224PRNG-" :
                  "SHA256PRNG-") + suffix, IAIK.getInstance());
        case S128_BITS:
          return SecureRandom.getInstance("SHA256PRNG-"  + suffix,
              IAIK.getInstance());
        case S192_BITS:
          return SecureRandom.getInstance("SHA384PRNG-"  + suffix,
              IAIK.getInstance());
        // default sits before S256_BITS, so any constant not listed falls through to the strongest
        // choice.
        default:
        case S256_BITS:
          return SecureRandom.getInstance("SHA512PRNG-"  + suffix,
              IAIK.getInstance());
      }
    } catch (NoSuchAlgorithmException e) {
      throw new ProviderException("Unable to obtain SecureRandom object!"
          + " It seems that you are using a version of IAIK-JCE prior to 4.0!", e);
    }
  }


  /**
   * Gets a {@link MessageDigest} with a security strength of at least this security strength, i.e.
   * SHA1 for 80 bits, SHA224 for 112 bits, SHA256 for 128 bits, SHA384 for 192 bits, and SHA512 for 256bits.
   *
   * @param securityStrength
   *          The desired security strength.
   * @return A {@link MessageDigest} that provides the desired minimum security strength.
   * @throws NullPointerException
   *           if securityStrength is null.
   * @throws ProviderException
   *           if the {@link MessageDigest} cant be obtained from the IAIK provider.
   */
  public static MessageDigest getMessageDigest(
      SecurityStrength securityStrength) {
    if (securityStrength == null) {
      throw new NullPointerException("securityStrength is null!");
    }

    try {
      switch (securityStrength) {
        case S80_BITS:
          return MessageDigest.getInstance("SHA1", IAIK.getInstance());
        case S112_BITS:
          return MessageDigest.getInstance("SHA224", IAIK.getInstance());
        case S128_BITS:
          return MessageDigest.getInstance("SHA256", IAIK.getInstance());
        case S192_BITS:
          return MessageDigest.getInstance("SHA384", IAIK.getInstance());
        default:
        case S256_BITS:
          return MessageDigest.getInstance("SHA512", IAIK.getInstance());
      }
    } catch (NoSuchAlgorithmException e) {
      throw new ProviderException("Unable to obtain MessageDigest object!", e);
    }
  }


  /**
   * Checks whether the given {@link SecureRandom} object provides one of the security strengths specified when
   * {@link #getSecureRandom(SecurityStrength) obtaining} a new {@link SecureRandom} object.
   *
   * @param random
   *          The {@link SecureRandom} object to be checked.
   * @param securityStrength
   *          The desired security strength.
   * @return true if the given {@link SecureRandom} object provides at least the desired security strength.
   */
  static boolean providesStrength(
      SecureRandom random, SecurityStrength securityStrength) {
    int providedBits = 0;

    // first by algorithm name, then by implementation class
    String algorithm = random.getAlgorithm();
    // Names are matched before class types, and "SHA1" is tested first. A name that contains
    // several of these tokens gets the first matching strength.
    if (algorithm.contains("SHA1")) {
      providedBits =  80;
    } else if (algorithm.contains("SHA224")) {
      providedBits =  112;
    } else if (algorithm.contains("SHA256") || algorithm.contains("AES128")) {
      providedBits =  128;
    } else if (algorithm.contains("SHA384") || algorithm.contains("AES192")) {
      providedBits =  192;
    } else if (algorithm.contains("SHA512") || algorithm.contains("AES256")) {
      providedBits =  256;
    } else if (random instanceof SHA1SP80090Random || random instanceof HMacSHA1SP80090Random) {
      providedBits = 80;
    } else if (random instanceof SHA224SP80090Random || random instanceof HMacSHA224SP80090Random) {
      providedBits = 112;
    } else if (random instanceof SHA256SP80090Random || random instanceof HMacSHA256SP80090Random
        || random instanceof AES128SP80090Random) {
      providedBits = 128;
    } else if (random instanceof SHA384SP80090Random || random instanceof HMacSHA384SP80090Random
        || random instanceof AES192SP80090Random) {
      providedBits = 192;
    } else if (random instanceof SHA512SP80090Random || random instanceof HMacSHA512SP80090Random
        || random instanceof AES256SP80090Random) {
      providedBits = 256;
    }

    // An unrecognised PRNG keeps 0 bits, so it fails for every strength.
    return providedBits >= securityStrength.getBits();
  }


  /**
   * Gets the desired security strength based on the given order of an elliptic curve.
   *
   * @param order
   *          The order of an elliptic curve.
   * @return The desired security strength.
   */
  public static SecurityStrength getSecurityStrength(BigInteger order) {
    if (order == null) {
      throw new NullPointerException("order is null!");
    }

    return getSecurityStrength(order.bitLength());
  }

  /**
   * Gets the desired security strength based on the given bit length.
   *
   * @param bitLength
   *          The bit length of an elliptic curve group.
   * @return The desired security strength.
   */
  public static SecurityStrength getSecurityStrength(int bitLength) {
    // For example, 160 bits gives 80, 224 gives 112, 255 gives 112, 256 gives 128, and 521 gives
    // 256. Zero and negative lengths give 80.
    if (bitLength < 224) {
      return S80_BITS;
    }

    if (bitLength >= 224 && bitLength < 256) {
      return S112_BITS;
    }

    if (bitLength >= 256 && bitLength < 384) {
      return S128_BITS;
    }

    if (bitLength >= 384 && bitLength < 512) {
      return S192_BITS;
    }

    return S256_BITS;
  }

}
