package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

/**
 * ECDSA with the "SHA" digest and the DER-encoded signature.
 */
public final class SHAWithECDSASignature extends
	AbstractTruncatingECDSASignature {

    /**
     * The base class receives the digest name "SHA" with 80-bit security strength.
     */
    public SHAWithECDSASignature() {
	super("SHA", SecurityStrength.S80_BITS);
    }

}
