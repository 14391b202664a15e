package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * ECDSA signature that truncates the hash to the bit-length of the order of
 * the curve and encodes the signature as a DER SEQUENCE of two INTEGERs.
 */
abstract class AbstractTruncatingECDSASignature
	extends
	AbstractECDSASignature {
    public AbstractTruncatingECDSASignature(final String algorithm, final SecurityStrength strength) {
	super(algorithm, strength, DerSignatureFormat.getInstance());
    }

    public AbstractTruncatingECDSASignature(final MessageDigest digest, final SecurityStrength strength) {
	super(digest, strength, DerSignatureFormat.getInstance());
    }

    @Override
    BigInteger hashToInteger(final byte[] hash) {
	// Truncate the hash such that it has the same bit-length as the order
	// of the curve.
	final int lenN = this.params.getOrder().bitLength();
	// Bit length is taken from the byte count, so leading zero bits of the hash still count toward
	// the length.
	final int lenHash = hash.length << 3;
	BigInteger e = new BigInteger(1, hash);
	if (lenN < lenHash) {
	    e = e.shiftRight(lenHash - lenN);
	}
	return e;
    }
}
