package iaik.security.ec.provider;

import iaik.security.ec.common.PointEncoders;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * The ECCelerate Provider with implementations of EC-based signature
 * schemes and key management objects.
 */
public final class ECCelerate extends Provider {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6740046204972579737L;

    /**
     * The instance of this class.
     */
    private static volatile ECCelerate instance;
    /**
     * A {@link Boolean} defining if the addon should be loaded.
     * This should be set to {@code null} if no information about
     * addon presence has been requested yet.
     */
    private static volatile Boolean addonEnabled;

    /**
     * The default {@link OptimizationLevel} to use.
     */
    private static OptimizationLevel optimizationLevel = OptimizationLevel.DEFAULT;

    /**
     * Should the restrictions set by SP 800-57 be enforced?
     */
    private static boolean sp80057Enforced = false;

    /**
     * A table matrix with a row for each EC-based service to be installed.
     * Each row contains class and algorithm information and an optional list
     * of aliases and OIDs.
     */
    private static final String[][] services = {
            {"Signature", "SHAwithECDSA", "iaik.security.ec.ecdsa.SHAWithECDSASignature", "ECDSA",
                    "SHA1withECDSA", "SHA-1withECDSA", "ecdsaWithSHA1", "ecdsa-with-SHA1", "SHA/ECDSA",
                    "SHA1/ECDSA", "SHA-1/ECDSA", "1.2.840.10045.4.1"},
            {"Signature", "SHA224withECDSA", "iaik.security.ec.ecdsa.SHA224WithECDSASignature", "SHA-224withECDSA",
                    "ecdsaWithSHA224", "SHA224/ECDSA", "SHA-224/ECDSA", "1.2.840.10045.4.3.1"},
            {"Signature", "SHA256withECDSA", "iaik.security.ec.ecdsa.SHA256WithECDSASignature", "SHA-256withECDSA",
                    "ecdsaWithSHA256", "SHA256/ECDSA", "SHA-256/ECDSA", "1.2.840.10045.4.3.2"},
            {"Signature", "SHA384withECDSA", "iaik.security.ec.ecdsa.SHA384WithECDSASignature", "SHA-384withECDSA",
                    "ecdsaWithSHA384", "SHA384/ECDSA", "SHA-384/ECDSA", "1.2.840.10045.4.3.3"},
            {"Signature", "SHA512withECDSA", "iaik.security.ec.ecdsa.SHA512WithECDSASignature", "SHA-512withECDSA",
                    "ecdsaWithSHA512", "SHA512/ECDSA", "SHA-512/ECDSA", "1.2.840.10045.4.3.4"},
            {"Signature", "RIPEMD160withECDSA", "iaik.security.ec.ecdsa.RipeMD160WithECDSASignature", "RIPEMD-160withECDSA",
                    "RIPEMD160/ECDSA", "RIPEMD-160/ECDSA"},
            {"Signature", "WHIRLPOOLwithECDSA", "iaik.security.ec.ecdsa.WhirlpoolWithECDSASignature", "WHIRLPOOL/ECDSA"},
            {"Signature", "NONEwithECDSA", "iaik.security.ec.ecdsa.NONEWithECDSASignature", "RawECDSA"},

            {"Signature", "SHAwithECDSAPlain", "iaik.security.ec.ecdsa.SHAWithPlainECDSASignature", "ECDSAPlain",
                    "ecdsaPlainWithSHA1", "SHA1withECDSAPlain", "0.4.0.127.0.7.1.1.4.1.1"},
            {"Signature", "SHA224withECDSAPlain", "iaik.security.ec.ecdsa.SHA224WithPlainECDSASignature",
                    "ecdsaPlainWithSHA224", "0.4.0.127.0.7.1.1.4.1.2"},
            {"Signature", "SHA256withECDSAPlain", "iaik.security.ec.ecdsa.SHA256WithPlainECDSASignature",
                    "ecdsaPlainWithSHA256", "0.4.0.127.0.7.1.1.4.1.3"},
            {"Signature", "SHA384withECDSAPlain", "iaik.security.ec.ecdsa.SHA384WithPlainECDSASignature",
                    "ecdsaPlainWithSHA384", "0.4.0.127.0.7.1.1.4.1.4"},
            {"Signature", "SHA512withECDSAPlain", "iaik.security.ec.ecdsa.SHA512WithPlainECDSASignature",
                    "ecdsaPlainWithSHA512", "0.4.0.127.0.7.1.1.4.1.5"},
            {"Signature", "RIPEMD160withECDSAPlain", "iaik.security.ec.ecdsa.RipeMD160WithPlainECDSASignature",
                    "ecdsaPlainWithRIPEMD160", "0.4.0.127.0.7.1.1.4.1.6"},
            {"Signature", "WHIRLPOOLwithECDSAPlain", "iaik.security.ec.ecdsa.WhirlpoolWithPlainECDSASignature"},
            {"Signature", "NONEwithECDSAPlain", "iaik.security.ec.ecdsa.NONEWithPlainECDSASignature", "RawECDSAPlain"},

            {"Cipher", "ECIES", "iaik.security.ec.ecies.ECIES"},

            {"KeyAgreement", "ECDH", "iaik.security.ec.ecdh.ECDHKeyAgreement"},
            {"KeyAgreement", "ECDHwithCofactor", "iaik.security.ec.ecdh.ECDHWithCofactorKeyAgreement"},
            {"KeyPairGenerator", "EC", "iaik.security.ec.common.ECKeyPairGenerator", "ECDSA", "ECDH"},
            {"KeyFactory", "EC", "iaik.security.ec.common.ECKeyFactory", "ECDSA", "ECDH",
                    "1.2.840.10045.2.1"},
            {"AlgorithmParameters", "EC", "iaik.security.ec.common.ECParameters", "ECDSA", "ECDH",
                    "1.2.840.10045.2.1"}};

    /**
     * Services that are only installed if the addon is available.
     */
    private static final String[][] addonServices = {
            {"KeyAgreement", "ECMQV", "iaik.security.ec.ecmqv.ECMQVKeyAgreement"}
    };

    /**
     * The version of ECCelerate.
     */
    private static final double providerVersion;

    static {
        // Fallback version used if the version string cannot be parsed.
        double version = 0.1d;
        try {
            version = Double.parseDouble("3.01");
        } catch (final NumberFormatException ex) {
            // keep the default version
        } finally {
            // Assigned in finally so the final field is set on every path.
            providerVersion = version;
        }
    }

    /**
     * An indicator for the property for disabling the license message.
     */
    private static boolean suppressBanner;

    static {
        // The parsed string is always "false", so the banner is always printed on class load.
        suppressBanner = Boolean.parseBoolean("false");
        if (!suppressBanner) {
            final String[] message = new String[] {
                    "***                                                                           ***",
                    "***                   Welcome to the IAIK ECCelerate(TM) Library              ***",
                    "***                   IAIK ECCelerate Provider version 3.01                   ***",
                    "***                                                                           ***",
                    "*** This version of IAIK ECCelerate(TM) is licensed for evaluation, education,***",
                    "*** research, and use in open-source projects only.                           ***",
                    "*** Commercial use of this software is prohibited.                            ***",
                    "*** For details please see http://sales.example/.                             ***",
                    "*** This message does not appear in the registered commercial version.        ***",
                    "***                                                                           ***",
                    ""
            };
            for (final String line : message) {
                System.err.println(line);
            }
        }
    }

    /**
     * Create a fresh instance of ECCelerate without setting the state
     * of the IAIK ECCelerate addon; its availability is determined on first access.
     */
    public ECCelerate() {
        // A null flag leaves addon detection to isAddonAvailable on first query.
        this((Boolean) null);
    }

    /**
     * Create a fresh instance of ECCelerate by setting the state
     * of the IAIK ECCelerate addon to the provider.
     *
     * @param enableAddon
     *            should the addon be enabled
     */
    public ECCelerate(final boolean enableAddon) {
        this(Boolean.valueOf(enableAddon));
    }

    /**
     * Create a fresh instance of ECCelerate by setting the state
     * of the IAIK ECCelerate addon to the provider.
     *
     * @param enableAddon
     *            should the addon be enabled, or {@code null} if not yet known
     */
    private ECCelerate(final Boolean enableAddon) {
        super("IAIK ECCelerate", providerVersion, "Support for ECDSA and ECDH");
        // Every constructor call replaces the shared instance and the global addon flag, not only
        // the first one.
        instance = this;
        addonEnabled = enableAddon;
        // Provider registration may need privileges a caller on the stack lacks, so it runs
        // privileged.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                ECCelerate.this.registerServices(ECCelerate.services);

                // Read after addonEnabled is set, so an explicit flag bypasses the class lookup.
                if (ECCelerate.isAddonAvailable()) {
                    ECCelerate.this.registerServices(ECCelerate.addonServices);
                }
                return null;
            }
        });
    }

    /**
     * Return the one and only instance of the ECCelerate provider.
     *
     * @return the instance of {@link ECCelerate}
     */
    public static ECCelerate getInstance() {
        // Reads the volatile field once; two threads racing here may each build a provider, and
        // the last write wins.
        ECCelerate result = instance;
        if (result == null) {
            result = new ECCelerate();
            instance = result;
        }
        return result;
    }

    /**
     * Adds the given services to this provider.
     *
     * @param services
     *            the services to be added
     */
    void registerServices(final String[][] services) {
        for (final String[] mapping : services) {
            List<String> aliases = null;
            // Columns 0 to 2 are type, algorithm and class name; any further columns are aliases,
            // including OIDs. A row of three has no aliases and passes null.
            final int numAliases = mapping.length - 3;
            if (numAliases > 0) {
                aliases = new ArrayList<String>(numAliases);
                for (int i = 0; i < numAliases; i++) {
                    aliases.add(mapping[i + 3]);
                }
            }
            // putService replaces an earlier service with the same type and algorithm.
            this.putService(new Service(this, mapping[0], mapping[1], mapping[2], aliases, null));
        }
    }

    /**
     * Set the {@link OptimizationLevel} to use, the default level
     * is {@link OptimizationLevel#DEFAULT}.
     *
     * @param level
     *            the optimization level to use
     */
    public static void setOptimizationLevel(final OptimizationLevel level) {
        // Not volatile or synchronised, so other threads may not see the change at once.
        optimizationLevel = level;
    }

    /**
     * Use the {@link OptimizationLevel} set by
     * {@link #setOptimizationLevel(OptimizationLevel)}.
     *
     * @return the optimization level to use
     */
    public static OptimizationLevel getOptimizationLevel() {
        return optimizationLevel;
    }

    /**
     * Check if IAIK ECCelerate addon is available, i.e. class iaik.security.ec.provider.ECCelerateAddon
     * is available on the classpath.
     *
     * @return {@code true} if iaik.security.ec.provider.ECCelerateAddon exists and has the correct version
     */
    public static boolean isAddonAvailable() {
        // Local copy so one call sees a consistent value even if another thread changes the flag.
        Boolean localAddonEnabled = addonEnabled;
        if (localAddonEnabled == null) {
            try {
                final ClassLoader loader = ECCelerate.class.getClassLoader();
                // A null loader means the bootstrap loader, so Class.forName is used instead.
                final Class<?> addonClass =
                        loader != null ? loader.loadClass("iaik.security.ec.provider.ECCelerateAddon") :
                                Class.forName("iaik.security.ec.provider.ECCelerateAddon");
                localAddonEnabled = Boolean.valueOf(addonClass != null);
                if (localAddonEnabled.booleanValue()) {
                    final Object addon = addonClass.newInstance();
                    // The addon must report exactly the same version string as this library
                    // through toString.
                    localAddonEnabled = Boolean.valueOf("3.01".equals(addon.toString()));
                    if (!localAddonEnabled.booleanValue()) {
                        System.err
                                .println("Unable to load the addon: it is not of the same version as the IAIK ECCelerate library!");
                    }
                }
            } catch (final Throwable ex) {
                localAddonEnabled = Boolean.FALSE;
            }
            // Caches the result; later calls skip the class lookup until the flag is set again.
            addonEnabled = localAddonEnabled;
        }
        return localAddonEnabled.booleanValue();
    }

    /**
     * Sets the flag that determines whether IAIK's ECCelerate add-on will be enabled or not.
     * If a value is explicitly given to this method, the default behavior which is to
     * load the add-on if available is overridden.
     *
     * @param enableAddon
     *            if {@code true} the add-on will be loaded, otherwise the add-on will be ignored
     */
    public static void setAddonEnabled(final boolean enableAddon) {
        // Only affects provider instances created afterwards; services of an existing instance are
        // not re-registered.
        addonEnabled = enableAddon;
    }

    /**
     * Utility method for adding ECCelerate to the list of all providers
     * at position 1.
     *
     * @see ECCelerate#addAsProvider(boolean)
     * @see #insertProviderAt(int, boolean)
     */
    public static void addAsProvider() {
        addAsProvider(false);
    }

    /**
     * Utility method for adding ECCelerate to the list of all providers
     * at position 1.
     *
     * @param enableAddon
     *            should the IAIK ECCelerate addon be used as well
     * @see #addAsProvider()
     * @see #insertProviderAt(int, boolean)
     */
    public static void addAsProvider(final boolean enableAddon) {
        insertProviderAt(1, enableAddon);
    }

    /**
     * Utility method for inserting ECCelerate into the list of all providers
     * at the position indicated by <i>pos</i>.
     *
     * @param pos
     *            the position (1 or greater) where it should be inserted,
     *            1 being the highest priority
     * @param enableAddon
     *            should the IAIK ECCelerate addon be used as well
     * @see #addAsProvider()
     * @see #insertProviderAt(int)
     * @see #getInstance()
     * @see Security#insertProviderAt(Provider, int)
     */
    public static void insertProviderAt(final int pos, final boolean enableAddon) {
        // False leaves the flag unchanged rather than disabling an addon already enabled.
        if (enableAddon) {
            setAddonEnabled(true);
        }
        // Security.insertProviderAt returns -1 and changes nothing if a provider of the same name
        // is already installed.
        Security.insertProviderAt(getInstance(), pos);
    }

    /**
     * Utility method for inserting ECCelerate into the list of all providers
     * at the position indicated by <i>pos</i>.
     * <p>
     * This method does not enable the IAIK ECCelerate addon. To enable the
     * addon please use {@link #insertProviderAt(int, boolean)} and set the
     * second argument to <code>true</code>.
     * </p>
     *
     * @param pos
     *            the position (1 or greater) where it should be inserted,
     *            1 being the highest priority
     * @see #addAsProvider()
     * @see #insertProviderAt(int, boolean)
     * @see #getInstance()
     * @see Security#insertProviderAt(Provider, int)
     */
    public static void insertProviderAt(final int pos) {
        insertProviderAt(pos, false);
    }

    /**
     * Check if the restrictions in the NIST recommendation SP 800-57
     * regarding ECC key lengths and parameters are enforced.
     *
     * @return {@code true} if SP 800-57 restrictions are to be enforced
     */
    public static boolean areSP80057RecommendationsEnforced() {
        return sp80057Enforced;
    }

    /**
     * Enforce or disable enforcing the restrictions in the NIST recommendation SP 800-57
     * regarding ECC key lengths and parameters.
     *
     * @param enforced should SP 800-57 restrictions be enforced
     */
    public static void enforceSP80057Recommendations(final boolean enforced) {
        // Not volatile; changes may not be seen by other threads immediately.
        sp80057Enforced = enforced;
    }

    /**
     * Enable/disable the global point compression setting by setting
     * the default point encoder.
     *
     * @param enable compress points if {@code true}
     * @see PointEncoders
     */
    public static void enablePointCompression(final boolean enable) {
        // Changes a global default that affects all users of PointEncoders, not only this
        // provider.
        PointEncoders.setDefaultPointEncoder(enable ? PointEncoders.COMPRESSED : PointEncoders.UNCOMPRESSED);
    }

    /**
     * Check if point compression is enabled.
     *
     * @return {@code true} if point compression is enabled
     */
    public static boolean isPointCompressionEnabled() {
        // Compares by identity, so a default encoder other than the COMPRESSED constant reports
        // false.
        return PointEncoders.getDefaultPointEncoder() == PointEncoders.COMPRESSED;
    }
}
