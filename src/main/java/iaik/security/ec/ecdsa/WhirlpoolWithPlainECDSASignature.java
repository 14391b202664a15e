package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with the WHIRLPOOL message digest and the plain r || s signature
 * encoding.
 */
public final class WhirlpoolWithPlainECDSASignature extends AbstractPlainECDSASignature {

    /**
     * WHIRLPOOL is paired with the 256-bit strength level.
     */
    public WhirlpoolWithPlainECDSASignature() {
	super("WHIRLPOOL", SecurityStrength.S256_BITS);
    }

}
