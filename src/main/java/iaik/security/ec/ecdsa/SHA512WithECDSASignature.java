package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with SHA-512 and the DER-encoded signature.
 */
public final class SHA512WithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name SHA-512 with 256-bit security strength.
     */
    public SHA512WithECDSASignature() {
	super("SHA-512", SecurityStrength.S256_BITS);
    }

}
