/*
 * Square roots modulo a prime p by the Tonelli-Shanks method. The constructor splits p - 1 = 2^s *
 * q with q odd once. Each sqrt call draws a fresh random non-residue and starts from a candidate
 * root. It then corrects that root step by step until the error term w becomes 1.
 */
package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * This class provides a method for computing square roots in a prime field constructed according to the Tonelli-Shanks
 * algorithm.
 */
final class TonelliShanksSquareRoot implements SquareRootAlgorithm {
    private final int twoAdicExponent;
    private final BigInteger oddCofactor;
    private final BigInteger legendreExponent;
    private final PrimeField field;

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    public TonelliShanksSquareRoot(PrimeField field) {
        this.field = field;
        // Example: for p = 13, p - 1 = 12 = 2^2 * 3, giving twoAdicExponent 2, oddCofactor 3 and
        // legendreExponent (3 - 1)/2 = 1.
        BigInteger predecessor = field.getCardinality().subtract(Constants.BIG_1);
        this.twoAdicExponent = predecessor.getLowestSetBit();
        this.oddCofactor = predecessor.shiftRight(this.twoAdicExponent);
        this.legendreExponent = oddCofactor.subtract(Constants.BIG_1).shiftRight(1);
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public PrimeFieldElement sqrt(PrimeFieldElement x) {
        PrimeFieldElement z;
        do {
            // get an arbitrary quadratic non residue
            z = field.getUniformlyRandomElement();
        } while (field.getQuadraticCharacter(z) != -1);

        // z^q has multiplicative order exactly 2^s, so its repeated squares supply the correction
        // factors.
        z = z.exponentiate(oddCofactor);

        int two_s = twoAdicExponent, j0;

        // With t = x^((q-1)/2), w = x^q and b = x^((q+1)/2), so b^2 = w*x; the loop keeps this
        // relation while lowering the order of w until w = 1 and b is the root.
        PrimeFieldElement t = x.exponentiate(legendreExponent);
        PrimeFieldElement w = t.squareOutOfPlace().multiply(x);
        PrimeFieldElement b = t.multiply(x);

        // Trace for p = 13, x = 10 and a draw of 2: z = 8, w = 12, b = 9; w^2 = 1 so j0 = 1, t =
        // 8, z = 12, b = 7, w = 1, and 7^2 = 49 ≡ 10.
        while (!w.isOne()) {
            // find our two's power order of w
            t = w.squareOutOfPlace();

            // j0 ends as the least j with w^(2^j) = 1, which is below two_s.
            j0 = 1;
            while (!t.isOne()) {
                t = t.square();
                j0++;
            }

            // compute z^(2^(s-j0-1))
            t = z.exponentiateByPowerOf2(two_s - j0 - 1);

            // update iteration values
            z = t.squareOutOfPlace();
            // Multiplying b by t and w by t^2 keeps b^2 = w*x while the order of w drops below
            // 2^j0.
            b = b.multiply(t);
            w = w.multiply(z);
            // The new z = t^2 has order 2^j0, matching the new two_s for the next round.
            two_s = j0;
        }

        return b;
    }
}
