package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * Implementation of ECDSA for arbitrary message digests.
 */
public final class NONEWithECDSASignature extends AbstractTruncatingECDSASignature {

    public NONEWithECDSASignature() {
        // The caller supplies the already computed hash; it is truncated to the bit-length of the
        // group order and DER encoded.
        super(new RawMessageDigest(), SecurityStrength.S80_BITS);
    }

}
