package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;

/**
 * Class for (fixed or variable) point multiplication using the width w
 * Non-Adjacent Form (NAF) of k.
 * <p>
 * Uses precomputed value(s).
 * 
 */
final class WindowNafMultiplier extends PrecomputedMultiplier {

    /**
     * Use in computing customized default windowSizes and number of
     * precomputation points.
     */
    private static int smallWindowWidth;

    static {
        // The static block assigns largeWindowWidth, which is declared further down. This is legal
        // in Java because it is an assignment, not a read. Larger widths trade memory for fewer
        // additions: width w stores 2^(w-2) points, so width 11 stores 512.
        switch (ECCelerate.getOptimizationLevel()) {
        case LIMITED_MEMORY:
            smallWindowWidth = 2;
            largeWindowWidth = 3;
            break;
        case MEMORY:
            smallWindowWidth = 3;
            largeWindowWidth = 4;
            break;
        case SPEED:
            smallWindowWidth = 5;
            largeWindowWidth = 8;
            break;
        case IMPROVED_SPEED:
            smallWindowWidth = 5;
            largeWindowWidth = 9;
            break;
        case FULL_SPEED:
            smallWindowWidth = 6;
            largeWindowWidth = 11;
            break;
        default:
            smallWindowWidth = 4;
            largeWindowWidth = 7;
            break;
        }
    }

    /**
     * Use in computing customized default windowSizes and number of
     * precomputation points.
     */
    private static int largeWindowWidth;

    /**
     * The elliptic curve on which this multiplier works.
     */
    final EllipticCurve curve;

    /**
     * How many points will be precomputed.
     */
    private int precomputationCount;

    /**
     * Determines whether we are working with scaled points, or not.
     */
    private final boolean scaled;

    /**
     * The window width this class uses to compute Naf.
     */
    int windowWidth;

    // --- Methods

    /**
     * C'tor for this class.
     * 
     * @param c
     *          The elliptic curve on which this multiplier works.
     * @param isScaled
     *          whether to use the large default window width
     * 
     */
    public WindowNafMultiplier(EllipticCurve c, boolean isScaled) {
        // A scaled request picks the large width. The precomputed points are always scaled,
        // whatever isScaled says.
        this(c, isScaled ? largeWindowWidth : smallWindowWidth, true);
    }

    /**
     * Initialize new Multiplier.
     * 
     * @param c
     *          The elliptic curve on which this multiplier works.
     * @param windowWidth
     *          the window width
     * @param isScaled
     *          whether the precomputed points are scaled
     */
    public WindowNafMultiplier(EllipticCurve c, int windowWidth, boolean isScaled) {
        // set curve
        this.curve = c;
        // set width
        setWindowWidth(windowWidth);
        // set scaling mode
        this.scaled = isScaled;

    }

    /**
     * sets the windowWidth for this Multiplier instance.
     * 
     * @param windowWidth
     *          the windowWidth to set
     */
    public void setWindowWidth(int windowWidth) {
        // check window width large enough?
        if (windowWidth < 2) {
            // Width 1 would make halfMask 1 and the table empty, so widths below 2 are rejected.
            throw new IllegalArgumentException("w is too small!");
        }
        // update precomputation data if needed
        if (windowWidth != this.windowWidth) {
            // update pre-computation size
            this.windowWidth = windowWidth;
            // For width w the odd multiples P, 3P, ..., (2^(w-1)-1)P are needed, which is 2^(w-2)
            // points; width 4 gives 4 points.
            this.precomputationCount =
                    windowWidth > 1 ? 1 << windowWidth - 2 : 0;
        }
    }

    /**
     * @return the windowWidth
     */
    public int getWindowWidth() {
        return windowWidth;
    }

    /**
     * (non-Javadoc)
     * 
     * @see iaik.security.ec.math.curve.PrecomputedMultiplier#multiply(iaik.security.ec.math.common.PrecomputationData,
     *      BigInteger)
     */
    @Override
    public ECPoint multiply(PrecomputationData pd, BigInteger k) {
        // This cast holds only for data created by createPrecomputation. The NAF uses the width
        // stored with that data, not the current windowWidth, so the digits always match the
        // table.
        WindowedPoints wnafData = (WindowedPoints) pd;

        // compute the NAF of k with the width of the precomputation object
        int[][] wnaf = computeNaf(k, wnafData.width);
        int[] kNaf = wnaf[1];
        int length = wnaf[0][0];

        // create temp result
        ECPoint temp = curve.getNeutralPoint();
        ECPoint[] precomp = wnafData.points;

        ECPoint pointTemp;
        // for i = l-1 downto 0 do
        // loop from left (i.e. MSbit) to right (LSBit)
        for (int i = length - 1; i >= 0; --i) {
            // Q = 2*Q
            temp = temp.doublePoint();
            // ki > 0
            if (kNaf[i] > 0) {

                // multiPoint(precomp[ki/2])
                pointTemp = precomp[kNaf[i] - 1 >>> 1];
                // multi-add point to result
                temp = temp.mixedAddPoint(pointTemp);

            } // ki < 0
            else if (kNaf[i] < 0) {

                // For a negative digit -d, the code subtracts the stored point d*P. It sits at
                // index (d-1)/2, because only odd multiples are kept.
                pointTemp = precomp[-kNaf[i] - 1 >>> 1];
                // multi-subtract point from result
                temp = temp.mixedSubtractPoint(pointTemp);
            }

        }

        // return result
        return temp;
    }

    /**
     * Helper up-casting result as getPrecomputation() returns
     * {@link PrecomputationData}.
     * 
     * @return getPrecomputation().
     */
    WindowedPoints getWindowedPrecomputation() {
        return (WindowedPoints) super.getPrecomputationData();
    }

    /**
     * Computes {@link WindowedPoints}
     * 
     * @param P
     *          the point to precompute the points from
     * @return a new {@link WindowedPoints} instance
     */
    WindowedPoints createPrecomputation(ECPoint P) {
        return new WindowedPoints(P, precomputationCount, windowWidth, scaled);
    }

    /**
     * Computes the width n Non-Adjacent Form (NAF) representation of k. The
     * digits are stored least significant first.
     * 
     * 
     * <code> 
     * int[][] out = computeNaf(k,10); <br/>
     * int length = out[0][0]; <br/>
     * int[] naf = out[1]; <br/>
     * </code>
     * 
     * @param k
     *          k.
     * @param windowWidth
     *          The windowWidth to use.
     * @return the number of NAF digits and the windowWidth Non-Adjacent Form
     *         (NAF) representation of k.
     */
    public static int[][] computeNaf(BigInteger k, int windowWidth) {
        // save the value of k
        BigInteger temp = k;
        // A width-w NAF can be one digit longer than k itself; for example 7 becomes 8 - 1.
        int len = k.bitLength() + 1; // one extra for positive
        int[] kNaf = new int[len];

        // getLowestSetBit is -1 for k = 0, so the loop never runs and the length is 0. Callers
        // then get the neutral point. A negative k never reaches zero and can overrun the array.
        int zeroCount = temp.getLowestSetBit();
        int mask = 1 << windowWidth;
        int halfMask = 1 << windowWidth - 1;
        int ki;
        int count = 0;
        while (zeroCount >= 0) {
            if (zeroCount == 0) {
                // Only the low w bits of temp matter. intValue keeps the low 32 bits, which is
                // enough for w below 31, and the second step brings the remainder into the range
                // [0, mask).
                int signed = temp.intValue() % mask;
                signed = (signed % mask + mask) % mask;
                // A residue is made signed, within [-2^(w-1), 2^(w-1)). For w = 3 and a residue of
                // 7, the digit is -1.
                if (signed >= halfMask) {
                    signed = signed - mask;
                }
                ki = signed;
                // Subtracting an odd digit leaves at least w trailing zeros, so the next w-1
                // digits are 0. That is the non-adjacency property.
                temp = temp.subtract(BigInteger.valueOf(ki));
                zeroCount = temp.getLowestSetBit();
                kNaf[count] = ki;
                // Once temp is 0, the final digit is counted and the loop stops.
                if (zeroCount < 0) {
                    count++;
                    break;
                }
            }
            // The digits for the shifted-out zero bits stay 0 from the array initialisation. Only
            // count advances.
            temp = temp.shiftRight(zeroCount);
            count += zeroCount;
            zeroCount = 0;
        }

        return new int[][] { { count }, kNaf };

    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.security.ec.math.curve.PrecomputedMultiplier#
     * computePrecomputationData(iaik.security.ec.math.curve.ECPoint)
     */
    @Override
    PrecomputationData computePrecomputationData(ECPoint P) {
        return createPrecomputation(P);
    }

    /**
     * (non-Javadoc)
     * 
     * @see iaik.security.ec.math.curve.PrecomputedMultiplier#getPrecomputationData
     *      ()
     */
    @Override
    PrecomputationData getPrecomputationData() {
        return getWindowedPrecomputation();
    }

    /**
     * An inner class for points needed to compute the multiplication result of
     * a point P when using the {@link WindowNafMultiplier}.
     * 
     */
    final class WindowedPoints implements PrecomputationData {

        // --- Fields

        /**
         * The points needed to compute the multiplication with
         * {@link WindowNafMultiplier}.
         */
        final ECPoint[] points;

        /**
         * The amount of data this {@link PrecomputationData} needs..
         */
        private final int pointCount;

        /**
         * The width that is used for computing the multiplication.
         */
        final int width;

        // --- Methods

        /**
         * Creates and initializes the data needed for performing a multiplication
         * with the {@link WindowNafMultiplier}.
         * 
         * @param P
         *          The point on for which the multiplication is computed.
         * @param amount
         *          How many points should be computed and stored.
         * @param w
         *          The w of the wNaf.
         * @param scale
         *          whether the computed points are scaled
         * 
         */
        public WindowedPoints(ECPoint P, int amount, int w, boolean scale) {
            this.pointCount = amount;

            this.width = w;

            ECPoint[] tmpPoints = computePoints(P);

            // scale points if necessary
            this.points = scale ? curve.scalePoints(tmpPoints) : tmpPoints;

        }

        // --- private helper

        /**
         * Computes an array of pointCount points P, 3P, 5P, ..., needed to
         * compute k*P.
         * 
         * @param P
         *          The point to precompute the points from.
         * @return points The precomputed points.
         */
        private ECPoint[] computePoints(ECPoint P) {

            // pointCount is at least 1 for width 2 or more, so index 0 is always valid.
            ECPoint[] tempPoints = new ECPoint[pointCount];

            tempPoints[0] = P.clone();
            ECPoint twiceP = P.clone().doublePoint();
            // For larger tables, 2P is scaled once so that each of the many additions can use the
            // cheaper mixed addition.
            if (width > 5) {
                twiceP = twiceP.scalePoint();

                for (int i = 1; i < pointCount; ++i) {
                    tempPoints[i] =
                            tempPoints[i - 1].clone().mixedAddPoint(twiceP);
                }
            } else {
                for (int i = 1; i < pointCount; ++i) {
                    tempPoints[i] = tempPoints[i - 1].clone().addPoint(twiceP);
                }
            }
            return tempPoints;

        }

        /**
         * @return the width
         */
        public int getWidth() {
            return width;
        }

        public ECPoint[] getPoints() {
            return points;
        }

        public ECPoint getBasePoint() {
            return points[0];
        }

        // (non-Javadoc)
        // @see iaik.security.ec.math.common.PrecomputationData#getDataSize()
        public int getDataSize() {
            return this.pointCount;
        }

        // (non-Javadoc)
        // @see iaik.security.ec.math.common.PrecomputationData#getOriginalValue()
        public Object getOriginalValue() {
            return this.getBasePoint();
        }

        // (non-Javadoc)
        // @see iaik.security.ec.math.common.PrecomputationData#getData()
        public Object getData() {
            return getPoints();
        }

    }
}
