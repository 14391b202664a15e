package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with SHA-384 and the DER-encoded signature.
 */
public final class SHA384WithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name SHA-384 with 192-bit security strength.
     */
    public SHA384WithECDSASignature() {
	super("SHA-384", SecurityStrength.S192_BITS);
    }

}
