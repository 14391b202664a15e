package iaik.security.ec.ecies;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.common.KDFParameterSpec;
import iaik.security.ec.common.X963KDFParameterSpec;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * AlgorithmParameterSpec to be used for ECIES operations.
 * 
 */
public final class ECIESParameterSpec implements AlgorithmParameterSpec {

	/**
	 * Lookup tables filled once in the static block and only read afterwards; Hashtable gives
	 * synchronized access, so concurrent readers need no extra locking.
	 */
	private static final Hashtable<String, MacInfo> macsByName = new Hashtable<String, MacInfo>();
	private static final Hashtable<String, MacInfo> macsByOid = new Hashtable<String, MacInfo>();
	private static final Hashtable<String, MacInfo> macsBySecgOid = new Hashtable<String, MacInfo>();
	private static final Hashtable<String, CipherInfo> ciphersByName = new Hashtable<String, CipherInfo>();
	private static final Hashtable<String, CipherInfo> ciphersByOid = new Hashtable<String, CipherInfo>();
	private static final Hashtable<String, CipherInfo> ciphersBySecgOid = new Hashtable<String, CipherInfo>();

	/**
	 * Several aliases or OIDs are packed into one string separated by '|', and this pattern splits
	 * them.
	 */
	private static final Pattern PIPE_PATTERN = Pattern.compile("\\|");

	/**
	 * The default symmetric cipher.
	 */
	public static final String DEFAULT_SYM_CIPHER = "AES128/CBC/PKCS5Padding";

	/**
	 * The default MAC algorithm.
	 */
	public static final String DEFAULT_MAC = "HMAC/SHA-1";

	/**
	 * The name of the key agreement to be used for this algorithm.
	 */
	public static final String DEFAULT_KEY_AGREEMENT = "ECDH";

	/**
	 * The default key derivation message digest.
	 */
	public static final AlgorithmID DEFAULT_KDF_MD = AlgorithmID.sha1;

	static {
		// The first alias in each list becomes the canonical name, because applyMac stores
		// names[0], so reordering aliases changes getMacName and toASN1Object output.
		addMac("HMAC/SHA1|HMAC/SHA|HmacSHA1|HMAC/SHA-1", "1.3.6.1.5.5.8.1.2|1.2.840.113549.2.7", "1.3.132.1.22", "SHA1", 20);
		addMac("HmacSHA224|HMAC/SHA-224|HMAC/SHA224", "1.2.840.113549.2.8", "1.3.132.1.22", "SHA224", 28);
		addMac("HmacSHA256|HMAC/SHA-256|HMAC/SHA256", "1.2.840.113549.2.9", "1.3.132.1.22", "SHA256", 32);
		addMac("HmacSHA384|HMAC/SHA-384|HMAC/SHA384", "1.2.840.113549.2.10", "1.3.132.1.22", "SHA384", 48);
		addMac("HmacSHA512|HMAC/SHA-512|HMAC/SHA512", "1.2.840.113549.2.11", "1.3.132.1.22", "SHA512", 64);
		// CMAC entries carry no digest, so macMessageDigest stays null for them and the MAC is
		// encoded as a bare SECG OID.
		registerMac("CMAC/AES128", "1.3.132.1.24.0", 16);
		registerMac("CMAC/AES192", "1.3.132.1.24.1", 24);
		registerMac("CMAC/AES256", "1.3.132.1.24.2", 32);

		// XOR has no IES OID and a key length of 0; it is only reachable by name or by SECG OID.
		addCipher("XOR", null, "1.3.132.1.18", 0);
		addCipher("DESede/CBC/PKCS5Padding", "1.2.840.113549.3.7", "1.3.132.1.19", 24);
		addCipher("AES128/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.2", "1.3.132.1.20.0", 16);
		addCipher("AES192/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.22", "1.3.132.1.20.1", 24);
		addCipher("AES256/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.42", "1.3.132.1.20.2", 32);
		// CTR ciphers are registered without an IES OID, so resolveCipher can find them only by
		// name.
		addCipher("AES128/CTR/NoPadding", null, "1.3.132.1.21.0", 16);
		addCipher("AES192/CTR/NoPadding", null, "1.3.132.1.21.1", 24);
		addCipher("AES256/CTR/NoPadding", null, "1.3.132.1.21.2", 32);
	}

	/**
	 * KDF parameters for the encryption scheme as defined in ANSI X9.63.
	 */
	private final KDFParameterSpec kdfParams;

	/**
	 * The name of the MAC algorithm to be used for this algorithm.
	 */
	private String macName;

	/**
	 * The name of the symmetric cipher algorithm to be used for this algorithm.
	 */
	private String symmetricCipherName;

	/**
	 * The length of the MAC tag enveloped to the ciphertext. This parameter
	 * depends on the MAC algorithm specified by the name.
	 */
	private int macLength;

	/**
	 * The key length for encryption/decryption of the data with the symmetric
	 * cipher. This parameter depends on the symmetric cipher algorithm
	 * specified.
	 */
	private int cipherKeyLength;

	/**
	 * The MAC encoding parameter string. See ANSI X9.63 for details.
	 */
	private final byte[] macEncodingParameter;

	/**
	 * The message digest of an HMAC algorithm. Not set for CMAC algorithms.
	 */
	private AlgorithmID macMessageDigest;

	/**
	 * Create a ECIESParameters object.
	 */
	public ECIESParameterSpec() {
		this(null);
	}

	/**
	 * Create a ECIESParameters with the given KDF-parameters. Default values
	 * will be used for the symmetric cipher algorithm and MAC algorithm, i.e.
	 * AES128-CBC/PKCS5Padding and HMAC/SHA-1.
	 * 
	 * @param kdfParams
	 *            KDF parameters to be used for key derivation
	 */
	public ECIESParameterSpec(KDFParameterSpec kdfParams) {
		this(kdfParams, null, (String) null, null);
	}

	/**
	 * Create a ECIESParameters with the given KDF-parameters, symmetric cipher
	 * name, and MAC algorithm name used for this algorithm.
	 * 
	 * @param kdfParams
	 *            KDF parameters
	 * @param symCipher
	 *            The name of the symmetric cipher to be used, or null for the
	 *            default cipher algorithm.
	 * @param macAlgorithmName
	 *            The name of the MAC algorithm to be used with the MAC tag
	 *            enveloped to the ciphertext. Valid values are (without
	 *            quotation the mark) "HMAC/SHA1", "HMAC/SHA-1", "HMAC/SHA",
	 *            "HMAC/SHA-224", "HMAC/SHA224", "HMAC/SHA-256", "HMAC/SHA256",
	 *            "HMAC/SHA-384", "HMAC/SHA384", "HMAC/SHA-512", "HMAC/SHA512",
	 *            "CMAC/AES128", "CMAC/AES192", "CMAC/AES256". If <tt>null</tt>,
	 *            HMAC/SHA-1 is used.
	 */
	public ECIESParameterSpec(KDFParameterSpec kdfParams, String symCipher, String macAlgorithmName) {
		this(kdfParams, symCipher, macAlgorithmName, null);
	}

	/**
	 * Create a ECIESParameters with the given KDF-parameters, symmetric cipher
	 * name, and MAC algorithm name used for this algorithm, encoded in
	 * ASN.1-parameters. <br/>
	 * Valid values for the ASN.1-parameters are defined in SECG. E.g. AES CBC
	 * mode with 128 bits key length, i.e. AES128/CBC/PKCS5Padding, has the OID
	 * 1.3.132.1.20.0, whereas the AES CTR block cipher with AES with 256
	 * bits key length has the OID 1.3.132.1.21.2 (see SECG recommendation).
	 * 
	 * @param kdfParams
	 *            KDF parameters
	 * @param symCipher
	 *            The name of the symmetric cipher to be used, or null for the
	 *            default cipher algorithm.
	 * @param macAlgId
	 *            The algorithm ID of the MAC algorithm to be used with the MAC
	 *            tag enveloped to the cipher text
	 */
	public ECIESParameterSpec(KDFParameterSpec kdfParams, String symCipher, AlgorithmID macAlgId) {
		this(kdfParams, symCipher, macAlgId, null);
	}

	/**
	 * Create a ECIESParameters with the given KDF-parameters, symmetric cipher
	 * name, MAC algorithm name, and MAC encoding parameter.
	 * 
	 * @param kdfParams
	 *            KDF parameters
	 * @param symCipher
	 *            The name of the symmetric cipher to be used, or null for the
	 *            default cipher algorithm.
	 * @param macAlgorithmName
	 *            The name of the MAC algorithm to be used with the MAC tag
	 *            enveloped to the ciphertext. Valid values are (without
	 *            quotation the mark) "HMAC/SHA1", "HMAC/SHA-1", "HMAC/SHA",
	 *            "HMAC/SHA-224", "HMAC/SHA224", "HMAC/SHA-256", "HMAC/SHA256",
	 *            "HMAC/SHA-384", "HMAC/SHA384", "HMAC/SHA-512", "HMAC/SHA512".
	 *            If <tt>null</tt>, HMAC/SHA-1 is used.
	 * @param encodingParameter
	 *            The MAC encoding parameter to be used for the MAC algorithm.
	 *            See ANSI X9.63 for details.
	 */
	public ECIESParameterSpec(KDFParameterSpec kdfParams, String symCipher, String macAlgorithmName, byte[] encodingParameter) {
		// The MAC is applied before the cipher, so an unknown MAC name throws before the cipher is
		// checked; a null or empty name falls back to HMAC/SHA-1.
		applyMac(resolveMac(macAlgorithmName));
		applyCipher(resolveCipher(symCipher));
		this.kdfParams = kdfParams;
		// Defensive copy, so later changes to the caller's array do not alter this spec.
		macEncodingParameter = (encodingParameter != null) ? encodingParameter.clone() : null;
	}

	/**
	 * Create a ECIESParameters with the given KDF-parameters, symmetric cipher
	 * name, MAC algorithm name used for this algorithm, and MAC encoding
	 * parameter, encoded in ASN.1-parameters. <br/>
	 * Valid values for the ASN.1-parameters are defined in SECG. E.g. AES CBC
	 * mode with 128 bits key length, i.e. AES128/CBC/PKCS5Padding, has the OID
	 * 1.3.132.1.20.0, whereas the AES CTR block cipher with AES with 256
	 * bits key length has the OID 1.3.132.1.21.2 (see SECG recommendation).
	 * 
	 * @param kdfParams
	 *            KDF parameters
	 * @param symCipher
	 *            The name of the symmetric cipher to be used, or null for the
	 *            default cipher algorithm.
	 * @param macAlgId
	 *            The algorithm ID of the MAC algorithm to be used with the MAC
	 *            tag enveloped to the cipher text
	 * 
	 * @param encodingParameter
	 *            The MAC encoding parameter to be used for the MAC algorithm.
	 *            See ANSI X9.63 for details.
	 */
	public ECIESParameterSpec(KDFParameterSpec kdfParams, String symCipher, AlgorithmID macAlgId, byte[] encodingParameter) {
		// Unlike the name-based constructor, an unknown MAC algorithm ID yields null, and applyMac
		// then rejects it with an IllegalArgumentException.
		applyMac(findMacByAlgorithm(macAlgId));
		applyCipher(resolveCipher(symCipher));

		this.kdfParams = kdfParams;
		this.macEncodingParameter = (encodingParameter != null) ? encodingParameter.clone() : null;
	}

	private static void registerMac(String names, String secgOid, int macLen) {
		// Registers a MAC with no IES OIDs and no digest, used for the CMAC variants.
		addMac(names, null, secgOid, null, macLen);
	}

	private static void addMac(String names, String oids, String secgOid, String digestName, int macLen) {
		MacInfo info = new MacInfo(oids, names, secgOid, digestName, macLen);
		for (String name : info.names) {
			macsByName.put(name, info);
		}
		if (oids != null && oids.length() > 0) {
			for (String oid : info.oids) {
				macsByOid.put(oid, info);
			}
		}
		// 1.3.132.1.22 is shared by every HMAC and is resolved through its digest parameter, so it
		// is kept out of the SECG map; otherwise each HMAC registration would overwrite the last.
		if (!secgOid.equals("1.3.132.1.22") && !secgOid.equals("1.3.132.1.23")) {
			macsBySecgOid.put(secgOid, info);
		}
	}

	private static MacInfo findMacByName(String name) {
		if (name == null) {
			throw new NullPointerException("name is null!");
		}
		return macsByName.get(name);
	}

	private static MacInfo findMacByOid(String oid) {
		if (oid == null) {
			throw new NullPointerException("OID is null!");
		}
		return macsByOid.get(oid);
	}

	private static MacInfo findMacBySecgOid(String secgOid) {
		if (secgOid == null) {
			throw new NullPointerException("SECG OID is null!");
		}
		return macsBySecgOid.get(secgOid);
	}

	private static MacInfo findMacByAlgorithm(AlgorithmID algId) {
		if (algId == null) {
			throw new NullPointerException("Algorithm ID is null!");
		}

		MacInfo info;
		// For the shared HMAC OID, the parameter holds the digest AlgorithmID and its name is
		// mapped to the "HMAC/<name>" alias. For example, a SHA-256 digest name must match a
		// registered alias such as "HMAC/SHA256".
		if (algId.getAlgorithm().getID().equals("1.3.132.1.22")) {
			try {
				AlgorithmID digestAlgId = new AlgorithmID(algId.getParameter());
				info = findMacByName("HMAC/" + digestAlgId.getName());
			} catch (CodingException ce) {
				throw new IllegalArgumentException(ce.getMessage());
			}
		} else {
			// Any other OID is looked up directly in the SECG map; an unknown OID gives null
			// instead of throwing.
			info = macsBySecgOid.get(algId.getAlgorithm().getID());
		}
		return info;
	}

	private static void addCipher(String names, String iesOid, String secgOid, int keyLen) {
		CipherInfo info = new CipherInfo(iesOid, names, secgOid, keyLen);
		for (String name : info.names) {
			ciphersByName.put(name, info);
		}
		if (info.oid != null && info.oid.length() > 0) {
			ciphersByOid.put(info.oid, info);
		}
		if (info.secgOid != null && info.secgOid.length() > 0) {
			ciphersBySecgOid.put(info.secgOid, info);
		}
	}

	private static CipherInfo findCipherByName(String name) {
		if (name == null) {
			throw new NullPointerException("name is null!");
		}
		return ciphersByName.get(name);
	}

	private static CipherInfo findCipherByOid(String oid) {
		if (oid == null) {
			throw new NullPointerException("oid is null!");
		}
		return ciphersByOid.get(oid);
	}

	private static CipherInfo findCipherBySecgOid(String secgOid) {
		if (secgOid == null) {
			throw new NullPointerException("SECG OID is null!");
		}
		return ciphersBySecgOid.get(secgOid);
	}

	private CipherInfo resolveCipher(String symCipher) {
		// Empty or null selects AES128/CBC/PKCS5Padding; a name match wins, then an IES OID match,
		// else an IllegalArgumentException.
		if (symCipher == null || symCipher.length() == 0) {
			symCipher = DEFAULT_SYM_CIPHER;
		}
		CipherInfo info = findCipherByName(symCipher);
		if (info == null) {
			info = findCipherByOid(symCipher);
		}
		if (info == null) {
			throw new IllegalArgumentException("Unsupported symmetric cipher algorithm " + symCipher + "!");
		}
		return info;
	}

	/**
	 * Builds a SEQUENCE of context tags: [0] KDF parameters if set, [1] cipher SECG OID, [2] MAC.
	 * Tags 1 and 2 are always written after construction, matching what decode requires.
	 */
	public ASN1Object toASN1Object() {
		SEQUENCE params = new SEQUENCE();

		if (kdfParams != null) {
			params.addComponent(new CON_SPEC(0, kdfParams.toASN1Object()));
		}
		if (symmetricCipherName != null && symmetricCipherName.length() > 0) {
			params.addComponent(new CON_SPEC(1, new ObjectID(findCipherByName(symmetricCipherName).secgOid)));
		}

		if (macName != null && macName.length() > 0) {
			MacInfo macInfo = findMacByName(macName);
			CON_SPEC macComponent;
			// A digest is set only for HMACs, which are encoded as AlgorithmID(shared HMAC OID,
			// digest); CMACs are encoded as their own OID.
			if (macMessageDigest != null) {
				AlgorithmID hmacAlgId = new AlgorithmID(new ObjectID(macInfo.secgOid), macMessageDigest.toASN1Object());
				macComponent = new CON_SPEC(2, hmacAlgId.toASN1Object());
			} else {
				macComponent = new CON_SPEC(2, new ObjectID(macInfo.secgOid));
			}
			params.addComponent(macComponent);
		}
		return params;
	}

	private MacInfo resolveMac(String macAlgorithmName) {
		if (macAlgorithmName == null || macAlgorithmName.length() == 0) {
			macAlgorithmName = DEFAULT_MAC;
		}
		MacInfo info = findMacByName(macAlgorithmName);
		if (info == null) {
			info = findMacByOid(macAlgorithmName);
		}
		if (info == null) {
			throw new IllegalArgumentException("Unsupported MAC algorithm " + macAlgorithmName + "!");
		}
		return info;
	}

	private void applyMac(MacInfo info) {
		if (info != null) {
			// The canonical first alias is stored, so any accepted alias maps to the same name.
			macName = info.names[0];
			macLength = info.macLength;
			// A digest is only ever set, never cleared, which matters because each instance
			// applies the MAC exactly once.
			if (info.digestName != null && info.digestName.length() > 0) {
				macMessageDigest = AlgorithmID.getAlgorithmID(info.digestName);
			}
		} else {
			throw new IllegalArgumentException("Unsupported MAC algorithm!");
		}
	}

	private void applyCipher(CipherInfo info) {
		if (info != null) {
			symmetricCipherName = info.names[0];
			cipherKeyLength = info.keyLength;
		} else {
			throw new IllegalArgumentException("Symmetric cipher parameter null");
		}
	}

	/**
	 * Create a ECIESParameters from the given ASN.1 object.
	 * 
	 * @param asn1Params
	 *            ASN.1 parameters
	 * 
	 * @return ECIESParameter object
	 */
	public static ECIESParameterSpec decode(ASN1Object asn1Params) {
		return decode(asn1Params, null);
	}

	/**
	 * Create a ECIESParameters from the given ASN.1 object.
	 * 
	 * @param asn1Params
	 *            ASN.1 parameters
	 * @param encodingParameter
	 *            other encoding parameter than specified in ASN.1 parameter
	 *            object (null if not used)
	 * 
	 * @return ECIESParameter object
	 */
	public static ECIESParameterSpec decode(ASN1Object asn1Params, byte[] encodingParameter) {
		if (asn1Params == null) {
			throw new NullPointerException("ASN1 parameters null!");
		}

		try {
			// At most three components are accepted, one per tag; [0] is optional while [1] and
			// [2] are mandatory.
			int componentCount = asn1Params.countComponents();

			if (componentCount > 3) {
				throw new IllegalArgumentException("Invalid ECIES Parameters!");
			}

			KDFParameterSpec kdfParamSpec = null;
			ASN1Object cipher = null;
			ASN1Object mac = null;

			for (int i = 0; i < componentCount; i++) {
				CON_SPEC item = (CON_SPEC) asn1Params.getComponentAt(i);
				// Each tagged value is read as a SEQUENCE and its first element is taken, per the
				// comment below.
				item.forceImplicitlyTagged(ASN.SEQUENCE);
				// both KDF parameters and MAC is defined as a sequence. need
				// to read sequence explicitly
				int type = item.getAsnType().getTag();
				ASN1Object itemVal = ((SEQUENCE) item.getValue()).getComponentAt(0);

				if (type == 0) {
					kdfParamSpec = X963KDFParameterSpec.decode(itemVal);
				} else {
					if (type == 1) {
						cipher = itemVal;
					} else if (type == 2) {
						mac = itemVal;
					}
				}
			}

			// A missing cipher or MAC is rejected, even though the constructors would have
			// supplied defaults for them.
			if (cipher == null || mac == null) {
				throw new IllegalArgumentException("Invalid ECIES Parameters!");
			}

			// An unknown SECG cipher OID gives null here, which then leads to a
			// NullPointerException on names[0].
			CipherInfo cipherInfo = findCipherBySecgOid(cipher.getValue().toString());
			String cipherName = cipherInfo.names[0];
			ECIESParameterSpec eciesParams;

			// A SEQUENCE-valued MAC is the parameterised HMAC form; a bare OID is looked up as a
			// CMAC in the SECG map.
			if (mac.getAsnType().equals(ASN.SEQUENCE)) {
				eciesParams = new ECIESParameterSpec(kdfParamSpec, cipherName, new AlgorithmID(mac), encodingParameter);
			} else {
				// An unknown OID here gives null, which then leads to a NullPointerException on
				// names[0].
				MacInfo macInfo = findMacBySecgOid(mac.getValue().toString());
				String macName = macInfo.names[0];
				eciesParams = new ECIESParameterSpec(kdfParamSpec, cipherName, macName, encodingParameter);
			}
			return eciesParams;
		} catch (CodingException ce) {
			// Any coding error is reported as a generic IllegalArgumentException and the cause is
			// dropped.
			throw new IllegalArgumentException("Invalid ECIES Parameters!");
		}
	}

	/**
	 * Return the name of the symmetric cipher algorithm to be used with the
	 * cipher.
	 * 
	 * @return Returns the symCipherName.
	 */
	public String getSymmetricCipherName() {
		return this.symmetricCipherName;
	}

	/**
	 * Return the name of the default symmetric cipher algorithm used with this
	 * algorithm.
	 * 
	 * @return The name of the default symmetric cipher algorithm.
	 */
	public String getDefaultSymmetricCipherName() {
		return DEFAULT_SYM_CIPHER;
	}

	/**
	 * Returns the message digest used with an HMAC.
	 * 
	 * @return The message digest used with an HMAC, or null if a CMAC is
	 *         specified.
	 */
	public AlgorithmID getMacMD() {
		return this.macMessageDigest;
	}

	/**
	 * Return the name of the MAC used for this algorithm.
	 * 
	 * @return Returns the name of the MAC algorithm.
	 */
	public String getMacName() {
		// All CMAC key sizes are reported as the same "CMAC/AES" name; use getMacLength to tell
		// them apart.
		if (macName == null) {
			return DEFAULT_MAC;
		} else if (macName.contains("CMAC/AES")) {
			return "CMAC/AES";
		} else {
			return macName;
		}
	}

	/**
	 * Return the name of the default MAC algorithm used with this algorithm.
	 * 
	 * @return The name of the default MAC algorithm.
	 */
	public String getDefaultMacName() {
		return DEFAULT_MAC;
	}

	/**
	 * Return the name of the default KDF message digest algorithm.
	 * 
	 * @return The name of the default KDF message digest algorithm.
	 */
	public AlgorithmID getDefaultKDFMessageDigest() {
		return DEFAULT_KDF_MD;
	}

	/**
	 * Return the length of the MAC tag enveloped with the ciphertext.
	 * 
	 * @return Returns the MAC length in bytes.
	 */
	public int getMacLength() {
		return macLength;
	}

	/**
	 * Return the KDF-parameters for key-derivation in ECIES.
	 * 
	 * @return Returns the KDF-parameters.
	 */
	public KDFParameterSpec getKDFParams() {
		return kdfParams;
	}

	/**
	 * Get the MAC encoding parameter. See ANSI X9.63 for details.
	 * 
	 * @return The MAC encoding parameter.
	 */
	public byte[] getMacEncodingParameter() {
		// Returns a copy so callers cannot change the stored parameter.
		return macEncodingParameter != null ? macEncodingParameter.clone() : null;
	}

	/**
	 * Get the key length of the symmetric cipher key.
	 * 
	 * @return The key length of the symmetric cipher key.
	 */
	public int getCipherKeyLength() {
		return cipherKeyLength;
	}

	/**
	 * Get the name of the key agreement to be used for this algorithm,
	 * 
	 * @return The name of the default key agreement.
	 */
	public String getKeyAgreementName() {
		return DEFAULT_KEY_AGREEMENT;
	}

	/**
	 * Get the names of all available MACs to be used for this algorithm.
	 * 
	 * @return An Enumeration with all available MACs.
	 */
	public static Enumeration<String> getMACNames() {
		// Includes every alias, so one MAC appears more than once.
		return macsByName.keys();
	}

	/**
	 * Get the names of all available symmetric ciphers to be used for this
	 * algorithm.
	 * 
	 * @return An Enumeration with all available symmetric ciphers.
	 */
	public static Enumeration<String> getSymmetricCipherNames() {
		return ciphersByName.keys();
	}

	private static class MacInfo {

		final String[] names;
		final String[] oids;
		final String secgOid;
		final int macLength;
		final String digestName;

		public MacInfo(String oids, String names, String secgOid, String digestName, int macLength) {
			this.names = PIPE_PATTERN.split(names);
			// A null OID list becomes a single empty string; addMac skips that case by checking
			// the raw argument.
			this.oids = oids == null ? new String[] { "" } : PIPE_PATTERN.split(oids);
			this.digestName = digestName;
			this.macLength = macLength;
			this.secgOid = secgOid;
		}
	}

	private static class CipherInfo {

		final String[] names;
		final String oid;
		final String secgOid;
		final int keyLength;

		public CipherInfo(String oid, String names, String secgOid, int keyLength) {
			this.names = PIPE_PATTERN.split(names);
			this.oid = oid;
			this.keyLength = keyLength;
			this.secgOid = secgOid;
		}
	}
}
