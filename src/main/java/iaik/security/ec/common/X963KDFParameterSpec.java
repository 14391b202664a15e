package iaik.security.ec.common;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.util.Arrays;

/**
 * The parameters for the X9.63 KDF.
 * <p>
 * These parameters consist of the message digest that is used and the length
 * of the derived secret key in bits.
 * Optionally, shared info described in {@link X963ASN1SharedInfo} can be added
 * to the key derivation algorithm.
 * </p>
 */
public final class X963KDFParameterSpec implements KDFParameterSpec {

    /**
     * The message digest algorithm ID.
     */
    private final AlgorithmID algorithmId;

    /**
     * The message digest instance created from algorithmId.
     */
    private final MessageDigest messageDigest;

    /**
     * The key length in bits.
     */
    private final int keyLength;

    /**
     * Shared information. May be <tt>null</tt>.
     */
    private final byte[] sharedInformation;

    /**
     * The maximum hash bit length, depending on the message digest
     * (61 for SHA-1/SHA-224/SHA-256, 125 for SHA-384/SHA-512).
     */
    private final int maxHashBitLength;

    /**
     * The object identifier of the X9.63 KDF.
     */
    public static final ObjectID OID = new ObjectID("1.3.132.1.17.0");

    /**
     * Create a set of X9.63 KDF parameters.
     * 
     * @param algorithmId
     *            the AlgorithmID object for the message digest to use.
     * @throws NullPointerException
     *             if algorithmId is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if algorithmId is not one of SHA-1, SHA-224, SHA-256, SHA-384,
     *             SHA-512.
     */
    public X963KDFParameterSpec(AlgorithmID algorithmId) {
	// Key length 0 means no length is fixed here; the key derivation then needs a length passed at
	// generation time.
	this(algorithmId, 0, (byte[]) null);
    }

    /**
     * Create a set of X9.63 KDF parameters with shared info.
     * 
     * @param algorithmId
     *            the AlgorithmID object for the message digest to use.
     * @param sharedInformation
     *            optional shared information, the encoded representation of
     *            {@link X963ASN1SharedInfo}. May be <tt>null</tt>.
     * @throws NullPointerException
     *             if algorithmId is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if algorithmId is not one of SHA-1, SHA-224, SHA-256,SHA-384,
     *             SHA-512.
     */
    public X963KDFParameterSpec(AlgorithmID algorithmId, byte[] sharedInformation) {
	this(algorithmId, 0, sharedInformation);
    }

    /**
     * Create a set of X9.63 KDF parameters with a key length.
     * 
     * @param algorithmId
     *            the AlgorithmID object for the message digest to use.
     * @param keyLength
     *            the length of the derived secret key in <strong>bits</strong>.
     * @throws NullPointerException
     *             if algorithmId is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if algorithmId is not one of SHA-1, SHA-224, SHA-256,SHA-384,
     *             SHA-512; if keyLength is a negative number.
     */
    public X963KDFParameterSpec(AlgorithmID algorithmId, int keyLength) {
	this(algorithmId, keyLength, (byte[]) null);
    }

    /**
     * Create a set of X9.63 KDF parameters with a key length and shared info.
     * 
     * @param algorithmId
     *            the AlgorithmID object for the message digest to use.
     * @param keyLength
     *            the length of the derived secret key in <strong>bits</strong>.
     * @param sharedInformation
     *            optional shared information, an encoded representation of
     *            type {@link X963ASN1SharedInfo}. May be <tt>null</tt>.
     * @throws NullPointerException
     *             if algorithmId is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if algorithmId is not one of SHA-1, SHA-224, SHA-256,SHA-384,
     *             SHA-512; if keyLength is a negative number.
     */
    public X963KDFParameterSpec(AlgorithmID algorithmId, int keyLength, byte[] sharedInformation) {
	if (algorithmId == null) {
	    throw new NullPointerException();
	}
	// Only negative lengths are rejected; 0 is accepted and means "not yet fixed".
	if (keyLength < 0) {
	    throw new IllegalArgumentException("keyLength must not be negative!");
	}
	// Both AlgorithmID.sha and AlgorithmID.sha1 are accepted. Any digest outside these two
	// families is rejected before a digest instance is requested.
	if (algorithmId.equals(AlgorithmID.sha) || algorithmId.equals(AlgorithmID.sha1)
		|| algorithmId.equals(AlgorithmID.sha224) || algorithmId.equals(AlgorithmID.sha256)) {
	    maxHashBitLength = 61;
	} else if (algorithmId.equals(AlgorithmID.sha384) || algorithmId.equals(AlgorithmID.sha512)) {
	    maxHashBitLength = 125;
	} else {
	    throw new IllegalArgumentException(
		    "md must be one of SHA-1/SHA-224/SHA-256/SHA-384/SHA-512!");
	}

	try {
	    // A failed lookup is rethrown as the unchecked ProviderException, so the constructors
	    // declare no checked exception.
	    messageDigest = algorithmId.getMessageDigestInstance();
	} catch (NoSuchAlgorithmException e) {
	    throw new ProviderException("Either md is not a message digest id"
		    + " or the IAIK-JCE provider is unavailable!");
	}

	this.algorithmId = algorithmId;
	this.keyLength = keyLength;

	// The array is cloned so the caller cannot change the shared info after construction.
	this.sharedInformation = sharedInformation != null ? sharedInformation.clone() : null;
    }

    /**
     * Create a set of X9.63 KDF parameters with a key length and shared info
     * given as ASN.1 structure.
     * 
     * @param algorithmId
     *            the AlgorithmID object for the message digest to use.
     * @param keyLength
     *            the length of the derived secret key in <strong>bits</strong>.
     * @param sharedInformation
     *            the shared information. Must not be <tt>null</tt>.
     * @throws NullPointerException
     *             if algorithmId or sharedInformation is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if algorithmId is not one of SHA-1, SHA-224, SHA-256,SHA-384,
     *             SHA-512; if keyLength is a negative number.
     */
    public X963KDFParameterSpec(AlgorithmID algorithmId, int keyLength, X963ASN1SharedInfo sharedInformation) {
	// The shared info is stored in its DER form. A null sharedInformation throws
	// NullPointerException here on toASN1Object.
	this(algorithmId, keyLength, DerCoder.encode(sharedInformation.toASN1Object()));
    }

    /**
     * Returns the same digest instance on every call, so its state is shared by all callers; users
     * reset it before hashing.
     */
    public MessageDigest getMessageDigest() {
	return messageDigest;
    }

    /**
     * Key length in bits, 0 if none was given.
     */
    public int getKeyLength() {
	return keyLength;
    }

    /**
     * Return shared information.
     * 
     * @return a copy of the shared information. May be <tt>null</tt>.
     */
    public byte[] getSharedInformation() {
	return sharedInformation != null ? sharedInformation.clone() : null;
    }

    /**
     * Return the maximum hash bit length.
     * 
     * @return 61 for SHA-1/SHA-224/SHA-256, 125 for SHA-384/SHA-512.
     */
    public int getMaxHashBitLength() {
	return maxHashBitLength;
    }

    @Override
    public boolean equals(Object obj) {
	// Equality covers key length, digest algorithm ID and shared info contents. The digest
	// instance and maxHashBitLength are not compared because both follow from the algorithm ID.
	if (obj == this) {
	    return true;
	}
	if (obj == null || !(obj instanceof X963KDFParameterSpec)) {
	    return false;
	}
	X963KDFParameterSpec p = (X963KDFParameterSpec) obj;
	boolean result = keyLength == p.keyLength;
	if (result) {
	    result = algorithmId != null ? algorithmId.equals(p.algorithmId) : p.algorithmId == null;
	    if (result) {
		result = Arrays.equals(sharedInformation, p.sharedInformation);
	    }
	}
	return result;
    }

    @Override
    public int hashCode() {
	// Uses the same three fields as equals, so equal specs hash equally. The shifts only spread
	// the fields, and int overflow is harmless here.
	return (Arrays.hashCode(sharedInformation) << 16) + (algorithmId.hashCode() << 8) + keyLength;
    }

    /**
     * Return the ASN.1 encoded representation of this object.
     * 
     * @return the ASN.1 encoded representation of this object.
     */
    public ASN1Object toASN1Object() {
	// Only the KDF OID and the digest algorithm ID are encoded. Key length and shared info are
	// not, so decoding gives a spec with key length 0 and no shared info.
	return new AlgorithmID(OID, algorithmId.toASN1Object()).toASN1Object();
    }

    /**
     * Decode X9.63 KDF parameters from ASN.1 object.
     * 
     * @param parameters
     *            the DER encoded parameters.
     * @return a X9.63 KDF parameter spec.
     * @throws IllegalArgumentException
     *             if parameters cannot be decoded or does not contain
     *             ASN.1 encoded X9.63 KDF parameters.
     * @throws NullPointerException
     *             if parameters is null.
     */
    public static X963KDFParameterSpec decode(ASN1Object parameters) {
	if (parameters == null) {
	    throw new NullPointerException("parameters is null!");
	}
	try {
	    if (parameters.countComponents() < 1) {
		throw new IllegalArgumentException("Invalid X963KDF Parameters!");
	    }
	    // The first component must be the KDF OID, and the second the digest AlgorithmID SEQUENCE.
	    ObjectID oid = (ObjectID) parameters.getComponentAt(0);
	    if (oid.equals(OID)) {
		SEQUENCE pars = (SEQUENCE) parameters.getComponentAt(1);
		AlgorithmID alg = new AlgorithmID(pars);
		return new X963KDFParameterSpec(alg);
	    } else {
		throw new IllegalArgumentException("No X963KDF Parameters: wrong OID!");
	    }
	} catch (CodingException e) {
	    // ASN.1 coding errors are reported as IllegalArgumentException, like the other
	    // malformed-input cases.
	    throw new IllegalArgumentException("Invalid X963KDF Parameters!");
	}
    }

}
