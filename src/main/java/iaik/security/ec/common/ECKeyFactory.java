package iaik.security.ec.common;

import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;
import iaik.x509.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Factory for elliptic curve keys.
 */
public final class ECKeyFactory extends KeyFactorySpi
{

  /** A singleton instance of this class. */
  private static final ECKeyFactory INSTANCE = new ECKeyFactory();

  /**
   * Called by factory to unpack key data and create a corresponding <code>ECPublicKey</code> object.
   * 
   * @param keySpec
   *          is a public key specification (public interface to key data).
   * @return the corresponding <code>ECPublicKey</code> object.
   * @throws NullPointerException
   *           if keySpec is null.
   * @throws InvalidKeySpecException
   *           if keySpec is invalid or not supported.
   * @see ECPublicKey#ECPublicKey(ECPublicKeySpec)
   * @see ECPublicKey#ECPublicKey(java.security.spec.ECPublicKeySpec)
   * @see ECPublicKey#ECPublicKey(byte[])
   */
  @Override
  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
  {
    // A null spec fails with NullPointerException rather than InvalidKeySpecException, as
    // documented.
    if (keySpec == null)
      throw new NullPointerException();

    try {
      // This package's ECPublicKeySpec is tested inside this branch, so it is a subtype of the
      // standard spec. The inner test routes it to its own constructor and every other standard
      // spec to the generic one.
      if (keySpec instanceof java.security.spec.ECPublicKeySpec) {
        if (keySpec instanceof ECPublicKeySpec)
          return new ECPublicKey((ECPublicKeySpec) keySpec);
        else
          return new ECPublicKey((java.security.spec.ECPublicKeySpec) keySpec);
      }
      if (keySpec instanceof X509EncodedKeySpec)
        return new ECPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
    } catch (Exception ex) {
      // Any failure while building the key, whatever its type, is rethrown as
      // InvalidKeySpecException with the original as cause.
      throw new InvalidKeySpecException("Invalid KeySpec!\n" + ex, ex);
    }
    // This is reached only when the spec is of neither supported kind. It lies outside the try, so
    // this message is never replaced.
    throw new InvalidKeySpecException("KeySpec not supported!");
  }

  /**
   * Called by factory to unpack key data and create a corresponding <code>ECPrivateKey</code> object.
   * 
   * @param keySpec
   *          is a private key specification (public interface to key data).
   * @return the corresponding <code>ECPrivateKey</code> object.
   * @throws NullPointerException
   *           if keySpec is null.
   * @throws InvalidKeySpecException
   *           if keySpec is invalid or not supported.
   * @see ECPrivateKey#ECPrivateKey(ECPrivateKeySpec)
   * @see ECPrivateKey#ECPrivateKey(java.security.spec.ECPrivateKeySpec)
   * @see ECPrivateKey#ECPrivateKey(byte[])
   */
  @Override
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
  {
    if (keySpec == null)
      throw new NullPointerException();

    try {
      // The same subtype routing as for public specs applies to this package's ECPrivateKeySpec.
      if (keySpec instanceof java.security.spec.ECPrivateKeySpec) {
        if (keySpec instanceof ECPrivateKeySpec)
          return new ECPrivateKey((ECPrivateKeySpec) keySpec);
        else
          return new ECPrivateKey((java.security.spec.ECPrivateKeySpec) keySpec);
      }
      if (keySpec instanceof PKCS8EncodedKeySpec)
        return new ECPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
    } catch (Exception ex) {
      // Unlike the public path, the cause's text is not appended to the message, though the cause
      // is still attached.
      throw new InvalidKeySpecException("Invalid KeySpec!", ex);
    }
    throw new InvalidKeySpecException("KeySpec not supported!");
  }

  /**
   * Called by factory to convert a key object from one specification into a key specification.
   * 
   * @param key
   *          is the key to be converted.
   * @param keySpec
   *          is the key specification (representation) to be used e.g. to create the key.
   * @throws InvalidKeySpecException
   *           in case an error occurred during the conversion process.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
      throws InvalidKeySpecException
  {
    if (key == null || keySpec == null)
      throw new NullPointerException();

    Key trKey = null;

    try {
      // Translating first lets keys from other providers be converted, and leaves only this
      // package's two key types to test below.
      trKey = engineTranslateKey(key);
    } catch (InvalidKeyException ex) {
      throw new InvalidKeySpecException(ex);
    }

    if (trKey instanceof ECPublicKey) {
      // isAssignableFrom means a request for the standard ECPublicKeySpec class is answered with
      // this package's subclass.
      if (java.security.spec.ECPublicKeySpec.class.isAssignableFrom(keySpec)) {
        ECPublicKey pubKey = (ECPublicKey) trKey;
        return (T) new ECPublicKeySpec(pubKey.getW(), pubKey.getParams());
      } else if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
        return (T) new X509EncodedKeySpec(trKey.getEncoded());
      } else
        throw new InvalidKeySpecException("Cannot convert to this key spec!");
    } else if (trKey instanceof ECPrivateKey) {
      ECPrivateKey privKey = (ECPrivateKey) trKey;
      if (java.security.spec.ECPrivateKeySpec.class.isAssignableFrom(keySpec)) {
        return (T) new ECPrivateKeySpec(privKey.getS(), privKey.getParams());
      } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
        return (T) new PKCS8EncodedKeySpec(trKey.getEncoded());
      } else
        throw new InvalidKeySpecException("Cannot convert to this key spec!");
    } else
      throw new InvalidKeySpecException("Can only convert EC keys");
  }

  /**
   * Called by a factory to translate a key (that cannot be used by this factory directly) to a key that can be used e.g. for
   * signing.
   * 
   * @param key
   *          is the key to be (re-)translated.
   * @return the corresponding key that can be used by this factory.
   * @throws InvalidKeyException
   *           if it is not possible to extract the corresponding key.
   */
  @Override
  protected Key engineTranslateKey(Key key) throws InvalidKeyException
  {
    if (key == null)
      throw new InvalidKeyException("The key is null!");
    Key myKey = null;

    // key is a public key
    if (key instanceof PublicKey) {
      // A key whose own type cannot be converted is retried through its encoding via
      // PublicKeyInfo. Exceptions from that retry propagate.
      try {
        myKey = translatePublicKey((PublicKey) key);
      } catch (InvalidKeyException ex) {
        // probably the implementation is not known!
        myKey = translatePublicKey(PublicKeyInfo.getPublicKey(key.getEncoded(), "IAIK ECCelerate"));
      }
    }
    // This is not an else. A key implementing both interfaces ends up translated as a private key,
    // because this result overwrites the public one.
    if (key instanceof PrivateKey) {
      try {
        myKey = translatePrivateKey((PrivateKey) key);
      } catch (InvalidKeyException ex) {
        // probably the implementation is not known!
        myKey = translatePrivateKey(PrivateKeyInfo.getPrivateKey(key.getEncoded(), "IAIK ECCelerate"));
      }
    }

    // Null here means the key was neither a PublicKey nor a PrivateKey.
    if (myKey == null)
      throw new InvalidKeyException("Key not supported!");

    return myKey;
  }

  private PublicKey translatePublicKey(PublicKey pubKey) throws InvalidKeyException
  {
    PublicKey publicKey = null;

    if (pubKey instanceof java.security.interfaces.ECPublicKey) {
      // Order matters: this package's ECPublicKey and PublicKeyInfo instances are matched before
      // the generic interface conversion.
      if (pubKey instanceof ECPublicKey)
        // key is fully implemented encapsulating an EC public key
        publicKey = pubKey;
      else if (pubKey instanceof PublicKeyInfo) {
        // implementation is unknown, so the key is decoded from its encoding
        publicKey = new ECPublicKey(pubKey.getEncoded());
      } else {
        // probably the implementation is not known!
        try {
          publicKey = new ECPublicKey((java.security.interfaces.ECPublicKey) pubKey);
        } catch (InvalidCurveParameterSpecException ex) {
          throw new InvalidKeyException("Invalid curve!", ex);
        }
      }
    } else {
      // public key is encoded correctly, but not known to this implementation
      publicKey = new ECPublicKey(pubKey.getEncoded());
    }

    return publicKey;
  }

  private PrivateKey translatePrivateKey(PrivateKey privKey) throws InvalidKeyException
  {
    PrivateKey privateKey = null;

    if (privKey instanceof java.security.interfaces.ECPrivateKey) {
      if (privKey instanceof ECPrivateKey)
        // key is fully implemented encapsulating an EC private key
        privateKey = privKey;
      else if (privKey instanceof PrivateKeyInfo) {
        // implementation is unknown, so the key is decoded from its encoding
        privateKey = new ECPrivateKey(privKey.getEncoded());
      } else
        // probably the implementation is not known!
        try {
          privateKey = new ECPrivateKey((java.security.interfaces.ECPrivateKey) privKey);
        } catch (InvalidCurveParameterSpecException ex) {
          throw new InvalidKeyException("Invalid curve!", ex);
        }
    } else {
      // private key is encoded correctly, but not known to this implementation
      privateKey = new ECPrivateKey(privKey.getEncoded());
    }

    return privateKey;
  }

  /**
   * Translates the given <code>key</code> to an instance of {@link ECKey}.
   * 
   * @param key
   *          is the key to be translated.
   * @return the corresponding <code>ECPublicKey</code> or <code>ECPrivateKey</code> object.
   * @throws NullPointerException
   *           if <code>key</code> is <code>null</code>.
   * @throws InvalidKeyException
   *           if <code>key</code> is invalid or unsupported by this implementation.
   */
  public static ECKey translateKey(Key key) throws InvalidKeyException
  {
    // Null is rejected here with NullPointerException, whereas engineTranslateKey would report it
    // as InvalidKeyException.
    if (key == null)
      throw new NullPointerException("key is null!");

    // engineTranslateKey only ever yields this package's ECPublicKey or ECPrivateKey, the two
    // types this cast is meant for.
    return (ECKey) INSTANCE.engineTranslateKey(key);
  }
}
