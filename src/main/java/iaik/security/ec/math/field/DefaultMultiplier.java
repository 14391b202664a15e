package iaik.security.ec.math.field;

/**
 * This class provides a method for solving quadratic equations of the form <code>z^2+z=beta</code> in arbitrary
 * <code>GF(2^m)</code> fields.
 */
final class DefaultMultiplier implements Multiplier {
    private final BinaryField field;
    private final int m;
    private BinaryFieldElement traceOneElement;

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Constructs a new quadratic solver for Binary Fields. This constructor performs the required precomputations.
     *
     * @param field
     *            the base field over which the quadratic solutions are computed.
     */
    public DefaultMultiplier(BinaryField field) {
        this.field = field;
        this.m = field.getM();

        if ((m & 1) == 0) // even m needs an element of trace one
        {
            this.traceOneElement = field.getTraceOneElement();
        }
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public BinaryFieldElement[] solveQuadratic(BinaryFieldElement beta) {
        // z^2+z=beta has a solution only when Tr(beta) is 0; otherwise null is returned.
        if (beta.getTrace() == 1) {
            return null;
        }

        BinaryFieldElement betaPower = beta.clone(), sum;

        if ((m & 1) != 0) // treat m odd differently
        {
            // Odd m: sum = beta^2 + beta^8 + ... + beta^(2^(m-2)), and sum^2 + sum = Tr(beta) +
            // beta = beta. For m=5 the loop runs once and sum = beta^2 + beta^8.
            int mMinus2Halved = (m - 1) / 2 - 1, i; // and m-1 is even
            BinaryFieldElement g = betaPower.square();
            sum = g.clone();

            for (i = 1; i <= mMinus2Halved; i++) {
                g = g.square();
                g = g.square();
                sum = sum.add(g);
            }
        } else {
            // Even m: sum of z_j * tau^(2^j) for j = 0..m-1, where z_j = beta + beta^2 + ... +
            // beta^(2^j) and tau has trace one.
            BinaryFieldElement z = betaPower.clone(), tauPower = traceOneElement.clone();

            sum = z.multiplyOutOfPlace(tauPower);

            for (int j = 1; j < m; j++) {
                betaPower = betaPower.square();
                z = z.add(betaPower);
                tauPower = tauPower.square();
                sum = sum.add(z.multiplyOutOfPlace(tauPower));
            }
        }

        BinaryFieldElement[] res = new BinaryFieldElement[2];
        res[0] = sum;
        // If z is a root then so is z+1, since (z+1)^2 + (z+1) = z^2 + z.
        res[1] = sum.clone().add(field.getOne());

        return res;
    }
}
