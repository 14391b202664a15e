/*
 * ECDSA with SHA-224, untruncated hash integer, plain r||s encoding, requiring 112-bit strength.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

public final class SHA224WithPlainECDSASignature extends
	AbstractPlainECDSASignature {

    public SHA224WithPlainECDSASignature() {
	super("SHA-224", SecurityStrength.S112_BITS);
    }

}
