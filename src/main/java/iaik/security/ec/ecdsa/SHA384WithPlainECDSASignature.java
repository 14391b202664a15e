/*
 * ECDSA with SHA-384, untruncated hash integer, plain r||s encoding, requiring 192-bit strength.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

public final class SHA384WithPlainECDSASignature extends
	AbstractPlainECDSASignature {

    public SHA384WithPlainECDSASignature() {
	super("SHA-384", SecurityStrength.S192_BITS);
    }

}
