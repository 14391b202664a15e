// Stand-in for outside code (the KeyStore "IAIKKeyStore" of the "IAIK" provider); handed on to the JDK's PKCS12
// key store (private keys with their chains, certificates and secret keys, password-protected).
package iaik.security.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class KeyStoreAdapter extends KeyStoreSpi {

  private final KeyStore store;

  KeyStoreAdapter() throws KeyStoreException {
    // Entries are held and stored in the JDK's PKCS12 format rather than a key store format of the
    // provider's own. If the SUN provider is not installed, the provider passed here is null and
    // KeyStore.getInstance throws IllegalArgumentException.
    store = KeyStore.getInstance("PKCS12", java.security.Security.getProvider("SUN"));
  }

  public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
    try {
      return store.getKey(alias, password);
    } catch (KeyStoreException e) {
      throw new IllegalStateException(e);
    }
  }

  public Certificate[] engineGetCertificateChain(String alias) {
    return call(() -> store.getCertificateChain(alias));
  }

  public Certificate engineGetCertificate(String alias) {
    return call(() -> store.getCertificate(alias));
  }

  public Date engineGetCreationDate(String alias) {
    return call(() -> store.getCreationDate(alias));
  }

  /**
   * A secret key whose algorithm PKCS12 has no identifier for (such as a TLS pre-shared key) is kept with the
   * same octets as a generic HMAC key.
   */
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException {
    try {
      store.setKeyEntry(alias, key, password, chain);
    } catch (KeyStoreException e) {
      if (!(key instanceof SecretKey) || key.getEncoded() == null) {
        throw e;
      }
      // An entry stored through this fallback is read back by engineGetKey as an HmacSHA256 key,
      // not under the algorithm the caller gave.
      store.setKeyEntry(alias, new SecretKeySpec(key.getEncoded(), "HmacSHA256"), password, chain);
    }
  }

  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
    store.setKeyEntry(alias, key, chain);
  }

  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    store.setCertificateEntry(alias, cert);
  }

  public void engineDeleteEntry(String alias) throws KeyStoreException {
    store.deleteEntry(alias);
  }

  public Enumeration<String> engineAliases() {
    return call(store::aliases);
  }

  public boolean engineContainsAlias(String alias) {
    return call(() -> store.containsAlias(alias));
  }

  public int engineSize() {
    return call(store::size);
  }

  public boolean engineIsKeyEntry(String alias) {
    return call(() -> store.isKeyEntry(alias));
  }

  public boolean engineIsCertificateEntry(String alias) {
    return call(() -> store.isCertificateEntry(alias));
  }

  public String engineGetCertificateAlias(Certificate cert) {
    return call(() -> store.getCertificateAlias(cert));
  }

  public void engineStore(OutputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    try {
      store.store(stream, password);
    } catch (KeyStoreException e) {
      throw new IOException(e);
    }
  }

  public void engineLoad(InputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    store.load(stream, password);
  }

  /** A read of the loaded store (the JCA loads it before any read reaches here). */
  private interface Read<T> {
    T get() throws KeyStoreException;
  }

  private static <T> T call(Read<T> read) {
    try {
      return read.get();
    } catch (KeyStoreException e) {
      throw new IllegalStateException(e);
    }
  }
}
