package iaik.security.ec.ecdh;

import java.math.BigInteger;

/**
 * Diffie-Hellman; operations without explicit cofactor calculations.
 */
public final class ECDHKeyAgreement extends ECDHKeyAgreementBase {

    /**
     * Plain ECDH uses s itself, which the base class checks against the range (0, n).
     */
    @Override
    BigInteger getPrivateScalar() {
	return this.privateKey.getS();
    }

}
