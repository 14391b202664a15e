/*
 * Static helpers for the SSL demos. They install JCA providers, load server and client credentials
 * from SSLKeyStore into IAIK SSL contexts, pull Diffie-Hellman parameters from a stored
 * certificate, and offer small socket, parsing and console utilities. initDemos registers the IAIK
 * provider once per JVM. getEccSecurityProvider picks an elliptic curve provider and installs a
 * DemoProvider wrapping it as the library-wide SecurityProvider. Both calls change global state
 * that later SSL contexts see. DemoProvider passes its overridden calls to the wrapped provider,
 * except checkKeyLength, which is empty and so never throws.
 */
package demo;

import iaik.security.ssl.IaikProvider;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLException;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.SecurityProvider;
import iaik.security.ssl.ServerName;
import iaik.security.ssl.SupportedEllipticCurves;
import iaik.security.ssl.SupportedPointFormats;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AlgorithmParameterGenerator;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.apache.log4j.Logger;

/**
 * This class provides some utilities for SSL demo programs.
 */
public class DemoUtil {

    /**
     * Utility exception that wraps key length information
     */
    public static class KeyLengthExcetion extends Exception {

        /**
         * Holds the key length carried by the exception. No message is set, so callers read the
         * value through getLen.
         */
        private final int len;

        public KeyLengthExcetion(int keyLength) {
            this.len = keyLength;
        }

        /**
         * @return the length
         */
        public int getLen() {
            return len;
        }
    }
    
    private static final Logger logger = Logger.getLogger(DemoUtil.class);

    /**
     * The type of the default KeyStore.
     */
    public final static String KEYSTORE_TYPE = "IAIKKeyStore";

    /**
     * Hidden, do not construct instances.
     */
    private DemoUtil() {
    }

    /**
     * Whether this demo environment has already been initialized.
     */
    private static boolean initialized = false;

    /**
     * The synchronized method and the flag together make concurrent first calls add the provider
     * only once. Every later call returns at once.
     */
    public static synchronized void initDemos() {
        if (initialized) {
            return;
        }
        // The flag is set before addProvider runs, so a later call never retries. addProvider ends
        // the JVM on failure in any case.
        initialized = true;
        
        DemoUtil.addProvider("iaik.security.provider.IAIK");
    }

    /**
     * Adds a JCA/JCE provider.
     */
    public static void addProvider(String name) {
        try {
            // Loading the class by name means the provider is needed only at run time. newInstance
            // needs a public no-argument constructor.
            Class<?> clazz = Class.forName(name);
            Provider provider = (Provider) clazz.newInstance();

            // Position 1 puts the provider first in the JCA search order, ahead of those already
            // installed, so lookups that name no provider find it first.
            Security.insertProviderAt(provider, 1);
            logger.info("Security Provider " + name + " added!");
        } catch (ClassNotFoundException ex) {
            // Every failure ends the JVM with exit status 0, so callers never see an exception
            // from this method.
            System.out.println("Provider IAIK not found. Add IAIK JCE to your classpath.");
            System.out.println("If you are going to use a different provider please take a look at Readme.html!");
            System.exit(0);
        } catch (Exception ex) {
            System.out.println("Error adding provider:");
            ex.printStackTrace(System.err);
            System.exit(0);
        }
    }

    /**
     * Retrieve server certificates from key store and add it to the servers credentials.
     * 
     * @param serverContext The SSLContext that has been already initialized or
     *                      null (has to be created)
     * @return The incoming or created SSLServerContext initialized with the credentials.
     */
    public static SSLServerContext setServerCertificates(SSLServerContext serverContext) {

        if (serverContext == null)
            serverContext = new SSLServerContext();

        // Indices 0 to 3 are tried in turn and each null result is skipped, so a key store holding
        // only some credentials still yields a usable context. The second argument is 0 here and 1
        // in setClientCertificates.
        for (int i = 0; i < 4; i++) {
            KeyAndCert kac = SSLKeyStore.getCredentials(i, 0);
            if (kac != null)
                serverContext.addServerCredentials(kac);
        }

        return serverContext;
    }

    /**
     * Retrieve client certificates from key store and add it to the clients credentials.
     * 
     * @param clientContext The SSLContext that has been already initialized or
     *                      null (has to be created)
     * @return The incoming or created SSLClientContext initialized with the credentials.
     */
    public static SSLClientContext setClientCertificates(SSLClientContext clientContext) {
        // Same steps as setServerCertificates, but the second argument to getCredentials is 1 and
        // the results are added as client credentials.
        if(clientContext == null)
            clientContext = new SSLClientContext();

        for (int i = 0; i < 4; i++) {
            KeyAndCert kac = SSLKeyStore.getCredentials(i, 1);
            if (kac != null)
                clientContext.addClientCredentials(kac);
        }

        return clientContext;
    }

    /**
     * Retrieve the Diffie-Hellman parameters from the public key of a server
     * certificate in the key store.
     *
     * @return the DHParameterSpec extracted from the certificate on success
     *         null if no parameters found.
     */
    public static DHParameterSpec getDHParametersFromCertificates() {
        KeyAndCert kac;

        // Index 2 is tried first and index 3 only when 2 yields null. The assignment inside the
        // condition keeps the first result found.
        if ((kac = SSLKeyStore.getCredentials(2, 0)) == null)
            kac = SSLKeyStore.getCredentials(3, 0);
        if ( kac == null )
            return null;

        // The first entry of the chain is used. Its public key is cast to DHPublicKey, so a
        // certificate with any other key type raises ClassCastException.
        X509Certificate cert = kac.getCertificateChain()[0];

        return ((DHPublicKey)cert.getPublicKey()).getParams();
    }

    /**
     * Returns the root certificate of the test CA in the keystore - if any
     */
    public static X509Certificate getRootCertificate() {
        return SSLKeyStore.getRootCertificate();
    }

    /**
     * Close a socket without exceptions.
     */
    public static void close(Socket s) {
        // A null socket is a no-op, and an IOException from close is swallowed.
        if (s == null) return;

        try {
            s.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Close a server socket without exceptions.
     */
    public static void close(ServerSocket s) {
        // Same as close(Socket), but for server sockets.
        if (s == null) return;

        try {
            s.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Parses an int
     *
     * @param s a String representing the int to be parsed
     * @param def default value, if s is null or s cannot be parsed into an int
     */
    public static int parseInt(String s, int def) {
        // Example: parseInt("443", 0) gives 443, while parseInt("abc", 0) and parseInt(null, 0)
        // give 0. A value outside the int range also gives def, because Integer.parseInt throws
        // NumberFormatException.
        if (s == null)
            return def;

        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Waits until user presses <RETURN> key.
     */
    public static void waitKey() {
        try {
            System.out.println("Hit the <RETURN> key.");
            // The do-while reads at least one byte, blocking until input arrives, then drains
            // whatever is already buffered, such as the line terminator, so leftover input does
            // not satisfy the next wait.
            do {
                System.in.read();
            } while (System.in.available() > 0);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Checks if given class is loadable
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Catching Throwable covers linkage errors as well as ClassNotFoundException.
            // Class.forName never returns null, so any class that loads gives true.
            Class clazz = Class.forName(className);
            return (clazz != null);
        } catch (Throwable e) {
            // class not loadable
        }
        return false;
    }

    /**
     * Tries to instantiate the ECC SecurityProvider.
     * Note: if found, the ECCelerate provider is automatically inserted as
     * JCA provider!
     */
    public static SecurityProvider getEccSecurityProvider() throws Exception {
        IaikProvider iaikEccProvider;
        
        Class eccelerateProviderCl = null;
        try {
            // ECCelerate is preferred. Throwable is caught so that a missing or unloadable class
            // falls through to the next provider check.
            eccelerateProviderCl = Class.forName("iaik.security.ec.provider.ECCelerate");
        } catch (Throwable e) {
            // no ECCelerate available, check ECC prov
        }
        if (eccelerateProviderCl != null) {
            Provider eccProvider = (Provider) eccelerateProviderCl.newInstance();
            // As in addProvider, position 1 makes this the first JCA provider.
            Security.insertProviderAt(eccProvider, 1);

            iaikEccProvider = (IaikProvider) Class.forName("iaik.security.ssl.ECCelerateProvider").newInstance();
            
            // disable "nicety" flags
            try {
                // The method is looked up reflectively with one boolean parameter and called with
                // false. Any failure, including the method being absent, is ignored so that setup
                // continues.
                Method method = eccelerateProviderCl.getDeclaredMethod("enforceSP80057Recommendations", new Class[] {boolean.class});
                method.invoke(eccelerateProviderCl, Boolean.FALSE);
            } catch (Throwable e) {
            }
        } else if (isClassAvailable("iaik.security.ecc.provider.ECCProvider")) {
            // Second choice: when the older ECC provider class is loadable, the SSL library's
            // matching adapter is created. No JCA provider is inserted on this path.
            iaikEccProvider = (IaikProvider) Class.forName("iaik.security.ssl.IaikEccProvider").newInstance();
        }
        else {
            // With neither provider class present, the method fails here rather than returning a
            // provider without elliptic curve support.
            throw new Exception("Cannot install ECC SecurityProvider!");
        }
        // The chosen provider is wrapped rather than installed directly. The wrapper becomes the
        // global SecurityProvider, and that same wrapper is returned.
        DemoProvider demoProvider = new DemoProvider(iaikEccProvider);
        SecurityProvider.setSecurityProvider(demoProvider);
        return demoProvider;
    }

    /**
     * Returns the version of the running JDK.
     */
    public static String getJDKVersion() {
        Properties jdkProperties = System.getProperties();
        // Reads the java.version system property. The cast is needed because Properties.get
        // returns Object.
        return (String) jdkProperties.get("java.version");
    }

    /**
     * Methods not overridden here run IaikProvider's own code, not the wrapped provider's.
     */
    public static class DemoProvider extends IaikProvider {

        /**
         * Set once in the constructor. A null provider would make every forwarding method throw
         * NullPointerException.
         */
        private final SecurityProvider provider;

        public DemoProvider(SecurityProvider provider) {
            this.provider = provider;
        }

        /**
         * Each override here passes its arguments on unchanged and returns the delegate's result
         * or exception.
         */
        @Override
        public byte[] calculateTrustedAuthorityIdentifier(int type, X509Certificate x509Certificate) throws Exception {
            return provider.calculateTrustedAuthorityIdentifier(type, x509Certificate);
        }

        @Override
        public boolean checkExtendedKeyUsage(X509Certificate x509Certificate, boolean forTls) throws CertificateException {
            return provider.checkExtendedKeyUsage(x509Certificate, forTls);
        }

        @Override
        public boolean checkIfOnSameCurve(PublicKey key1, PublicKey key2) {
            return provider.checkIfOnSameCurve(key1, key2);
        }

        @Override
        public boolean checkKeyECPointFormat(PublicKey key, SupportedPointFormats supportedPointFormats) {
            return provider.checkKeyECPointFormat(key, supportedPointFormats);
        }

        @Override
        public boolean checkKeyEllipticCurve(PublicKey key, SupportedEllipticCurves supportedEllipticCurves) {
            return provider.checkKeyEllipticCurve(key, supportedEllipticCurves);
        }

        // key length is not checked
        @Override
        public void checkKeyLength(Key key) throws Exception {
        }

        @Override
        public void continueIfPeerDoesNotSupportSecureRenegotiation(SSLTransport sslTransport, boolean renegotiationInfoInsteadOfSCSV) throws SSLException {
            provider.continueIfPeerDoesNotSupportSecureRenegotiation(sslTransport, renegotiationInfoInsteadOfSCSV);
        }

        @Override
        public byte[] createCertStatusRequest(int type) throws Exception {
            return provider.createCertStatusRequest(type);
        }

        @Override
        public byte[] createPkiPath(X509Certificate[] x509Certificates) throws Exception {
            return provider.createPkiPath (x509Certificates);
        }

        @Override
        public byte[] createSharedECDHSecret(PrivateKey privateKey, PublicKey publicKey) throws Exception {
            return provider.createSharedECDHSecret(privateKey, publicKey);
        }

        @Override
        public PublicKey decodeECPublicKey(byte[] encodedPublicKeyBytes, SupportedEllipticCurves.NamedCurve namedCurve, SupportedPointFormats supportedPointFormats, SupportedEllipticCurves supportedEllipticCurves) throws Exception {
            return provider.decodeECPublicKey(encodedPublicKeyBytes, namedCurve, supportedPointFormats, supportedEllipticCurves);
        }

        @Override
        public PublicKey decodeECPublicKey(byte[] encodedPublicKeyBytes, PrivateKey privateKey, SupportedPointFormats supportedPointFormats) throws Exception {
            return provider.decodeECPublicKey(encodedPublicKeyBytes, privateKey, supportedPointFormats);
        }

        @Override
        public String decodeURL(byte[] encodedURL) throws Exception {
            return provider.decodeURL(encodedURL);
        }

        @Override
        public SecretKey deriveKey(String hmacAlgorithm, char[] password, byte[] salt, int iterationCount, int size, String digestAlgorithm, SecureRandom secureRandom) throws Exception {
            return provider.deriveKey(hmacAlgorithm, password, salt, iterationCount, size, digestAlgorithm, secureRandom);
        }

        @Override
        public byte[] encodeECPublicKey(PublicKey publicKey, SupportedPointFormats supportedPointFormats) throws Exception {
            return provider.encodeECPublicKey(publicKey,supportedPointFormats);
        }

        @Override
        public byte[] encodeURL(String url) throws Exception {
            return provider.encodeURL(url);
        }

        @Override
        public boolean equals(Object obj) {
            // equals and hashCode both defer to the wrapped provider, which keeps the two
            // consistent with each other.
            return provider.equals(obj);
        }

        @Override
        public KeyPair generateECKeyPair(PublicKey publicKey) throws Exception {
            return provider.generateECKeyPair(publicKey);
        }

        @Override
        public KeyPair generateECKeyPair(SupportedEllipticCurves supportedEllipticCurves, SupportedPointFormats supportedPointFormats) throws Exception {
            return provider.generateECKeyPair(supportedEllipticCurves, supportedPointFormats);
        }

        @Override
        public byte[] generateMasterSecret(byte[] preMasterSecret, byte[] clientRandom, byte[] serverRandom, int version, String prfDigest) throws Exception {
            return provider.generateMasterSecret(preMasterSecret, clientRandom, serverRandom, version, prfDigest);
        }

        @Override
        public byte[] generateMasterSecret(byte[] preMasterSecret, byte[] clientRandom, byte[] serverRandom, int version) throws Exception {
            return provider.generateMasterSecret(preMasterSecret, clientRandom, serverRandom, version);
        }

        @Override
        public AlgorithmParameterGenerator getAlgorithmParameterGenerator(String algorithm) throws Exception {
            return provider.getAlgorithmParameterGenerator(algorithm);
        }

        @Override
        public SupportedEllipticCurves.NamedCurve getCurve(PublicKey key) {
            return provider.getCurve(key);
        }

        @Override
        public String getCurveName(PublicKey key) {
            return provider.getCurveName(key);
        }

        @Override
        public SupportedEllipticCurves.NamedCurve getDefaultCurve(boolean preferSecP256r1overSecP384r1) {
            return provider.getDefaultCurve(preferSecP256r1overSecP384r1);
        }

        @Override
        public SupportedPointFormats.ECPointFormat getECPointFormat(PublicKey publicKey) {
            return provider.getECPointFormat(publicKey);
        }

        @Override
        public KeyAgreement getKeyAgreement(String algorithm, int len, Key privateKey, AlgorithmParameterSpec paramSpec, SecureRandom random) throws Exception {
            return provider.getKeyAgreement(algorithm, len, privateKey, paramSpec, random);
        }

        /**
         * Each of the three getKeyLength overloads forwards to the matching overload of the
         * delegate. Java picks the overload at compile time from the argument's static type.
         */
        @Override
        public int getKeyLength(Key key) {
            return provider.getKeyLength(key);
        }

        @Override
        public int getKeyLength(PrivateKey privateKey) {
            return provider.getKeyLength(privateKey);
        }

        @Override
        public int getKeyLength(PublicKey publicKey) {
            return provider.getKeyLength(publicKey);
        }

        @Override
        public ServerName getTLSServerName(int serverNameIndicationType, byte[] encodedName) {
            return provider.getTLSServerName(serverNameIndicationType, encodedName);
        }

        @Override
        public ServerName getTLSServerName(int serverNameIndicationType, String name) throws Exception {
            return provider.getTLSServerName(serverNameIndicationType, name);
        }

        @Override
        public ServerName[] getTLSServerName(int serverNameIndicationType, X509Certificate x509Certificate) {
            return provider.getTLSServerName(serverNameIndicationType, x509Certificate);
        }

        @Override
        public X509Certificate getX509Certificate(InputStream inputStream) throws Exception {
            return provider.getX509Certificate(inputStream);
        }

        @Override
        public X509Certificate[] getX509Certificates(byte[] encodedPkiPath) throws Exception {
            return provider.getX509Certificates(encodedPkiPath);
        }

        @Override
        public int hashCode() {
            return provider.hashCode();
        }

        @Override
        public boolean isBinary(PublicKey publicKey) throws Exception {
            return provider.isBinary(publicKey);
        }

        @Override
        public boolean isNamedCurveSupported(SupportedEllipticCurves.NamedCurve curve) {
            return provider.isNamedCurveSupported(curve);
        }

        @Override
        public boolean isPointFormatSupported(SupportedPointFormats.ECPointFormat format) {
            return provider.isPointFormatSupported(format);
        }

        @Override
        public KeyStore loadKeyStore(String type, char[] storePass, String provider, String path) throws Exception {
            // The parameter named provider shadows the field here, so this.provider is needed to
            // reach the wrapped provider.
            return this.provider.loadKeyStore(type, storePass, provider, path);
        }

        @Override
        public String toString() {
            // toString reports the wrapped provider, so log output names the delegate rather than
            // DemoProvider.
            return provider.toString();

        }
    }

}
