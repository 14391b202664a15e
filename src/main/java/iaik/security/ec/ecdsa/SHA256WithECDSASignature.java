package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with SHA-256 and the DER-encoded signature.
 */
public final class SHA256WithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name SHA-256 with 128-bit security strength.
     */
    public SHA256WithECDSASignature() {
	super("SHA-256", SecurityStrength.S128_BITS);
    }

}
