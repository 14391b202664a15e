package iaik.security.ec.ecies;

import iaik.asn1.ObjectID;
import iaik.security.ec.common.ECKey;
import iaik.security.ec.common.ECKeyFactory;
import iaik.security.ec.common.ECKeyPairGenerator;
import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.common.ECPrivateKey;
import iaik.security.ec.common.ECPublicKey;
import iaik.security.ec.common.KeyDerivationFunction;
import iaik.security.ec.common.SecurityStrength;
import iaik.security.ec.common.Util;
import iaik.security.ec.common.X963KDFParameterSpec;
import iaik.security.ec.common.X963KeyDerivationFunction;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of the Elliptic Curve Integrated Encryption Scheme (ECIES).
 *
 * The ECIES combines Elliptic Curve Diffie Hellman key agreement (ECDH), a
 * Key Derivation Function (KDF), symmetric encryption (e.g. AES, or a simple
 * XOR with the derived key stream) and Message Authentication Codes (MACs) to
 * provide public key encryption.
 *
 * The produced ciphertext is the encoded ephemeral public key V, followed by
 * the encrypted data C and the MAC tag T.
 */
class ECIESEngine extends CipherSpi {

  /**
   * The algorithm OID 1.3.132.1.8.
   */
  final static ObjectID algorithmOid = new ObjectID("1.3.132.1.8");

  // The algorithm parameters to use:
  private ECIESParameterSpec eciesParams = null;

  // The key derivation function (KDF) to use.
  private KeyDerivationFunction kdf;

  // The mode in which this cipher was initialized, either ENCRYPT or DECRYPT.
  private int mode;

  // The random number generator to use.
  private SecureRandom random;

  // The elliptic curve parameters.
  private ECParameterSpec ecParams = null;

  /**
   * Flag indicating whether XOR encryption is used.
   *
   * In XOR mode no symmetric cipher is used; instead the derived key stream,
   * which is as long as the data, is XORed with the data.
   */
  private boolean xorMode;

  // The engine to use for generating ephemeral key pairs.
  private final ECKeyPairGenerator keyPairGenerator = new ECKeyPairGenerator();

  // The message authentication (MAC) engine to use.
  private Mac mac;

  // The length of MAC keys to use.
  private int macLength;

  // The symmetric cipher algorithm to use (e.g. AES).
  private Cipher cipher;

  // The length of symmetric cipher keys to use for encryption.
  private int cipherKeyLength;

  /**
   * Buffer used for storing the plaintext data between engineUpdate(...) and
   * engineDoFinal() call.
   */
  private ByteArrayOutputStream inputBuffer;

  // The key agreement algorithm to use.
  private KeyAgreement keyAgreement;

  /**
   * private key used for decryption or key derivation.
   */
  private transient ECPrivateKey privateKey;

  /**
   * Public key used for encryption or key derivation.
   */
  private transient ECPublicKey publicKey;

  /**
   * Ephemeral key used for encryption.
   */
  private transient KeyPair ephemeralKeyPair;

  /**
   * Ephemeral public key used for decryption.
   */
  private transient PublicKey ephemeralPublicKey;

  // -------------------------------------------------------------------------

  /**
   * Create an ECIES engine.
   */
  public ECIESEngine() {
  }

  // -------------------------------------------------------------------------
  // Crypto engine methods:
  // -------------------------------------------------------------------------

  /**
   * Sets the mode of this engine.
   * Since ECIES supports only one mode, this operation is ignored.
   *
   * @param mode  The name of the cipher mode (ignored).
   */
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
  }

  /**
   * Sets the padding mechanism of this cipher.
   * Since ECIES supports only no padding until now, this operation is ignored.
   *
   * @param padding  The name of the padding mechanism (ignored).
   */
  protected void engineSetPadding(String padding)
                                               throws NoSuchPaddingException {
  }

  /**
   * Returns the block size (in bytes).
   * As ECIES does not have a block size - namely no block cipher algorithm is
   * used in this engine class - 0 is returned.
   *
   * @return The block size (in bytes) or 0 if the block size is not applicable.
   */
  protected int engineGetBlockSize() {
    return 0;
  }

  /**
   * Returns the maximal length (in bytes) of the ciphertext if
   * <code>inputLen</code> bytes were input.
   *
   * @param inputLen  The length of the input of data (in bytes).
   *
   * @return The maximal length of the ciphertext, if <code>inputLen</code> bytes were
   *         encrypted, resp. minimal input length, if <code>inputLen</code> bytes were
   *         decrypted.
   */
  protected int engineGetOutputSize(int inputLen) {
    // In encryption the result is buffered data plus new input plus tag plus V. Example: 10
    // buffered and 20 new bytes, a 32-byte tag and a 65-byte point give 127.
    if (mode == Cipher.ENCRYPT_MODE) {
      if (xorMode) {
        return inputBuffer.size() + inputLen + macLength
              + encodedPointLength();
      } else {
        // the inner cipher is set up only in doFinal, so one block of padding is allowed for
        return inputBuffer.size() + inputLen + cipher.getBlockSize()
          + macLength + encodedPointLength();
      }
    } else if (mode == Cipher.DECRYPT_MODE) {
      // In decryption V and T are removed from the total. Input shorter than both gives a negative
      // value.
      if (xorMode) {
        return inputBuffer.size() + inputLen - macLength - encodedPointLength();
      } else {
        return inputBuffer.size() + inputLen - macLength - encodedPointLength();
      }
    } else {
      throw new IllegalStateException("Cipher is not initialized");
    }
  }

  /**
   * Returns the initialization vector (IV) of this cipher.
   * ECIES does not employ an initialization vector.
   *
   * @return The initialization vector, or null, if none.
   */
  protected byte[] engineGetIV() {
    return null;
  }

  /**
   * Returns the parameter set used for this engine.
   * The returned parameters can be the ECIESParameterSpec used for the
   * ECIES engine.
   *
   * @return The parameter set used in ECIES.
   *
   * @see javax.crypto.CipherSpi#engineGetParameters()
   */
  protected AlgorithmParameters engineGetParameters() {
    try {
      // Any failure, including missing parameters, results in null rather than an exception.
      AlgorithmParameters params = AlgorithmParameters.getInstance("ECIES",
                                                            IAIK.getInstance());
      params.init(eciesParams);
      return params;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Initializes this engine with the specified parameters.
   *
   * @param opmode  The operation to perform, either ENCRYPT_MODE or
   *                DECRYPT_MODE.
   * @param key     The (public-/private-) key.
   * @param random  The source of randomness.
   *
   * @exception InvalidKeyException  In case of key-related problems.
   */
  protected void engineInit(int opmode, Key key, SecureRandom random)
                 throws InvalidKeyException {
    try {
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    } catch (InvalidAlgorithmParameterException e) {
      // should not occur...
      throw new InvalidKeyException(e);
    }
  }

  /**
   * Initializes this engine with the specified parameters.
   *
   * @param opmode  The operation to perform, either ENCRYPT_MODE or
   *                DECRYPT_MODE.
   * @param key     The (public-/private-) key.
   * @param spec    The parameters to use.
   * @param random  The source of randomness.
   *
   * @exception InvalidKeyException  In case of key-related problems.
   * @exception InvalidAlgorithmParameterException  In case of using
   *                                                unsupported parameters.
   */
  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec spec,
                            SecureRandom random) throws InvalidKeyException,
                            InvalidAlgorithmParameterException {
    inputBuffer = new ByteArrayOutputStream();

    this.random = random;

    // This must run before the key agreement, cipher and MAC are created, because all three read
    // eciesParams.
    initParameters(spec);

    try {
      keyAgreement = createKeyAgreement();
    } catch (NoSuchAlgorithmException e) {
      throw new InvalidKeyException(e);
    }

    // XOR mode is chosen only when the cipher name is exactly "XOR". In that case no symmetric
    // Cipher instance is created.
    xorMode = eciesParams.getSymmetricCipherName().equals("XOR");
    if (!xorMode) {
      initCipher();
    }
    initMac();

    /*
     * Reset the input buffer.
     */
    inputBuffer.reset();

    // Any other opmode leaves the keys and mode as they were before this call.
    if (opmode == Cipher.ENCRYPT_MODE) {
      initEncryption(key, spec);
    } else if (opmode == Cipher.DECRYPT_MODE) {
      initDecryption(key, spec);
    }

  }

  private void initEncryption(Key key, AlgorithmParameterSpec spec)
  throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Translating the key sets ecParams. ensureSecureRandom and the ephemeral key generation below
    // both depend on it, so this call must come first.
    publicKey = translatePublicKey(key);

    ensureSecureRandom();

    ephemeralKeyPair = generateEphemeralKeyPair();
    ephemeralPublicKey = ephemeralKeyPair.getPublic();

    mode = Cipher.ENCRYPT_MODE;
  }

  private void initDecryption(Key key, AlgorithmParameterSpec spec)
  throws InvalidKeyException {
    // Sets ecParams from the private key, which the later checks on curve order and point decoding
    // use.
    privateKey = translatePrivateKey(key);
    ensureSecureRandom();

    mode = Cipher.DECRYPT_MODE;
  }

  /**
   * Initializes this engine with the specified parameters.
   *
   * @param opmode  The operation to perform, either ENCRYPT_MODE or
   *                DECRYPT_MODE.
   * @param key     The (public-/private-) key.
   * @param params  The parameters to use.
   * @param random  The source of randomness.
   *
   * @exception InvalidKeyException  In case of key-related problems.
   * @exception InvalidAlgorithmParameterException  In case of using
   *                                                unsupported parameters.
   */
  protected void engineInit(int opmode, Key key, AlgorithmParameters params,
                            SecureRandom random) throws InvalidKeyException,
                            InvalidAlgorithmParameterException {
    // Without parameters the engine falls back to a default ECIESParameterSpec.
    if (params == null) {
      engineInit(opmode, key, random);
      return;
    }

    AlgorithmParameterSpec paramSpec;
    try {
      // Only ECIESParameterSpec can be extracted from the given parameters; any other type ends in
      // a RuntimeException.
      paramSpec = params.getParameterSpec(ECIESParameterSpec.class);
    } catch (InvalidParameterSpecException e) {
      // should not occur.
      throw new RuntimeException("Internal error: invalid parameters type.");
    }
    engineInit(opmode, key, paramSpec, random);
  }

  /**
   * Processes the specified block of data, storing the output in a newly
   * allocated array.
   *
   * For ECIES, this only adds the data specified to the input buffer.
   * Nothing is returned from this call.
   *
   * @param input   The input data to process.
   * @param offset  The start offset in <code>input</code>.
   * @param length  The number of bytes to process from <code>input</code>,
   *                starting from the <code>offset</code>.
   *
   * @return Always null.
   */
  protected byte[] engineUpdate(byte[] input, int offset, int length) {
    if (input != null) {
      inputBuffer.write(input, offset, length);
    }
    return null;
  }

  /**
   * Processes the specified block of data, storing the result in the provided
   * array.
   *
   * @param input        The input data to process.
   * @param offset       The start offset in <code>input</code>.
   * @param length       The number of bytes to process from <code>input</code>,
   *                     starting from the <code>offset</code>.
   * @param output       The buffer that receives the processed data.
   * @param outputIndex  The start offset in <code>output</code>.
   *
   * @return The number of processed bytes.
   *
   * @exception ShortBufferException  If the specified <code>output</code>
   *                                  buffer is too short.
   */
  protected int engineUpdate(byte[] input, int offset, int length,
                             byte[] output, int outputIndex)
  throws ShortBufferException {
    // The size check runs even though update only buffers, so output must be large enough for a
    // full result.
    if (output.length < engineGetOutputSize(length)) {
      throw new ShortBufferException("Output buffer too small");
    }
    byte[] buf = engineUpdate(input, offset, length);
    // the data is only buffered, nothing is output before doFinal
    if (buf == null) {
      return 0;
    }
    System.arraycopy(buf, 0, output, outputIndex, buf.length);
    return buf.length;
  }

  /**
   * Encrypts or decrypts data in a single-part operation, or finishes a
   * multiple-part operation.
   * The data is encrypted or decrypted, depending on how this engine was
   * initialized.
   *
   * For ECIES, the input + the provided part of <code>input</code> is
   * encrypted/decrypted.
   *
   * @param input   The input buffer.
   * @param offset  The offset in <code>input</code> where the input starts.
   * @param length  The input length.
   *
   * @return The encrypted or decrypted data, or null if the engine is not
   *         initialized.
   *
   * @exception IllegalBlockSizeException  If the cipher algorithm is not
   *            compatible with the data to encrypt/decrypt.
   * @exception BadPaddingException  If the data is not successfully padded
   *            (when decrypting).
   */
  protected byte[] engineDoFinal(byte[] input, int offset, int length)
                      throws IllegalBlockSizeException, BadPaddingException {
    // The final part is appended to the buffer, so the whole message is processed at once.
    engineUpdate(input, offset, length);

    byte[] buf = inputBuffer.toByteArray();
    // The buffer is emptied before processing, so the engine can take a new message with the same
    // key afterwards.
    inputBuffer.reset();
    if (mode == Cipher.ENCRYPT_MODE) {
      return encrypt(buf);
    } else if (mode == Cipher.DECRYPT_MODE) {
      return decrypt(buf);
    } else {
      // If the engine was never initialized, doFinal returns null.
      return null;
    }
  }

  /**
   * Processes data in a single-/multiple-part operation, and stores the
   * result in the provided array.
   *
   * @param input        The input buffer.
   * @param offset       The offset in <code>input</code> where the input starts.
   * @param length       The input length.
   * @param output       The buffer that receives the processed data.
   * @param outputIndex  The start offset in <code>output</code>.
   *
   * @return The number of bytes placed into <code>output</code>.
   *
   * @exception ShortBufferException  If the specified <code>output</code>
   *                                  buffer is too short.
   * @exception IllegalBlockSizeException  If the cipher algorithm is not
   *                                       compatible with the data to
   *                                       process.
   * @exception BadPaddingException  If the data is not successfully padded
   *                                 (when decrypting).
   */
  protected int engineDoFinal(byte[] input, int offset,
                              int length, byte[] output, int outputIndex)
              throws ShortBufferException, IllegalBlockSizeException,
                     BadPaddingException {
    if (output.length < engineGetOutputSize(length)) {
      throw new ShortBufferException("Output buffer is too short.");
    }
    // The size was checked against the output size rule above, before any data is processed.
    byte[] buf = engineDoFinal(input, offset, length);
    System.arraycopy(buf, 0, output, outputIndex, buf.length);
    return buf.length;
  }

  // -------------------------------------------------------------------------
  // Helper functions:
  // -------------------------------------------------------------------------

  private void initParameters(AlgorithmParameterSpec spec)
  throws InvalidAlgorithmParameterException {

    ECIESParameterSpec params;

    if (spec != null) {
      if (spec instanceof ECIESParameterSpec) {
        params = (ECIESParameterSpec) spec;
      } else {
        throw new InvalidAlgorithmParameterException("Invalid ECIES parameters!");
      }
      // An explicit KDF parameter set takes precedence. Otherwise the X9.63 KDF uses the default
      // digest of the spec.
      if (params.getKDFParams() != null) {
        getKdf().engineInit(params.getKDFParams());
      } else {
        getKdf().engineInit(new X963KDFParameterSpec(
                              params.getDefaultKDFMessageDigest()));
      }
    } else {
      // With no spec at all, every setting comes from the default ECIESParameterSpec.
      params = new ECIESParameterSpec();
      getKdf().engineInit(new X963KDFParameterSpec(
                          params.getDefaultKDFMessageDigest()));
    }
    this.eciesParams = params;
  }

  /**
   * Produces V || C || T using the recipient public key and the current ephemeral pair.
   */
  private byte[] encrypt(byte[] plainText) throws IllegalBlockSizeException, BadPaddingException {

    // generate key stream (encryption key of cipher key length + hmac key)
    byte[] keyStream = deriveKeyStream(ephemeralKeyPair.getPrivate(),
                        publicKey,
                        plainText.length);

    // encrypt plainText
    byte[] cipherText = applySymmetricCipher(plainText, keyStream);

    // generate MAC tag of cipherText.
    byte[] macTag = null;
    try {
      macTag = computeMac(keyStream, cipherText);
    } catch (InvalidKeyException e) {
      throw new ProviderException("MAC generation error: "
                                                      + e.getMessage());
    }

    // assembleCiphertext reads the current ephemeral key pair, so it must run before the pair is
    // replaced below.
    byte[] ret = assembleCiphertext(cipherText, macTag);

    // a fresh ephemeral key pair is used for the next message
    try {
      // After each message a new ephemeral pair is generated, so the next doFinal on this engine
      // does not reuse V or its private key.
      ephemeralKeyPair = generateEphemeralKeyPair();
      ephemeralPublicKey = ephemeralKeyPair.getPublic();
    } catch (InvalidAlgorithmParameterException e) {
      throw new ProviderException("Ephemeral key generation error: "
                                                      + e.getMessage());
    }
    return ret;
  }

  /**
   * Apply the symmetric cipher to plainText/cipherText, depending on keyStream.
   *
   * @param text       The text to encrypt or decrypt.
   * @param keyStream  The key stream of secret data (for ECIES).
   *
   * @return The encrypted or decrypted text, depending on the mode.
   */
  private byte[] applySymmetricCipher(byte[] text, byte[] keyStream) throws IllegalBlockSizeException, BadPaddingException {
    byte[] ret;
    if (xorMode) {
      ret = new byte[text.length];
      // The key stream is at least as long as the text here, because its length was derived from
      // this same text length.
      for (int i = text.length - 1; i >= 0; i--) {
        ret[i] = (byte) (text[i] ^ keyStream[i]);
      }
    } else {
      ret = cipher.doFinal(text);
    }
    return ret;
  }

  /**
   * Verifies T before deciphering, and returns the plaintext only when the tag matches.
   */
  private byte[] decrypt(byte[] cipherText) throws BadPaddingException, IllegalBlockSizeException {
    // 1. split input into V, C and T (in this order)
    byte[][] parts = splitCiphertext(cipherText);
    byte[] c = parts[0];
    byte[] t = parts[1];

    // 2. obtain key stream for deciphering
    byte[] keyStream = deriveKeyStream(privateKey, ephemeralPublicKey, c.length);

    // 3. check if ciphertext and t match
    byte[] macTag = null;
    try {
      macTag = computeMac(keyStream, c);
    } catch (InvalidKeyException e) {
      throw new ProviderException("MAC generation error: " + e.getMessage());
    }
    // The tag is compared with MessageDigest.isEqual and checked before any decryption, so C is
    // only deciphered once T matches. A mismatch is reported as BadPaddingException.
    if (!MessageDigest.isEqual(t, macTag)) {
      throw new BadPaddingException("MAC tag verification failed!");
    }

    // 4. execute symmetric decryption algorithm on cipherText
    return applySymmetricCipher(c, keyStream);
  }

  /**
   * Builds the output V || C || T, where V is the encoded ephemeral public key.
   */
  private byte[] assembleCiphertext(byte[] cipherText, byte[] macTag) {

    byte[] vBytes = encodePublicKey(ephemeralKeyPair.getPublic());
    int pkLength = vBytes.length;
    int macLength = mac.getMacLength();
    byte[] ret = new byte[pkLength + cipherText.length + macLength];

    System.arraycopy(vBytes, 0, ret, 0, pkLength);
    System.arraycopy(cipherText, 0, ret, pkLength, cipherText.length);
    System.arraycopy(macTag, 0, ret, pkLength + cipherText.length, macLength);
    return ret;
  }

  /**
   * Split the ciphertext into its constituents (V, C, T).
   * A side effect of EC(DE)S is that also V is determined by this method. It is
   * subsequently available via field {@link #ephemeralPublicKey}.
   *
   * @param cipherText The encoded ciphertext of a ciphertext triple (V, C, T)
   *
   * @return byte[][] The separated ciphertext triple (C, T)
   */
  private byte[][] splitCiphertext(byte[] cipherText) {

    // The tag length comes from the MAC engine, not from the configured macLength.
    int macLength = mac.getMacLength();
    // V is taken to have the same encoded length as the encoded generator of the curve.
    int vLength = encodedPointLength();
    // If the input is shorter than an encoded point plus a tag, cLength is negative and allocating
    // c throws NegativeArraySizeException.
    int cLength = cipherText.length - vLength - macLength;

    byte[] v = new byte[vLength];
    byte[] c = new byte[cLength];
    byte[] t = new byte[macLength];

    System.arraycopy(cipherText, 0, v, 0, vLength);
    System.arraycopy(cipherText, vLength, c, 0, cLength);
    System.arraycopy(cipherText, vLength + cLength, t, 0, macLength);

    // This assignment is the side effect decrypt relies on. Splitting must happen before
    // deriveKeyStream, which agrees on a secret with this V.
    ephemeralPublicKey = decodePublicKey(v);

    return new byte[][]{c, t};
  }

  /**
   * Derive and return required length of key stream for symmetric cryptographic operations.
   * The key stream is derived by the key-agreement operation between the given <em>my</em> private key
   * the given <em>your</em> public key.
   *
   * @param myPrivateKey The private key of this party.
   * @param yourPublicKey The public key of the other party.
   * @param length The length of the data to process (used as key stream length in XOR mode).
   *
   * @return The appropriate key stream. First used cipherKeyLength bytes for symmetric an rest for MAC.
   */
  private byte[] deriveKeyStream(PrivateKey myPrivateKey, PublicKey yourPublicKey, int length) {

    byte[] keyStream;
    // The key stream is K_e followed by K_m. In XOR mode K_e is as long as the data; otherwise it
    // is cipherKeyLength bytes. Example: XOR mode with 20 data bytes and macLength 32 needs 52
    // bytes.
    int keyStreamLength = (xorMode ? length : cipherKeyLength) + macLength;

    try {
      // The key agreement is re-initialized for each message, because the key pair differs per
      // message.
      keyAgreement.init(myPrivateKey);
      keyAgreement.doPhase(yourPublicKey, true);
      byte[] z = keyAgreement.generateSecret();
      // The KDF length is given in bits, so 52 bytes are requested as 416 bits.
      keyStream = getKdf().engineGenerateKey(z, keyStreamLength * 8);

      // The symmetric cipher can only be keyed here, once the shared secret is known. It is
      // re-initialized for every message with the current mode, so mode must already be set by
      // initEncryption or initDecryption.
      if (!xorMode) {
        // init the symmetric cipher for the current mode
        byte[] encryptionKey = new byte[cipherKeyLength];
        System.arraycopy(keyStream, 0, encryptionKey, 0, cipherKeyLength);
        SecretKeySpec key = new SecretKeySpec(encryptionKey, eciesParams.getSymmetricCipherName());
        // an all-zero IV is used
        byte[] iv = new byte[cipher.getBlockSize()];
        Arrays.fill(iv, (byte) 0);

        // now, we can initialize the symmetric cipher.
        this.cipher.init(mode, key, new IvParameterSpec(iv), this.random);
      }
    } catch (Exception e) {
      // Every failure in agreement, derivation or cipher setup is rethrown as RuntimeException.
      e.printStackTrace();
      throw new RuntimeException("Key stream generation error: " + e.getMessage());
    }
    // this is K = K_e | K_m
    return keyStream;
  }

  /**
   * Encodes the point of the given EC public key.
   *
   * @param publicKey The EC public key to encode.
   *
   * @return byte[] The encoded point.
   */
  private byte[] encodePublicKey(PublicKey publicKey) {
    ECPoint w = ((ECPublicKey) publicKey).getW();
    return ecParams.getCurve().getIAIKCurve().newPoint(w).encodePoint();
  }

  /**
   * Return the length of the encoded point representation of the current elliptic curve.
   *
   * @return int The length of an encoded point of the underlying curve (in bytes).
   */
  private int encodedPointLength() {
    return ecParams.getCurve().encodePoint(ecParams.getGenerator()).length;
  }

  private PublicKey decodePublicKey(byte[] encodedPublicKey) {
    // decode encoded point value:
    try {
      // Bytes that do not decode to a point give a RuntimeException wrapping the
      // DecodingException.
      ECPoint w = ecParams.getCurve().decodePoint(encodedPublicKey);
      return new ECPublicKey(ecParams, w);
    } catch (DecodingException e) {
      throw new RuntimeException(e);
    }
  }

  private void initMac() {
    try{
      // The MAC and symmetric cipher come from the IAIK provider, while the key agreement comes
      // from ECCelerate.
      mac = Mac.getInstance(eciesParams.getMacName(), IAIK.getInstance());
      macLength = eciesParams.getMacLength();
    }catch(Exception e){
      // A lookup or parameter failure here surfaces as RuntimeException during engineInit.
      throw new RuntimeException("ECIES initialization error (MAC): " + e.getMessage());
    }
  }

  private void initCipher() {
    try{
      cipher = Cipher.getInstance(eciesParams.getSymmetricCipherName(), IAIK.getInstance());
      cipherKeyLength = eciesParams.getCipherKeyLength();
    }catch(Exception e){
      throw new RuntimeException("ECIES initialization error (symmetric cipher): " + e.getMessage());
    }
  }

  private byte[] computeMac(byte[] keyStream, byte[] cipherText) throws InvalidKeyException {
    byte[] p1Bytes = eciesParams.getMacEncodingParameter();

    // the MAC key is the part of the key stream after the encryption key
    int macKeyOffset = (xorMode ? cipherText.length : cipherKeyLength);
    // The MAC key is whatever remains of the key stream after the offset.
    byte[] macKeyBytes = new byte[keyStream.length - macKeyOffset];
    System.arraycopy(keyStream, macKeyOffset, macKeyBytes, 0, macKeyBytes.length);
    // make SecretKey
    SecretKeySpec key = new SecretKeySpec(macKeyBytes, eciesParams.getMacName());
    mac.init(key);
    int cLength = cipherText.length;
    byte[] data = cipherText;
    // An encoding parameter, if present, is appended after the ciphertext before tagging. Both
    // sides must use the same parameter or verification fails.
    if (p1Bytes != null) {
      data = new byte[cLength + p1Bytes.length];
      System.arraycopy(cipherText, 0, data, 0, cLength);
      System.arraycopy(p1Bytes, 0, data, cLength, p1Bytes.length);
    }
    // the MAC tag T of cipherText (and the optional encoding parameter)
    return mac.doFinal(data);
  }

  private KeyAgreement createKeyAgreement() throws NoSuchAlgorithmException {
    return KeyAgreement.getInstance(eciesParams.getKeyAgreementName(),
                                                      ECCelerate.getInstance());
  }

  /**
   * A single KDF instance is created lazily and re-initialized by every initParameters call.
   */
  private KeyDerivationFunction getKdf() {
    if (kdf == null) {
      kdf = new X963KeyDerivationFunction();
    }
    return kdf;
  }

  private void ensureSecureRandom() {
    // The required strength of the random source follows the size of the curve order.
    SecurityStrength secStrength = SecurityStrength.getSecurityStrength(ecParams.getOrder());
    boolean enforce80057Rec = ECCelerate.areSP80057RecommendationsEnforced();

    // With no caller-supplied source, a generator matching the required strength is used.
    if (this.random == null) {
      this.random = SecurityStrength.getSecureRandom(secStrength);
    } else if (enforce80057Rec) {
      // user specified a random number generator, check if it is suitable.
      try {
        // When SP 800-57 recommendations are enforced, an unsuitable caller source is replaced
        // without notice instead of being rejected.
        Util.checkSecureRandom(this.random, secStrength);
      } catch (IllegalArgumentException e) {
        this.random = SecurityStrength.getSecureRandom(secStrength);
      }
    }
  }

  /**
   * Generate a new ephemeral key pair.
   *
   * @return KeyPair The ephemeral key pair.
   *
   * @throws InvalidAlgorithmParameterException The parameters are not valid.
   */
  KeyPair generateEphemeralKeyPair() throws InvalidAlgorithmParameterException {
    // The generator is re-initialized on every call, so it always uses the current curve and
    // random source.
    this.keyPairGenerator.initialize(ecParams, random);
    return keyPairGenerator.generateKeyPair();
  }

  private ECPrivateKey translatePrivateKey(Key privateKey) throws InvalidKeyException {
    // A null key raises NullPointerException rather than InvalidKeyException.
    if (privateKey == null) {
      throw new NullPointerException();
    }

    ECKey key = ECKeyFactory.translateKey(privateKey);
    if (key instanceof ECPrivateKey) {
      // The curve for this operation always comes from the key, never from the ECIES parameters.
      ecParams = key.getParams();
      return (ECPrivateKey) key;
    } else {
      throw new InvalidKeyException("Not an EC private key!");
    }
  }

  private ECPublicKey translatePublicKey(Key publicKey) throws InvalidKeyException {
    if (publicKey == null) {
      throw new NullPointerException();
    }

    ECKey key = ECKeyFactory.translateKey(publicKey);
    if (key instanceof ECPublicKey) {
      // The recipient's curve also fixes the curve of every ephemeral key generated for it.
      ecParams = key.getParams();
      return (ECPublicKey) key;
    } else {
      throw new InvalidKeyException("Not an EC public key!");
    }
  }
}
