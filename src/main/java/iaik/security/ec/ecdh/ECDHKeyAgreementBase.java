package iaik.security.ec.ecdh;

import iaik.security.ec.common.Constants;
import iaik.security.ec.common.ECKey;
import iaik.security.ec.common.ECKeyFactory;
import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.common.ECPrivateKey;
import iaik.security.ec.common.ECPublicKey;
import iaik.security.ec.common.EllipticCurve;
import iaik.security.ec.common.KDFParameterSpec;
import iaik.security.ec.common.KeyDerivationFunction;
import iaik.security.ec.common.Util;
import iaik.security.ec.common.X963KeyDerivationFunction;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * ECDHKeyAgreement base class.
 */

abstract class ECDHKeyAgreementBase extends KeyAgreementSpi {

    /**
     * key derivation function.
     */
    private KeyDerivationFunction kdf;

    /**
     * Algorithm parameters (may include KDF parameters).
     */
    ECDHParameterSpec params;

    /**
     * KDF parameters (may be <tt>null</tt>).
     */
    private KDFParameterSpec kdfParams;

    /**
     * State of the key agreement.
     */
    private boolean initialized = false;

    /**
     * Own private key.
     */
    transient ECPrivateKey privateKey;

    /**
     * Last established common secret.
     */
    private transient byte[] rawSecret;

    /**
     * The key derived from the rawSecret using the key derivation function.
     */
    private transient byte[] derivedSecret;

    /**
     * Private scalar, changes depending on the mode.
     */
    private BigInteger privateScalar;

    private EllipticCurve curve;

    /**
     * Creates a new ECDHKeyAgreement. 
     */
    ECDHKeyAgreementBase() {
	
    }

    /**
     * The point at infinity has no affine coordinates, so it maps to x = 0.
     */
    private static BigInteger xCoordinateOf(ECPoint point) {
	BigInteger x;
	if (ECPoint.POINT_INFINITY == point) {
	    x = Constants.BIG_0;
	} else {
	    x = point.getAffineX();
	}
	return x;
    }

    abstract BigInteger getPrivateScalar();

    /**
     * The KDF is created once and reused across init calls; engineInit reconfigures it when KDF
     * params are given.
     */
    private KeyDerivationFunction getKdf() {
	if (this.kdf == null) {
	    this.kdf = new X963KeyDerivationFunction();
	}
	return this.kdf;
    }

    /**
     * Derived once per established secret and cached. reset and both engineInit methods clear the
     * cache.
     */
    private byte[] deriveSecret() {
	if (derivedSecret == null) {
	    derivedSecret = getKdf().engineGenerateKey(rawSecret);
	} 
	
	return derivedSecret;
    }

    /**
     * Clears the secrets and the initialized flag, so each secret is handed out once and a new
     * init is needed before the next agreement.
     */
    private void reset() {
	initialized = false;
	params = null;
	kdfParams = null;
	privateKey = null;
	rawSecret = null;
	derivedSecret = null;
    }

    // decides if the scalar value is allowed for the current mode of operation
    // (e.g. standard/cofactor)
    boolean isValidScalar(BigInteger privateScalar) {
	// Default range for plain ECDH is 0 < scalar < n.
	return privateScalar.signum() > 0 && privateScalar.compareTo(params.getOrder()) < 0;
    }

    /**
     * Execute (perform) the next phase of this key agreement with the given
     * key that was received from one of the other parties involved in the key
     * agreement.
     * 
     * @param key
     *            the key for this phase. For example, in the case of
     *            Diffie-Hellman between 2 parties, this would be the other
     *            party's Diffie-Hellman public key.
     * @param lastPhase
     *            flag which indicates whether or not this is the last phase of
     *            this key agreement.
     * @exception InvalidKeyException
     *                if the given key is inappropriate for this phase.
     * @exception IllegalStateException
     *                if this key agreement has not been initialized.
     * @return the (intermediate) key resulting from this phase, or null if this
     *         phase does not yield a key
     */
    @Override
    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
	if (!initialized) {
	    throw new IllegalStateException("Not initialized!");
	}

	// The key is translated first so that any EC key representation is checked as an ECPublicKey.
	ECKey theKey = ECKeyFactory.translateKey(key);
	if (!(theKey instanceof ECPublicKey)) {
	    throw new InvalidKeyException("Not an EC public key!");
	}
	ECPublicKey pubKey = (ECPublicKey) theKey;
	ECParameterSpec keyParams = pubKey.getParams();
	// The peer key must use the same domain parameters as our private key.
	if (!keyParams.equals(params)) {
	    throw new InvalidKeyException("Different domain parameters!");
	}

	ECPoint peerPoint = pubKey.getW();
	if (peerPoint == null || ECPoint.POINT_INFINITY.equals(peerPoint)) {
	    throw new InvalidKeyException("Invalid EC public key point!");
	}
	// the peer point must lie in the subgroup of order n of the curve
	ECPoint orderCheck = this.curve.multiplyPoint(peerPoint, params.getOrder());
	if (!ECPoint.POINT_INFINITY.equals(orderCheck)) {
	    throw new InvalidKeyException("EC public key point is not in the subgroup of the curve!");
	}

	// Uses the mode-specific scalar, s for plain ECDH or s * h with cofactor.
	ECPoint commonSecretPoint = this.curve.multiplyPoint(peerPoint, privateScalar);

	Key resultKey = null;
	// An intermediate phase returns the product point as a public key for further parties. Only
	// the last phase stores the x coordinate as the secret.
	if (lastPhase) {
	    // compute the common secret as the field-sized x coordinate
	    int fieldBits = curve.getField().getFieldSize();
	    // Byte length is ceil(fieldBits / 8): 521 bits gives 66 bytes, and 256 bits gives 32.
	    int bitsMod8 = (fieldBits & 7);

	    int bytes = fieldBits >>> 3;
	    if (bitsMod8 > 0) bytes++;

	    // toByteArray may carry a leading sign byte or be shorter than the field, so the value is
	    // passed with the fixed field byte length.
	    rawSecret = Util.intToOctetString(xCoordinateOf(commonSecretPoint).toByteArray(), bytes);
	} else {
	    resultKey = new ECPublicKey(keyParams, commonSecretPoint);
	}
	return resultKey;
    }

    /**
     * Generate the shared secret, and return it in a new buffer.
     * 
     * @exception IllegalStateException
     *                for various reasons.
     * @return the new buffer with the shared secret.
     */
    @Override
    protected byte[] engineGenerateSecret() throws IllegalStateException {
	if (!initialized) {
	    throw new IllegalStateException("Not initialized!");
	}
	if (rawSecret == null) {
	    throw new IllegalStateException("Secret generation has not completed yet!");
	}

	// The secret is kept before reset clears the field.
	byte[] oldSecret = rawSecret;
	reset();
	return oldSecret;
    }

    /**
     * Generate the shared secret, and return it in a new SecretKey object.
     * <p>
     * If no secret-key factory is available for the algorithm, the raw shared
     * secret is returned as key material.
     * </p>
     * 
     * @param algorithm
     *            the requested secret-key algorithm.
     * @exception InvalidKeyException
     *                if the generated secret-key material cannot be converted
     *                to a valid SecretKey.
     * @exception IllegalStateException
     *                for various reasons, e.g. if no KDF parameters have been
     *                specified.
     * @return the new SecretKey object.
     */
    @Override
    protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, InvalidKeyException {

	if (!initialized) {
	    throw new IllegalStateException("Not initialized!");
	}
	if (rawSecret == null) {
	    throw new IllegalStateException("Secret generation has not completed yet!");
	}
	SecretKey key;
	try {
	    // The factory lookup comes first. If no factory exists, the raw secret is returned without
	    // KDF through engineGenerateSecret(), which also resets.
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
	    SecretKeySpec keySpec;
	    // When a factory exists, KDF parameters are required. The IllegalStateException is not
	    // caught here and leaves the state unreset.
	    if (kdfParams != null) {
		keySpec = new SecretKeySpec(deriveSecret(), algorithm);
	    } else {
		throw new IllegalStateException("No KDF parameters have been specified!");
	    }
	    // keySpec already holds the derived bytes, so clearing the state before generateSecret
	    // does not affect the key.
	    reset();
	    key = keyFactory.generateSecret(keySpec);
	} catch (NoSuchAlgorithmException e) {
	    key = new SecretKeySpec(engineGenerateSecret(), algorithm);
	} catch (InvalidKeySpecException e) {
	    throw new InvalidKeyException("Invalid key: " + e, e);
	}
	return key;
    }

    /**
     * Generate the shared secret, and place it into the buffer sharedSecret,
     * beginning at offset.
     * 
     * @param sharedSecret
     *            the buffer for the shared secret.
     * @param offset
     *            the offset in sharedSecret where the shared secret will be
     *            stored.
     * @return the number of bytes placed into sharedSecret.
     * @exception ShortBufferException
     *                if the given output buffer is too small to hold the
     *                secret.
     * @exception IllegalStateException
     *                for various reasons.
     */
    @Override
    protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException,
	    ShortBufferException {

	if (!initialized) {
	    throw new IllegalStateException("Not initialized!");
	}
	if (rawSecret == null) {
	    throw new IllegalStateException("Secret generation has not completed yet!");
	}

	// check offset and length
	if (sharedSecret.length - offset < rawSecret.length) {
	    throw new ShortBufferException("Output buffer is too small to hold the secret!");
	}

	// store the secret
	int length = rawSecret.length;
	System.arraycopy(rawSecret, 0, sharedSecret, offset, length);

	// Reset after copying, so the secret can be fetched only once.
	reset();
	return length;
    }

    /**
     * Initialize this key agreement with the given key and source of
     * randomness. The given key is required to contain all the algorithm
     * parameters required for this key agreement. If the key agreement
     * algorithm requires random bytes, <code>random</code> is used as the
     * source of randomness.
     * 
     * <p>
     * If this key agreement requires any algorithm parameters that cannot be
     * derived from the input parameter <code>key</code>, the underlying key
     * agreement implementation of this method must generate such parameters
     * itself (using provider-specific default or random values) if needed for
     * the computations.
     * 
     * @param key
     *            the party's private information. For example, for modular
     *            exponential Diffie-Hellman key agreement, this would be the
     *            party's own Diffie-Hellman private key.
     * @param random
     *            the source of randomness.
     * @exception InvalidKeyException
     *                if the given key is inappropriate for this key agreement,
     *                e.g., is of the wrong type or has an incompatible
     *                algorithm type.
     */
    @Override
    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {

	// A key-only init never sets KDF parameters, so engineGenerateSecret(String) will require them
	// to be supplied through the other init.
	if (key == null) {
	    throw new NullPointerException();
	}
	ECKey theKey = ECKeyFactory.translateKey(key);
	if (!(theKey instanceof ECPrivateKey)) {
	    throw new InvalidKeyException("Not an EC private key!");
	}
	privateKey = (ECPrivateKey) theKey;
	params = new ECDHParameterSpec(privateKey.getParams());
	curve = params.getCurve();
	// The generator is set on the curve before any point multiplication.
	curve.setGenerator(params.getGenerator());
	kdfParams = null;
	rawSecret = null;
	derivedSecret = null;

	initialized = false;

	// params must already be assigned here, because the cofactor mode reads the cofactor and order
	// from it.
	privateScalar = getPrivateScalar();
	// reject private scalars outside the range allowed by the mode
	if (!isValidScalar(privateScalar)) {
	    throw new InvalidKeyException("Not a valid EC private key!");
	}
	initialized = true;
    }

    /**
     * Initialize this key agreement with the given key, set of algorithm
     * parameters, and source of randomness.
     * 
     * @param key
     *            the party's private information. For example, in the case of
     *            the Diffie-Hellman key agreement, this would be the party's
     *            own Diffie-Hellman private key.
     * @param params
     *            the key agreement parameters.
     * @param random
     *            the source of randomness.
     * @exception InvalidKeyException
     *                if the given key is inappropriate for this key agreement,
     *                e.g., is of the wrong type or has an incompatible
     *                algorithm type.
     * @exception InvalidAlgorithmParameterException
     *                if the given parameters are inappropriate for this key
     *                agreement.
     */
    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException,
	    InvalidAlgorithmParameterException {

	if (key == null || params == null) {
	    throw new NullPointerException();
	}
	ECKey theKey = ECKeyFactory.translateKey(key);
	if (!(theKey instanceof ECPrivateKey)) {
	    throw new InvalidKeyException("Not an EC private key!");
	}
	// The given parameters must equal the key's own domain parameters.
	if (!(theKey.getParams().equals(params))) {
	    throw new InvalidAlgorithmParameterException("The parameters are not equal to the key parameters!");
	}

	ECDHParameterSpec newParams;
	KDFParameterSpec newKdfParams = null;
	if (params instanceof ECDHParameterSpec) {
	    ECDHParameterSpec spec = (ECDHParameterSpec) params;
	    newKdfParams = spec.getKDFParams();
	    // The KDF is only configured when KDF params are present. Without them kdfParams stays
	    // null, so engineGenerateSecret(String) does not use an earlier KDF setup.
	    if (newKdfParams != null) {
		getKdf().engineInit(newKdfParams);
	    }
	    newParams = spec;
	} else if (params instanceof ECParameterSpec) {
	    // no KDF specified
	    newParams = new ECDHParameterSpec((ECParameterSpec) params);
	} else if (params instanceof java.security.spec.ECParameterSpec) {
	    // transform to internal spec
	    try {
		newParams = new ECDHParameterSpec(ECParameterSpec
			.getParameterSpec((java.security.spec.ECParameterSpec) params));
	    } catch (InvalidCurveParameterSpecException e) {
		// Unconvertible curve parameters are reported as InvalidKeyException.
		throw new InvalidKeyException("Invalid curve parameters!", e);
	    }
	} else {
	    throw new InvalidAlgorithmParameterException("Invalid EC/ECDH parameters!");
	}

	privateKey = (ECPrivateKey) theKey;
	this.kdfParams = newKdfParams;
	this.params = newParams;
	curve = newParams.getCurve();
	curve.setGenerator(newParams.getGenerator());
	rawSecret = null;
	derivedSecret = null;

	this.initialized = false;

	// As in the key-only init, params is assigned before the scalar is computed and checked.
	privateScalar = getPrivateScalar();
	// reject private scalars outside the range allowed by the mode
	if (!isValidScalar(privateScalar)) {
	    throw new InvalidKeyException("Not a valid EC private key!");
	}
	this.initialized = true;
    }
}
