// Stand-in for outside code (a Cipher of the "IAIK" provider, named as the project names it, e.g.
// "AES128/CBC/PKCS5Padding"); handed on to the javax.crypto.Cipher of the JDK or BouncyCastle that it wraps, with
// the key renamed to that cipher's algorithm.
package iaik.security.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

final class CipherAdapter extends CipherSpi {

  private final String keyAlgorithm;
  private final Cipher cipher;

  CipherAdapter(String keyAlgorithm, String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
    this.keyAlgorithm = keyAlgorithm;
    this.cipher = Cipher.getInstance(transformation, IAIK.target("Cipher", keyAlgorithm).getProvider());
  }

  /**
   * This stub rebuilds every key from its encoded octets under the wrapped cipher's algorithm. So
   * the size in the registered name, such as AES128, is never checked against the key length. A
   * key with no encoding makes SecretKeySpec throw IllegalArgumentException.
   */
  private Key key(Key key) {
    return new SecretKeySpec(key.getEncoded(), keyAlgorithm);
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    throw new NoSuchAlgorithmException("The mode is part of the name");
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    throw new NoSuchPaddingException("The padding is part of the name");
  }

  protected int engineGetBlockSize() {
    return cipher.getBlockSize();
  }

  protected int engineGetOutputSize(int inputLen) {
    return cipher.getOutputSize(inputLen);
  }

  protected byte[] engineGetIV() {
    return cipher.getIV();
  }

  protected AlgorithmParameters engineGetParameters() {
    return cipher.getParameters();
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    cipher.init(opmode, key(key), random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    cipher.init(opmode, key(key), params, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    cipher.init(opmode, key(key), params, random);
  }

  protected byte[] engineUpdate(byte[] input, int offset, int len) {
    return cipher.update(input, offset, len);
  }

  protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
      throws ShortBufferException {
    return cipher.update(input, offset, len, output, outputOffset);
  }

  protected byte[] engineDoFinal(byte[] input, int offset, int len)
      throws IllegalBlockSizeException, BadPaddingException {
    return cipher.doFinal(input, offset, len);
  }

  protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    return cipher.doFinal(input, offset, len, output, outputOffset);
  }
}
