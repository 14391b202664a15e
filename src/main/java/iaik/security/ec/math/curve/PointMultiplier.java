package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Interface for computing k*P.
 * 
 */
interface PointMultiplier {
    /**
     * Computes the scalar multiplication k.P
     * 
     * @param p
     *          The elliptic curve point
     * @param k
     *          The scalar
     * @return the result of the operation
     */
    public ECPoint multiply(ECPoint p, BigInteger k);
}
