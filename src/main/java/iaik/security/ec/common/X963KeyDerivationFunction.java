package iaik.security.ec.common;

import java.security.MessageDigest;

/**
 * Implementation of the X9.63 key derivation function.
 * <p>
 * Key lengths are given in bits and used internally as byte lengths.
 * </p>
 */
public final class X963KeyDerivationFunction implements KeyDerivationFunction {
    /**
     * Initial value of the 32-bit counter.
     */
    private static final byte[] initialCounter = { 0, 0, 0, 1 };

    /**
     * The internal counter.
     */
    private byte[] counter;

    /**
     * The parameters to operate with.
     */
    private X963KDFParameterSpec params;

    /**
     * The needed number of hash rounds.
     */
    private int rounds;

    /**
     * The current key length in bytes.
     */
    private int keyLengthBytes;

    /**
     * The digest length in bytes <strong>per hashing iteration</strong>
     */
    private int digestLength;

    /**
     * Create a new X963KeyDerivationFunction.
     */
    public X963KeyDerivationFunction() {
	// we don't a priori know how long the result length should be
    }

    /**
     * Initialize this key derivation function with a set of parameters.
     * 
     * @param params
     *            the parameters for the key derivation.
     * @exception IllegalArgumentException
     *                if the params instance is not of type
     *                X963KDFParameterSpec.
     */
    public void engineInit(KDFParameterSpec params) {
	// A null params also fails the instanceof test and gets IllegalArgumentException.
	if (!(params instanceof X963KDFParameterSpec)) {
	    throw new IllegalArgumentException("params are not of type X963KeyDerivationFunction!");
	}
	this.params = (X963KDFParameterSpec) params;

	// create internal counter starting at 1
	this.counter = initialCounter.clone();

	// Bits to bytes truncates: 130 bits gives 16 bytes, and the partial byte is dropped.
	this.keyLengthBytes = this.params.getKeyLength() >>> 3;
	MessageDigest md = this.params.getMessageDigest();

	// set up all needed static values
	this.digestLength = md.getDigestLength(); // in bytes
	// Rounds is ceil(bytes / digest length). For example, 40 bytes with a 32-byte SHA-256 digest
	// gives 2 rounds.
	this.rounds = (int) Math.ceil((double) this.keyLengthBytes / this.digestLength);
    }

    /**
     * Derive a secret by the specified secret.
     * 
     * @param newSecret
     *            the secret from the DHAgreement from which the key should be
     *            derived. Must not be <tt>null</tt> or empty (length<tt>0</tt>)
     * @return the new derived secret.
     * @throws NullPointerException
     *             if {@link #engineInit(KDFParameterSpec)} was not yet called
     *             or newSecret is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if the key length is 0.
     */
    public byte[] engineGenerateKey(byte[] newSecret) {
	// process the newSecret until we have enough random numbers
	if (this.keyLengthBytes == 0) {
	    // This also catches requested lengths of 1 to 7 bits, since those shift to 0 bytes.
	    throw new IllegalArgumentException("key length must not be 0!");
	}
	byte[] sharedInformation = this.params.getSharedInformation();
	byte[] rv = new byte[this.rounds * this.digestLength];

	MessageDigest md = this.params.getMessageDigest();

	// every derivation starts with counter 1
	this.counter = initialCounter.clone();
	synchronized (md) {
	    // Discards any data left in the shared digest instance by an earlier user.
	    md.reset();
	    for (int i = 0; i < this.rounds; i++) {
		// K(i) <- Hash(Z(newSecret) || Counter || (sharedInformation))
		md.update(newSecret);
		md.update(this.counter);
		// digest(sharedInformation) appends the shared info, finishes and resets the digest, so
		// each round starts from an empty state.
		byte[] digest = sharedInformation != null ? md.digest(sharedInformation) : md.digest();
		System.arraycopy(digest, 0, rv, i * this.digestLength, this.digestLength);

		incrementCounter(this.counter);
	    }
	}

	// Only the requested byte count is returned; excess bytes from the last round are dropped.
	byte[] retVal = new byte[this.keyLengthBytes];
	System.arraycopy(rv, 0, retVal, 0, this.keyLengthBytes);
	return retVal;
    }

    /**
     * Increment the counter value as a 32-bit unsigned big-endian int.
     * 
     * @param c
     *            the 4 byte counter
     */
    private static void incrementCounter(byte[] c) {
	for (int i = c.length - 1; i >= 0; i--) {
	    c[i]++;
	    // Carry stops at the first byte that did not wrap to zero: 00 00 00 FF becomes 00 00 01
	    // 00.
	    if (c[i] != 0) break;
	}
    }

    /**
     * Derive a secret by the specified new secret and expected new key length
     * in bits.
     * 
     * @param newSecret
     *            the secret from the DHAgreement from which the key should be
     *            derived. Must not be <tt>null</tt> or empty (length <tt>0</tt>).
     * @param newLengthBit
     *            the expected number of bits in the derived key.
     * @return the newly derived key.
     * @throws NullPointerException
     *             if newSecret is <tt>null</tt>.
     * @throws IllegalArgumentException
     *             if the newSecret length is 0; if newLengthBit is negative
     *             or less than 8.
     */
    public byte[] engineGenerateKey(byte[] newSecret, int newLengthBit) {
	if (newSecret == null) {
	    throw new NullPointerException();
	} else if (newSecret.length == 0) {
	    throw new IllegalArgumentException("secret must not be empty!");
	}
	if (newLengthBit < 0) {
	    throw new IllegalArgumentException("key length must not be negative!");
	}

	// Overwrites the spec's length for this call and for later calls to engineGenerateKey(byte[]).
	this.keyLengthBytes = newLengthBit >>> 3;
	// recalc internal values;
	this.rounds = (int) Math.ceil((double) this.keyLengthBytes / this.digestLength);

	return engineGenerateKey(newSecret);
    }
}
