/*
 * Implements ECDSA signing and verification behind the JCA SignatureSpi interface. Subclasses
 * decide how a hash becomes an integer, and the injected SignatureFormat turns (r, s) into bytes
 * and back. An init call translates the key, stores its curve parameters and sets the state; for
 * signing it also sets up the internal key pair generator that supplies ephemeral keys. Update
 * calls feed the MessageDigest and mark it dirty. engineSign or engineVerify then finish the
 * digest, turn it into an integer and do the ECDSA arithmetic modulo the curve order. Any new init
 * discards a partly fed digest.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.Constants;
import iaik.security.ec.common.ECKeyFactory;
import iaik.security.ec.common.ECKeyPairGenerator;
import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.common.ECPrivateKey;
import iaik.security.ec.common.ECPublicKey;
import iaik.security.ec.common.EllipticCurve;
import iaik.security.ec.common.SecurityStrength;
import iaik.security.ec.common.Util;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.ECPoint;

/**
 * Base class of the ECDSA signature implementations. Subclasses define how
 * the hash is converted to an integer and how (r, s) is encoded.
 */
abstract class AbstractECDSASignature extends SignatureSpi {

  /**
   * State values for the {@link AbstractECDSASignature} class.
   * 
   */
  private static enum SignatureState {
    UNINITIALIZED, INITIALIZED_FOR_SIGNING, INITIALIZED_FOR_VERIFICATION
  }

  /**
   * Maps the point at infinity to zero, so engineSign gets r = 0 for it and draws a new ephemeral
   * key instead of reading coordinates the point does not have.
   */
  private static BigInteger toAffineX(final ECPoint w) {
    if (ECPoint.POINT_INFINITY == w) {
      return Constants.BIG_0;
    }
    return w.getAffineX();
  }

  /**
   * Both are taken from the key on each init and read by engineSign, engineVerify and the
   * truncating hashToInteger of subclasses.
   */
  EllipticCurve curve;
  ECParameterSpec params;
  /**
   * The current message digest algorithm object.
   */
  private final MessageDigest digest;

  /**
   * True once data has reached the digest since the last digest or reset; resetDigest only resets
   * when it is set.
   */
  boolean digestDirty = false;

  /**
   * Re-initialised with the private key's parameters and the chosen SecureRandom in
   * engineInitSign, so ephemeral keys lie on the signing curve.
   */
  private final ECKeyPairGenerator keyPairGen = new ECKeyPairGenerator();

  /**
   * The private key.
   */
  private transient ECPrivateKey privateKey;

  /**
   * The public key.
   */
  private ECPublicKey publicKey;

  /**
   * Encodes (r, s) in engineSign and decodes it in engineVerify.
   */
  private final SignatureFormat signatureFormat;

  /**
   * The minimum security strength required.
   */
  private final SecurityStrength strength;

  /**
   * State of the signature object.
   */
  private SignatureState state = SignatureState.UNINITIALIZED;

  AbstractECDSASignature(final MessageDigest digest, final SecurityStrength strength, SignatureFormat signatureFormat) {
    this.digest = digest;
    this.strength = strength;
    this.signatureFormat = signatureFormat;
  }

  /**
   * A digest name the installed providers do not know becomes a ProviderException, so construction
   * fails instead of returning an unusable object.
   */
  AbstractECDSASignature(final String algorithm, final SecurityStrength strength, SignatureFormat signatureFormat) {
    try {
      this.digest = MessageDigest.getInstance(algorithm);
    } catch (final NoSuchAlgorithmException e) {
      throw new ProviderException(e);
    }
    this.strength = strength;
    this.signatureFormat = signatureFormat;
  }

  /**
   * calculates the digest and resets it.
   */
  private byte[] finishDigest() {
    final byte[] hash = this.digest.digest();
    this.digestDirty = false;
    return hash;
  }

  /**
   * This method resets the message digest object. It is called whenever a key
   * is set.
   */
  private void resetDigest() {
    if (this.digestDirty) {
      if (this.digest != null) {
        this.digest.reset();
      }
      this.digestDirty = false;
    }
  }

  /**
   * Generates an ephemeral key pair.
   * 
   * @return The generated ephemeral key pair.
   */
  KeyPair generateEphemeralKeyPair() {
    return this.keyPairGen.generateKeyPair();
  }

  /**
   * Turns the finished hash into the integer e used in both the signing and verification
   * equations.
   */
  abstract BigInteger hashToInteger(byte[] hash);

  @Override
  protected void engineInitVerify(final PublicKey key) throws InvalidKeyException {
    if (key == null) {
      throw new NullPointerException();
    }
    final ECPublicKey publicKey = (ECPublicKey) ECKeyFactory.translateKey(key);
    // The key is checked once here, so engineVerify can use its point W directly.
    if (!publicKey.isValid()) {
      throw new InvalidKeyException("Invalid public key!");
    }
    this.publicKey = publicKey;
    this.privateKey = null;
    this.params = publicKey.getParams();
    this.curve = this.params.getCurve();
    // The curve is given the parameters' generator, which engineVerify's
    // multiplyPointSimultaneouslyWithGenerator relies on.
    this.curve.setGenerator(this.params.getGenerator());
    resetDigest();
    this.state = SignatureState.INITIALIZED_FOR_VERIFICATION;
  }

  @Override
  protected void engineInitSign(final PrivateKey key) throws InvalidKeyException {
    engineInitSign(key, null);
  }

  @Override
  protected void engineInitSign(final PrivateKey key, SecureRandom random) throws InvalidKeyException {
    if (key == null) {
      throw new NullPointerException();
    }
    final ECPrivateKey privateKey = (ECPrivateKey) ECKeyFactory.translateKey(key);
    final ECParameterSpec params = privateKey.getParams();
    final SecurityStrength curveStrength = SecurityStrength.getSecurityStrength(params.getOrder());
    final boolean sp80057Enforced = ECCelerate.areSP80057RecommendationsEnforced();
    // With SP 800-57 enforcement on, a curve whose order gives less strength than this algorithm
    // requires is refused. When enforcement is off, any curve size is accepted.
    if (sp80057Enforced && (curveStrength.compareTo(this.strength) < 0)) {
      throw new IllegalArgumentException("The given curve size is too small!");
    }
    // With no caller-supplied generator, one matching the curve's strength is used; a
    // caller-supplied one is only checked against the required strength when enforcement is on.
    if (random == null) {
      random = SecurityStrength.getSecureRandom(curveStrength);
    } else if (sp80057Enforced) {
      Util.checkSecureRandom(random, this.strength);
    }
    try {
      // Done before any field changes, so a failure leaves the previous key and state in place.
      this.keyPairGen.initialize(params, random);
    } catch (final InvalidAlgorithmParameterException e) {
      throw new InvalidKeyException(e);
    }
    resetDigest();
    this.privateKey = privateKey;
    this.publicKey = null;
    this.params = params;
    this.curve = params.getCurve();
    this.curve.setGenerator(this.params.getGenerator());
    this.state = SignatureState.INITIALIZED_FOR_SIGNING;
  }

  @Override
  protected Object engineGetParameter(final String param) throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  protected byte[] engineSign() throws SignatureException {
    if (!(this.state == SignatureState.INITIALIZED_FOR_SIGNING)) {
      throw new IllegalStateException("Not initialized!");
    }
    // The state check above already implies a private key, so this is a second guard.
    if (this.privateKey == null) {
      throw new SignatureException("Private key not set!");
    }
    final BigInteger orderOfCurve = this.params.getOrder();
    // The digest is finished once, before the loop, so retries with a new ephemeral key reuse the
    // same e.
    final BigInteger e = hashToInteger(finishDigest());
    BigInteger r;
    BigInteger s;

    // Generate ephemeral keys, until r and s are both non-zero.
    do {
      final KeyPair ephKeys = generateEphemeralKeyPair();
      // r is the x-coordinate of the ephemeral public point reduced modulo n.
      r = toAffineX(((ECPublicKey) ephKeys.getPublic()).getW()).mod(orderOfCurve);
      if (r.signum() != 0) {
        final BigInteger kInverse = ((ECPrivateKey) ephKeys.getPrivate()).getS().modInverse(orderOfCurve);
        // Computes s = (d * r + e) * k^-1 mod n, where d is the signing key and k the ephemeral
        // private scalar. For example, with n = 7, d = 2, r = 3, e = 4 and k = 3 (k^-1 = 5): (6 +
        // 4) mod 7 = 3 and 3 * 5 mod 7 = 1, so s = 1.
        s = this.privateKey.getS().multiply(r);
        s = s.add(e).mod(orderOfCurve);
        s = s.multiply(kInverse).mod(orderOfCurve);
      } else {
        s = null;
      }
    } while (s == null || s.signum() == 0);

    // The order is passed on because a fixed-width format needs it to size r and s.
    return this.signatureFormat.encode(r, s, orderOfCurve);
  }

  @Override
  protected void engineSetParameter(final String param, final Object value) throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void engineUpdate(final byte input) throws SignatureException {
    if (this.state == SignatureState.UNINITIALIZED) {
      throw new IllegalStateException("Not initialized!");
    }
    this.digest.update(input);
    this.digestDirty = true;
  }

  @Override
  protected void engineUpdate(final byte[] data, final int off, final int len) throws SignatureException {
    if (data == null) {
      throw new NullPointerException();
    }
    if (this.state == SignatureState.UNINITIALIZED) {
      throw new IllegalStateException("Not initialized!");
    }
    this.digest.update(data, off, len);
    this.digestDirty = true;
  }

  @Override
  protected void engineUpdate(final ByteBuffer input) {
    if (input == null) {
      throw new NullPointerException();
    }
    if (this.state == SignatureState.UNINITIALIZED) {
      throw new IllegalStateException("Not initialized!");
    }
    // An empty buffer returns here, leaving digestDirty unchanged.
    if (!input.hasRemaining()) {
      return;
    }
    this.digest.update(input);
    this.digestDirty = true;
  }

  @Override
  protected boolean engineVerify(final byte[] signatureBytes) throws SignatureException {
    if (signatureBytes == null) {
      throw new NullPointerException();
    }
    if (this.state != SignatureState.INITIALIZED_FOR_VERIFICATION) {
      throw new IllegalStateException("Not initialized!");
    }
    if (this.publicKey == null) {
      throw new SignatureException("Public key not set!");
    }
    BigInteger r;
    BigInteger s;
    try {
      // Any failure in decoding, including a wrong ASN.1 type or a short array, is reported as a
      // SignatureException.
      BigInteger[] rs = this.signatureFormat.decode(signatureBytes);
      r = rs[0];
      s = rs[1];
    } catch (Exception e) {
      throw new SignatureException("Invalid signature format!", e);
    }

    final BigInteger orderOfCurve = this.params.getOrder();
    // Both r and s must lie in [1, n-1]; otherwise verification fails without hashing, and the
    // digest data is discarded.
    if ((r.signum() > 0) && (r.compareTo(orderOfCurve) < 0)) {
      if ((s.signum() > 0) && (s.compareTo(orderOfCurve) < 0)) {
        final BigInteger e = hashToInteger(finishDigest());
        // w = s^-1 mod n exists because s lies in [1, n-1] and n is the group order.
        final BigInteger w = s.modInverse(orderOfCurve);
        final BigInteger u1 = e.multiply(w).mod(orderOfCurve);
        final BigInteger u2 = r.multiply(w).mod(orderOfCurve);
        final ECPoint W = this.publicKey.getW();
        // Computes the check point from u1, u2, the generator and W in one simultaneous
        // multiplication.
        final ECPoint Ps = this.curve.multiplyPointSimultaneouslyWithGenerator(u1, W, u2);
        // The digest is already finished here, so returning early needs no reset.
        if (ECPoint.POINT_INFINITY == Ps) {
          return false;
        }
        // The signature holds only when the point's x-coordinate modulo n equals r.
        final BigInteger v = Ps.getAffineX().mod(orderOfCurve);
        return v.equals(r);
      }
      resetDigest();
      return false;
    }
    resetDigest();
    return false;
  }

}
