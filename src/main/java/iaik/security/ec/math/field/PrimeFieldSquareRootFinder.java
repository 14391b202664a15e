package iaik.security.ec.math.field;

final class PrimeFieldSquareRootFinder implements Reducer<MultiWordInteger> {

    /** The precomputed constant used for the reduction. */
    private final MultiWordInteger constant;

    /** The prime modulus of this field. */
    private final MultiWordInteger modulus;

    /** The number of words necessary to encode one field element. */
    private final int wordCount;

    public PrimeFieldSquareRootFinder(PrimeField field) {
        this.modulus = field.getMultiWordModulus();
        this.wordCount = field.getWordCount();
        this.constant = computeConstant();
    }

    /**
     * Computes the reduction constant by a Newton iteration followed by a small correction.
     *
     * @return the constant used for the reduction.
     */
    private MultiWordInteger computeConstant() {
        // Words hold 32 bits, so q is the modulus width in bits: 256 for eight words.
        int q = wordCount << 5;
        MultiWordInteger Mpre, M = new MultiWordInteger(q);

        // Newton step M = 2M - M^2*p / b^(2k), with b = 2^32 and k = wordCount. It stops once M no
        // longer grows.
        do {
            Mpre = M;
            M = M.doubled().subtractInPlace(M.square().dropLowWords(wordCount).multiplyInPlace(modulus).dropLowWords(wordCount));
        } while (M.compareMagnitude(Mpre) > 0);

        MultiWordInteger Msum = new MultiWordInteger(wordCount << 6), sum = M.multiply(modulus);
        int n = 0;

        // n counts the moduli added until Msum reaches M*p, and M is then lowered by n.
        while (sum.compareMagnitude(Msum) > 0) {
            Msum = Msum.add(modulus);
            n++;
        }

        return M.subtractInPlace(new MultiWordInteger(new int[]{n}, 1));
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public MultiWordInteger apply(MultiWordInteger x) {
        // q'=Cp*t
        MultiWordInteger R, qprime = x.shiftRightWords(wordCount - 1).multiplyInPlace(constant).dropLowWords(wordCount + 1);

        // r'=t mod b^(k+1)
        R = x.truncateTo((wordCount + 1));

        // r=q'*#p mod b^(k+1)
        MultiWordInteger r = qprime.multiplyInPlace(modulus).truncateTo(wordCount + 1);

        // To avoid a negative difference modulo b^(k+1), b^(k+1) is added first; this is bit
        // (k+1)*32, i.e. 288 for eight words.
        if (R.compareMagnitude(r) < 0) {
            R = R.setBit((wordCount + 1) << 5);
        }

        R = R.subtractInPlace(r);

        // Barrett's reduction: r'=r'-p
        for (int i = 0; i < 2; i++) {
            // For x below b^(2k) the quotient estimate is short by at most two, so two
            // subtractions of p suffice.
            if (R.compareMagnitude(modulus) >= 0) {
                R = R.subtractInPlace(modulus);
            } else {
                break;
            }
        }

        return R;
    }
}
