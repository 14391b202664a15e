package iaik.security.ec.common;

import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;

/**
 * Key pair generator supporting Elliptic Curve key pairs.
 */
public final class ECKeyPairGenerator extends KeyPairGenerator
{

  /** The security parameter, i.e. the key size. */
  private int keySize;

  /** The elliptic curve domain parameters. */
  private ECParameterSpec params;

  /** The EllipticCurve object representing the elliptic curve to use. */
  private EllipticCurve curve;

  /** A secure random generator to use. */
  private SecureRandom random;

  /** The current maximum value for private scalar values. */
  private BigInteger maxScalar;

  /**
   * Creates a new EllipticCurve key pair generator.
   */
  public ECKeyPairGenerator()
  {
    super("EC");
  }

  /**
   * Initializes this key pair generator for a certain key size. To create the elliptic curve parameters the OID from the
   * ECStandardizedParameterFactory for the given key size is used.
   * <p>
   * If <code>null</code> is used as random generator, the approved secure random generator is used with appropriate security
   * strength.
   * 
   * @param keySize
   *          is the size of the key to generate in bit.
   * @throws IllegalArgumentException
   *           if <code>keySize</code> is less than 160 bits or if no corresponding parameters were found via
   *           {@link iaik.security.ec.common.ECStandardizedParameterFactory#getParametersByBitLength(int)}.
   */
  @Override
  public void initialize(int keySize)
  {
    this.initialize(keySize, null);
  }

  /**
   * Initializes the key pair generator for a certain key size using a user-provided random source, i.e. the provided
   * <code>SecureRandom</code> object is used to generate private keys. <code>null</code> can be passed to use the default
   * secure random generator of this provider.
   * <p>
   * To create the elliptic curve parameters, the OID from the ECStandardizedParameterFactory for the given key size is used.
   * 
   * @param keySize
   *          is the size of the key to generate in bit.
   * @param random
   *          is the provided source of randomness for key generation.
   * @throws IllegalArgumentException
   *           if <code>keySize</code> is less than 160 bits or if no corresponding parameters were found via
   *           {@link iaik.security.ec.common.ECStandardizedParameterFactory#getParametersByBitLength(int)}.
   * @see iaik.security.ec.common.ECStandardizedParameterFactory#getParametersByBitLength(int)
   */
  @Override
  public void initialize(int keySize, SecureRandom random)
  {
    // The minimum is checked before a default random source is created, so an invalid size never
    // triggers that setup.
    if (keySize < 160)
      throw new IllegalArgumentException("The key size must be at least 160 bits!");

    // A default source is sized to the security strength of keySize. A caller's source is only
    // checked when SP 800-57 enforcement is switched on.
    if (random == null)
      random = SecurityStrength.getSecureRandom(SecurityStrength.getSecurityStrength(keySize));
    else if (ECCelerate.areSP80057RecommendationsEnforced())
      Util.checkSecureRandom(random, SecurityStrength.getSecurityStrength(keySize));

    // The curve is chosen by bit length alone. A null result means no standardized curve of that
    // size is known.
    ECParameterSpec ecParams = ECStandardizedParameterFactory.getParametersByBitLength(keySize);

    if (ecParams == null)
      throw new IllegalArgumentException("No parameters available for key size " + keySize +
          " bits!");

    this.params = ecParams;
    this.random = random;
    this.keySize = keySize;

    // get the curve stored in the parameters
    this.curve = ecParams.getCurve();
    // generateKeyPair computes the public point with multiplyGenerator, so the generator has to be
    // set on the curve before any key is made.
    this.curve.setGenerator(ecParams.getGenerator());

    // to exclude the point at infinity
    maxScalar = ecParams.getOrder().subtract(Constants.BIG_2);
  }

  /**
   * This method initializes the key pair generator using domain parameters and a source of randomness. All Java standard EC
   * curves (<code>java.security.spec.ECParameterSpec</code>) are supported and are used to create security relevant elliptic
   * curve instances.
   * <p>
   * If <code>null</code> is used as <code>SecureRandom</code>, the default secure random generator of this provider
   * is used.
   * 
   * @param params
   *          is the set of elliptic curve domain parameters to use.
   * @param random
   *          is the provided source of randomness for key generation or <code>null</code> to use the default secure random
   *          generator of this provider.
   * @throws NullPointerException
   *           if <code>params</code> is <code>null</code>.
   * @throws InvalidAlgorithmParameterException
   *           if <code>params</code> is not a {@link java.security.spec.ECParameterSpec} or a
   *           {@link java.security.spec.ECGenParameterSpec}, or if the named curve is not supported.
   * @throws IllegalArgumentException
   *           if <code>keySize</code> is less than 160 bits.
   * @see iaik.security.ec.common.ECKeyPairGenerator#initialize(AlgorithmParameterSpec)
   */
  @Override
  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException
  {
    if (params == null)
      throw new NullPointerException("params is null!");
    ECParameterSpec ecParams = null;
    EllipticCurve c = null;
    // This package's subclass is used as it is, without fresh validation. Any other standard spec
    // is converted and validated, and a failure there becomes InvalidAlgorithmParameterException.
    if (params instanceof java.security.spec.ECParameterSpec) {
      if (params instanceof ECParameterSpec) {
        ecParams = (ECParameterSpec) params;
        c = ecParams.getCurve();
      } else
        try {
          ecParams = ECParameterSpec.getParameterSpec((java.security.spec.ECParameterSpec) params);
          c = ecParams.getCurve();
        } catch (Exception ex) {
          throw new InvalidAlgorithmParameterException(ex);
        }
    } else if (params instanceof ECGenParameterSpec) {

      ecParams = ECStandardizedParameterFactory.getParameters((ECGenParameterSpec) params);
      if (ecParams == null)
        throw new InvalidAlgorithmParameterException("Curve " + ((ECGenParameterSpec) params).getName() +
            " not supported!");
      c = ecParams.getCurve();

    } else {
      throw new InvalidAlgorithmParameterException("params must be either a subtype of " +
          "java.security.spec.ECParameterSpec or of type ECGenParameterSpec!");
    }

    boolean useDefaultRandomGen = false;

    // Here the key size is the bit length of the group order n, not a caller value, and
    // generateKeyPair draws scalars of exactly this many bits.
    int key_size = ecParams.getOrder().bitLength();

    // The default source is created before the 160-bit check. Only a caller's source is subject to
    // the SP 800-57 check below.
    if (random == null) {
      useDefaultRandomGen = true;

      random = SecurityStrength.getSecureRandom(SecurityStrength.getSecurityStrength(key_size));
    }

    // This throws IllegalArgumentException, not the InvalidAlgorithmParameterException used for
    // the other rejections in this method.
    if (key_size < 160) {
      throw new IllegalArgumentException("The key size must be at least 160 bits!");
    }
    if (!useDefaultRandomGen && ECCelerate.areSP80057RecommendationsEnforced())
      Util.checkSecureRandom(random, SecurityStrength.getSecurityStrength(key_size));

    this.params = ecParams;
    this.curve = c;
    // As in the size-based path, multiplyGenerator in generateKeyPair needs this generator on the
    // curve.
    this.curve.setGenerator(ecParams.getGenerator());
    this.random = random;
    this.keySize = key_size;

    // to exclude the point at infinity
    this.maxScalar = ecParams.getOrder().subtract(Constants.BIG_2);
  }

  /**
   * This method initializes the key pair generator using domain parameters. All Java standard EC curves
   * (<code>java.security.spec.ECParameterSpec</code>) are supported and are used to create security relevant elliptic curve
   * instances.
   * <p>
   * An instance of <code>java.security.SecureRandom</code> is not passed to this method and the default secure random
   * generator is used in this case.
   * 
   * @param params
   *          is the set of elliptic curve domain parameters to use.
   * @throws NullPointerException
   *           if <code>params</code> is <code>null</code>.
   * @throws InvalidAlgorithmParameterException
   *           if <code>params</code> is not a {@link java.security.spec.ECParameterSpec} or a
   *           {@link java.security.spec.ECGenParameterSpec}, or if the named curve is not supported.
   * @throws IllegalArgumentException
   *           if <code>keySize</code> is less than 160 bits.
   * @see iaik.security.ec.common.ECKeyPairGenerator#initialize(java.security.spec.AlgorithmParameterSpec)
   */
  @Override
  public void initialize(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException
  {
    initialize(params, null);
  }

  /**
   * This method generates a new key pair as specified by the parameters to the initialize methods. The public key is stored
   * in ECPublicKey. The private key is stored in ECPrivateKey.
   * 
   * @return the generated EC key pair.
   */
  @Override
  public KeyPair generateKeyPair()
  {
    // An uninitialized generator falls back to 256-bit standardized parameters with a default
    // random source.
    if (params == null) { // we are not initialized, use default parameters
      initialize(256, null);
    }

    BigInteger privateValue;
    do
      privateValue = new BigInteger(keySize, random);
    while (privateValue.compareTo(maxScalar) > 0);

    // This shifts the range to 1..n-1, or 1..10 in the example. Zero is never produced, so Q = dG
    // is never the point at infinity.
    privateValue = privateValue.add(Constants.BIG_1);

    // create Q = dG with Q having to be a point in G
    ECPoint q = curve.multiplyGenerator(privateValue);
    ECPrivateKey privKey = new ECPrivateKey(params, privateValue, q);
    ECPublicKey pubKey = new ECPublicKey(params, q, false);
    return new KeyPair(pubKey, privKey);
  }
}
