package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with RIPEMD160 and the DER-encoded signature.
 */
public final class RipeMD160WithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name RIPEMD160 with 80-bit security strength.
     */
    public RipeMD160WithECDSASignature() {
	super("RIPEMD160", SecurityStrength.S80_BITS);
    }

}
