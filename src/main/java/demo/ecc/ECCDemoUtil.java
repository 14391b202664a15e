package demo.ecc;

import demo.DemoUtil;

import iaik.security.ssl.SecurityProvider;

import java.io.File;

/**
 * Utility class to check whether the KeyStore exists and to install IAIK ECC provider. 
 */
public abstract class ECCDemoUtil {
  
  /**
   * Keystores are looked up relative to the working directory the demo is started from.
   */
  public final static String KS_DEFAULT_DIR = System.getProperty("user.dir");

  public final static String KS_FILENAME = "ssl3.keystore";

  public final static char[] KS_PASSWORD = "password".toCharArray();
  
  /**
   * Returns the default file of the keystore used in the ECC demos. If no keystore with the 
   * given name exists, a new one is created (by calling {@link SetupEccKeyStore#main(String[])}.
   * 
   * @param keyStoreDirectory the directory where the keystore is searched in.
   * @param keyStoreName name of keystore file to be used.
   * @return the default keystore file used for the ECC demos.
   */
  public static File getEccKeyStoreFile(String keyStoreDirectory, String keyStoreName) {
    // Stays true only when neither the given directory nor an accepted parent holds the file; then
    // a fresh keystore is generated.
    boolean createKeyStore = false;
    File ksFile = new File(keyStoreDirectory, keyStoreName);
    if (!ksFile.exists()) {
      createKeyStore = true;
      // Try again in the parent directory:
      File ksDir = new File(keyStoreDirectory);
      if (ksDir.exists()) {
        // getParent() returns null for a root directory, so the next line would throw there.
        String parentDir = ksDir.getParent();
        String pDir = parentDir.toLowerCase();
        // The parent is checked only when it ends in "cmd" or "sh", the start-script directories,
        // matched case-insensitively.
        if (pDir.endsWith("cmd") || pDir.endsWith("sh")) {
          File ksParent = new File(parentDir, keyStoreName);
          if (ksParent.exists()) {
            ksFile = ksParent;
            createKeyStore = false;
          }
        }
      }
      
      if (createKeyStore) {
        System.out.println();
        System.out.println();
        System.out.println("Can not find the KeyStore " + keyStoreName + " in directory:");
        System.out.println(ksFile.getAbsolutePath());

        System.out.println("Generating key store!");
        // The generator writes to the current working directory, not necessarily
        // keyStoreDirectory, and it is not reloaded here; the returned path may still name a file
        // that does not exist.
        SetupEccKeyStore.main(new String[0]);
      }
    }
    return ksFile;
  }

  /**
   * Installs the {@link SecurityProvider} of the IAIK-ECC jar.
   * 
   * @throws Exception if the ECC SecurityProvider is not available
   */
  public static void installIaikEccProvider() throws Exception {
    // Fails fast with an exception rather than running the demos without an ECC provider.
    SecurityProvider iaikEccProvider = DemoUtil.getEccSecurityProvider();
    if (iaikEccProvider != null) {
      SecurityProvider.setSecurityProvider(iaikEccProvider);
    } else {
      throw new Exception("Cannot install ECC SecurityProvider!");
    }
  }
}
