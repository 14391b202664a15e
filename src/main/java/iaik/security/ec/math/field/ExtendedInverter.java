/*
 * Inversion and division of binary field elements by a binary extended Euclidean algorithm on
 * polynomials. extendedEuclid first yields numerator/a times x^k. It then removes the x^k factor
 * in chunks of at most lastMidTerm bits, using data precomputed from the reduction polynomial in
 * the constructor. invert and divide both store the result into their first argument through
 * setValue.
 */
package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

final class ExtendedInverter implements Inverter<BinaryFieldElement> {
    private final BinaryField field;
    private final int m;
    private final GF2Polynomial reductionPolynomial;
    private final PrecomputationData pre;
    /**
     * The last entry of the field's mid-term array; it bounds how many factors of x each
     * correction step in extendedEuclid removes.
     */
    private final int lastMidTerm;

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------------------------------------------------------------------------------*/
    public ExtendedInverter(BinaryField field) {
        this.field = field;
        this.m = field.getM();
        this.reductionPolynomial = field.getPolynomial();
        this.pre = reductionPolynomial.precomputeFast();
        int[] midTerms = this.field.getMidTermsOfReductionPolynomial();
        lastMidTerm = midTerms[midTerms.length - 1];
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public BinaryFieldElement invert(BinaryFieldElement element) {
        // Inversion is division of one by the element, and the element object itself receives the
        // result.
        return element.setValue(extendedEuclid(GF2Polynomial.one(), element.getValue()));
    }

    @Override
    public BinaryFieldElement divide(BinaryFieldElement a, BinaryFieldElement b) {
        return a.setValue(extendedEuclid(a.getValue(), b.getValue()));
    }

    /*-------------------------------------------------------------------------------------------------------------------------------------*
     * Private methods
     *-------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Computes b1 * a1^-1 modulo the reduction polynomial with a binary extended Euclidean algorithm.
     *
     * @param b1 the numerator.
     * @param a1 the polynomial to invert.
     * @return the result of b1 * (a1)^-1.
     */
    private GF2Polynomial extendedEuclid(GF2Polynomial b1, GF2Polynomial a1) {
        // The loop keeps b1*a ≡ a1*num*x^k and b2*a ≡ a2*num*x^k modulo the reduction polynomial,
        // starting from a2 = reduction polynomial ≡ 0 and b2 = 0; d1 and d2 track the degrees of
        // a1 and a2.
        GF2Polynomial b2 = GF2Polynomial.zero(), a2 = reductionPolynomial.copy();
        int d1 = a1.degree(), d2 = m;
        int k1 = a1.lowestSetBit(d1), k2;
        int k = 0;

        while (true) {
            // Stripping k1 factors of x from a1 gives it a constant term of 1, and multiplying b2
            // by x^k1 keeps the invariant with k raised by k1.
            if (k1 > 0) {
                d1 -= k1;
                a1 = a1.shiftRight(k1);
                b2 = b2.multiplyByXPow(k1);
                k += k1;
            }
            // Degree 0 means a1 is 1, so by the invariant b1 now equals num * a^-1 * x^k.
            if (d1 == 0) {
                break;
            }

            // Swap so that a1 has the higher or equal degree; the sum below then never raises a1's
            // degree.
            if (d1 < d2) {
                GF2Polynomial t;
                t = a1;
                a1 = a2;
                a2 = t;
                k2 = d1;
                d1 = d2;
                d2 = k2;
                t = b1;
                b1 = b2;
                b2 = t;
            }

            // a1 and a2 both have constant term 1, so their sum is divisible by x and the next
            // pass strips at least one factor; equal degrees cancel the top term, so the new
            // degree is searched again.
            a1 = a1.add(a2);
            if (d1 == d2) {
                d1 = a1.highestBitBelow(d1 - 1);
            }
            k1 = a1.lowestSetBit(d1);
            b1 = b1.add(b2);
        }
        // No factor of x was stripped, so b1 already is num/a and needs no correction.
        if (k == 0) {
            return b1;
        }

        // remove the accumulated factor x^k, at most lastMidTerm bits at a time
        while (k > lastMidTerm) {
            b1 = b1.copy().truncate(lastMidTerm).multiply(pre).add(b1).shiftRight(lastMidTerm);
            k -= lastMidTerm;
        }

        // The final chunk removes the remaining k factors, with 0 < k <= lastMidTerm.
        return b1.copy().truncate(k).multiply(pre).add(b1, false).shiftRight(k);
    }
}
