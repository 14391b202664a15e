package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with the WHIRLPOOL message digest and the DER-encoded signature.
 */
public final class WhirlpoolWithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name WHIRLPOOL with 256-bit security strength.
     */
    public WhirlpoolWithECDSASignature() {
	super("WHIRLPOOL", SecurityStrength.S256_BITS);
    }

}
