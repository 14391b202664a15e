/*
 * ECDSA with SHA-512, untruncated hash integer, plain r||s encoding, requiring 256-bit strength.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

public final class SHA512WithPlainECDSASignature extends
	AbstractPlainECDSASignature {

    public SHA512WithPlainECDSASignature() {
	super("SHA-512", SecurityStrength.S256_BITS);
    }

}
