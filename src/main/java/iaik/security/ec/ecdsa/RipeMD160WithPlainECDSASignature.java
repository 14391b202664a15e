/*
 * ECDSA with a RIPEMD160 hash, untruncated hash integer, plain r||s encoding, 80-bit strength.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

public final class RipeMD160WithPlainECDSASignature extends
	AbstractPlainECDSASignature {

    public RipeMD160WithPlainECDSASignature() {
	super("RIPEMD160", SecurityStrength.S80_BITS);
    }

}
