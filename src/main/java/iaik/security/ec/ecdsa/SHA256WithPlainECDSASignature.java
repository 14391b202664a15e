/*
 * ECDSA with SHA-256, untruncated hash integer, plain r||s encoding, requiring 128-bit strength.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

public final class SHA256WithPlainECDSASignature extends
	AbstractPlainECDSASignature {

    public SHA256WithPlainECDSASignature() {
	super("SHA-256", SecurityStrength.S128_BITS);
    }

}
