package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with SHA-224 and the DER-encoded signature.
 */
public final class SHA224WithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name SHA-224 with 112-bit security strength.
     */
    public SHA224WithECDSASignature() {
	super("SHA-224", SecurityStrength.S112_BITS);
    }

}
