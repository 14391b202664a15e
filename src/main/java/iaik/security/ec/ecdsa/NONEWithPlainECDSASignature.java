package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * Implementation of ECDSA for arbitrary message digests. The value is not
 * truncated to the bit-length of the order of the group, and the signature
 * is encoded as the plain concatenation of r and s.
 */
public final class NONEWithPlainECDSASignature
	extends
	AbstractPlainECDSASignature {

    /**
     * The caller supplies the already computed hash, at most 64 bytes, which is used untruncated
     * with r || s encoding.
     */
    public NONEWithPlainECDSASignature() {
	super(new RawMessageDigest(), SecurityStrength.S80_BITS);
    }
}
