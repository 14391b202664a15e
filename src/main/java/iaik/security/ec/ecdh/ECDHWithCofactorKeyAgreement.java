package iaik.security.ec.ecdh;

import java.math.BigInteger;

/**
 * Diffie-Hellman with explicit cofactor calculation: the private scalar is
 * multiplied by the cofactor h and must lie in the range (0, h * n).
 */
public final class ECDHWithCofactorKeyAgreement extends ECDHKeyAgreementBase {

    private BigInteger scalarBound;

    @Override
    BigInteger getPrivateScalar() {
	// The scalar is s * h. For example, s = 5 with cofactor 4 gives 20.
	return this.privateKey.getS().multiply(BigInteger.valueOf(this.params.getCofactor()));
    }

    @Override
    boolean isValidScalar(BigInteger privateScalar) {
	BigInteger h = BigInteger.valueOf(this.params.getCofactor());
	// The bound is h * n. With h = 4 and n = 7, scalars 1 to 27 pass.
	this.scalarBound = this.params.getOrder().multiply(h); // = h*n
	return privateScalar.signum() > 0 && privateScalar.compareTo(this.scalarBound) < 0;
    }

}
