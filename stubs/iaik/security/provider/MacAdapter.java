// Stand-in for outside code (a Mac of the "IAIK" provider, named as the project names it); handed on to the
// javax.crypto.Mac of the JDK or BouncyCastle that it wraps, with the key renamed to that Mac's algorithm.
package iaik.security.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

final class MacAdapter extends MacSpi {

  private final Mac mac;

  MacAdapter(String algorithm, Provider provider) throws NoSuchAlgorithmException {
    mac = Mac.getInstance(algorithm, provider);
  }

  protected int engineGetMacLength() {
    return mac.getMacLength();
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    mac.init(new SecretKeySpec(key.getEncoded(), mac.getAlgorithm()), params);
  }

  protected void engineUpdate(byte input) {
    mac.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    mac.update(input, offset, len);
  }

  protected byte[] engineDoFinal() {
    return mac.doFinal();
  }

  protected void engineReset() {
    mac.reset();
  }
}
