/*
 * ECDSA with the "SHA" digest, untruncated hash integer, plain r||s encoding, requiring 80-bit
 * strength.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.SecurityStrength;

public final class SHAWithPlainECDSASignature extends
	AbstractPlainECDSASignature {

    public SHAWithPlainECDSASignature() {
	super("SHA", SecurityStrength.S80_BITS);
    }

}
