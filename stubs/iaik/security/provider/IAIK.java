// Stand-in for outside code (the JCE provider "IAIK"). It offers only the services that the project asks it for
// and hands each on: SecureRandom to the JDK's SP 800-90A DRBG, MessageDigest, Mac, Cipher and KeyPairGenerator
// to the first other installed provider that has the algorithm (the JDK) or else to BouncyCastle (RIPEMD160,
// WHIRLPOOL, AES-CMAC), and the KeyStore "IAIKKeyStore" to the JDK's PKCS12 key store.
package iaik.security.provider;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import iaik.security.random.SP80090Random;

public class IAIK extends Provider {

  private static final long serialVersionUID = 1L;

  private static IAIK instance;

  private static Provider bouncyCastle;

  /** Makes one service object. */
  private interface Factory {
    Object create() throws GeneralSecurityException;
  }

  public IAIK() {
    // Only the services added below are registered, far fewer than the IAIK provider itself
    // offers; any other algorithm asked of "IAIK" is not found.
    super("IAIK", "1.0", "Stand-in JCE provider handing on to the JDK and BouncyCastle");
    String[][] prngs = { { "SHA1", "80" }, { "SHA224", "112" }, { "SHA256", "128" }, { "SHA384", "192" },
        { "SHA512", "256" } };
    for (String[] prng : prngs) {
      int bits = Integer.parseInt(prng[1]);
      add("SecureRandom", prng[0] + "PRNG-SP80090", () -> SP80090Random.newSpi(bits));
      // The FIPS 186 names get the same SP 800-90A DRBG as the SP80090 names, not a FIPS 186
      // generator.
      add("SecureRandom", prng[0] + "PRNG-FIPS186", () -> SP80090Random.newSpi(bits));
    }
    String[][] digests = { { "SHA1", "SHA-1" }, { "SHA224", "SHA-224" }, { "SHA256", "SHA-256" },
        { "SHA384", "SHA-384" }, { "SHA512", "SHA-512" }, { "RIPEMD160", "RIPEMD160" }, { "WHIRLPOOL", "WHIRLPOOL" } };
    for (String[] digest : digests) {
      add("MessageDigest", digest[0], () -> target("MessageDigest", digest[1]).newInstance(null));
    }
    String[][] macs = { { "HMAC/SHA1", "HmacSHA1" }, { "HmacSHA224", "HmacSHA224" }, { "HmacSHA256", "HmacSHA256" },
        { "HmacSHA384", "HmacSHA384" }, { "HmacSHA512", "HmacSHA512" }, { "CMAC/AES128", "AESCMAC" },
        { "CMAC/AES192", "AESCMAC" }, { "CMAC/AES256", "AESCMAC" } };
    for (String[] mac : macs) {
      add("Mac", mac[0], () -> new MacAdapter(mac[1], target("Mac", mac[1]).getProvider()));
    }
    String[] modes = { "CBC/PKCS5Padding", "CTR/NoPadding" };
    for (String mode : modes) {
      for (String size : new String[] { "128", "192", "256" }) {
        add("Cipher", "AES" + size + "/" + mode, () -> new CipherAdapter("AES", "AES/" + mode));
      }
    }
    add("Cipher", "DESede/CBC/PKCS5Padding", () -> new CipherAdapter("DESede", "DESede/CBC/PKCS5Padding"));
    for (String kpg : new String[] { "RSA", "DSA", "DH" }) {
      add("KeyPairGenerator", kpg, () -> target("KeyPairGenerator", kpg).newInstance(null));
    }
    add("KeyStore", "IAIKKeyStore", KeyStoreAdapter::new);
  }

  /** The installed "IAIK" provider, or else one of its own. */
  public static synchronized IAIK getInstance() {
    if (instance == null) {
      Provider installed = Security.getProvider("IAIK");
      instance = installed instanceof IAIK ? (IAIK) installed : new IAIK();
    }
    return instance;
  }

  private void add(String type, String algorithm, Factory factory) {
    putService(new Service(this, type, algorithm, IAIK.class.getName(), null, null) {
      public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
        try {
          return factory.create();
        } catch (GeneralSecurityException | RuntimeException e) {
          throw new NoSuchAlgorithmException("Cannot create " + type + " " + algorithm + ": " + e, e);
        }
      }
    });
  }

  /** The service of the first installed provider other than this one that has it, else BouncyCastle's. */
  static Service target(String type, String algorithm) throws NoSuchAlgorithmException {
    for (Provider p : Security.getProviders()) {
      if (!(p instanceof IAIK) && p.getService(type, algorithm) != null) {
        return p.getService(type, algorithm);
      }
    }
    Service s = bouncyCastle().getService(type, algorithm);
    if (s == null) {
      throw new NoSuchAlgorithmException(type + " " + algorithm + " not available");
    }
    return s;
  }

  private static synchronized Provider bouncyCastle() {
    if (bouncyCastle == null) {
      bouncyCastle = new BouncyCastleProvider();
    }
    return bouncyCastle;
  }
}
