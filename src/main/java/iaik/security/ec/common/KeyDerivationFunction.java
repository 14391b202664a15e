package iaik.security.ec.common;

/**
 * A key derivation function that derives key material from a shared secret.
 */
public interface KeyDerivationFunction
{

  /**
   * Sets up the function with the given parameters.
   * 
   * @param params
   *          the parameters, including the length of the derived key.
   */
  void engineInit(KDFParameterSpec params);

  /**
   * @param secret
   *          the shared secret.
   * @return key material of the length given by the parameters.
   */
  byte[] engineGenerateKey(byte[] secret);

  /**
   * @param secret
   *          the shared secret.
   * @param keyLengthBits
   *          the length of the key material in bits.
   * @return key material of the given length.
   */
  byte[] engineGenerateKey(byte[] secret, int keyLengthBits);
}
