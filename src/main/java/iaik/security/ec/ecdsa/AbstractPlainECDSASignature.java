package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * ECDSA signature that uses the whole hash as integer and encodes the
 * signature as the plain concatenation of r and s.
 */
abstract class AbstractPlainECDSASignature
	extends
	AbstractECDSASignature {
    public AbstractPlainECDSASignature(final String algorithm, final SecurityStrength strength) {
	super(algorithm, strength, RawSignatureFormat.getInstance());
    }

    public AbstractPlainECDSASignature(final MessageDigest digest, final SecurityStrength strength) {
	super(digest, strength, RawSignatureFormat.getInstance());
    }

    @Override
    BigInteger hashToInteger(final byte[] hash) {
	// The hash is used without truncation.
	return new BigInteger(1, hash);
    }
}
