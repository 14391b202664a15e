/*
 * Resolves a requested field bit length to a BN family parameter x and stores that x per size,
 * leaving the parameters themselves in the cache of BigIntegerParametersFactory. A size in the
 * built-in table is built from a fixed binary string or a sparse sum of powers of two, registered
 * through isValidCurve, then looked up again by x. Any other positive size starts a search: x is
 * tuned bit by bit until the field prime reaches the requested length, then candidates of both
 * signs are tried until getParameters accepts one. Later calls for a stored size go straight to
 * the x-keyed cache.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

final class BitLengthParametersFactory {

    /**
     * Every size here has a case in createKnownParameters: steps of 8 from 160 to 512 use binary
     * strings, and 190, 222, ..., 638, each 32 apart, use sparse expansions.
     */
    private static final int[] supportedFieldSizes = new int[] {
        160, 168, 176, 184, 190, 192, 200, 208, 216, 222, 224, 232, 240, 248, 254, 256,
        264, 272, 280, 286, 288, 296, 304, 312, 318, 320, 328, 336, 344, 350, 352, 360,
        368, 376, 382, 384, 392, 400, 408, 414, 416, 424, 432, 440, 446, 448, 456, 464,
        472, 478, 480, 488, 496, 504, 510, 512, 542, 574, 606, 638};

    /**
     * Holds x, not parameters, per field size; an entry appears when a table entry passes
     * isValidCurve or a search succeeds, and putIfAbsent keeps the first x stored for a size.
     */
    private static final ConcurrentHashMap<Integer, BigInteger> parametersByFieldSize = new ConcurrentHashMap<>();

    /**
     * Builds x = 1 + sum of ±2^shift over pSignedShifts and negates it when pNegate is set.
     * For 254 this is -(1 + 2^62 + 2^55). A shift with sign 0 or below is subtracted.
     * pAdditionalParameter becomes the first coefficient, with 1 as the second, in C4D6 form.
     * Nothing is cached if validation fails.
     */
    private static void addSparseParameters(final int pFieldSize, final boolean pNegate,
            final int[][] pSignedShifts, final BigInteger pAdditionalParameter) {
        BigInteger x = Constants.BIG_1;
        for (final int[] s : pSignedShifts) {
            final int shift = s[0];
            final int sign = s[1];

            final BigInteger summand = Constants.BIG_1.shiftLeft(shift);
            if (sign > 0) {
                x = x.add(summand);
            } else {
                x = x.subtract(summand);
            }
        }

        if (pNegate) {
            x = x.negate();
        }

        // validate caches the object that passes under x, so createKnownParameters later gets
        // these exact coefficients back from getParameters(x).
        final BarretoNaehrigCurveParameters parameters = new CustomBarretoNaehrigParameters(x, pAdditionalParameter,
                Constants.BIG_1, CustomBarretoNaehrigParameters.CoefficientForm.C4D6);
        // isValidCurve skips the prime checks and G1, testing only G2, and only when this new
        // object has no G2 generator for the current coordinate type.
        if (BigIntegerParametersFactory.isValidCurve(parameters)) {
            parametersByFieldSize.putIfAbsent(pFieldSize, x);
        }
    }

    private static void addParameters(final int pFieldSize, final String pBinaryParameter,
            final BigInteger pAdditionalParameter) {
        // The radix-2 constructor accepts a leading minus sign, so strings starting with '-' give
        // a negative x.
        final BigInteger parameter = new BigInteger(pBinaryParameter, 2);

        final BarretoNaehrigCurveParameters parameters;
        // Every call in createKnownParameters passes 3, so only the M-twist branch is taken from
        // there.
        if (pAdditionalParameter == null) {
            parameters = new CustomBarretoNaehrigParameters(parameter, Constants.BIG_1, Constants.BIG_1,
                    CustomBarretoNaehrigParameters.CoefficientForm.C4D6);
        } else {
            parameters = new MTwistCurveParameters(parameter, pAdditionalParameter);
        }
        // On failure nothing is stored for the size, and createKnownParameters then looks up an
        // absent x.
        if (BigIntegerParametersFactory.isValidCurve(parameters)) {
            parametersByFieldSize.putIfAbsent(pFieldSize, parameter);
        }
    }

    /**
     * Stores the x for a table size as a side effect and returns its parameters; sizes without a
     * case return null so getParameters falls back to searching.
     */
    private static BarretoNaehrigCurveParameters createKnownParameters(final int pFieldSize) {
        switch (pFieldSize) {
        // parameters given in binary, additional parameter 3
        case 160:
            addParameters(160, "-110010001000000010000000000000001000001", Constants.BIG_3);
            break;
        case 168:
            addParameters(168, "-11001000000000000000000010000001000000001", Constants.BIG_3);
            break;
        case 176:
            addParameters(176, "-1100100100000000000000000010000000000000001", Constants.BIG_3);
            break;
        case 184:
            addParameters(184, "-110000001100000000000000000000001000000000001", Constants.BIG_3);
            break;
        case 192:
            addParameters(192, "-11000000000000000000010010000000000010000000001", Constants.BIG_3);
            break;
        case 200:
            addParameters(200, "-1101000000000000000000001000000000000010000000001", Constants.BIG_3);
            break;
        case 208:
            // 208, 256, 264, 272, 288, 304, 400 and 448 carry no leading minus, so their x is
            // positive; every other binary entry gives a negative x.
            addParameters(208, "110000000000000000000000000000000000000000100000011", Constants.BIG_3);
            break;
        case 216:
            addParameters(216, "-11000000000000000010000000000000000000000000000000001", Constants.BIG_3);
            break;
        case 224:
            addParameters(224, "-1100000100000000000000000010000000100000000000000000001", Constants.BIG_3);
            break;
        case 232:
            addParameters(232, "-110000000100000000100000000000000000000000000010000000001", Constants.BIG_3);
            break;
        case 240:
            addParameters(240, "-11000100000000000000000000000010000000000000000000100000001", Constants.BIG_3);
            break;
        case 248:
            addParameters(248, "-1100010000001000000000100000000000000000000000000000000000001", Constants.BIG_3);
            break;
        case 256:
            addParameters(256, "110000010000000000000000000000000000000000001000000000001000011", Constants.BIG_3);
            break;
        case 264:
            addParameters(264, "11000000000000000001000000000000000000000000000000000100000000011", Constants.BIG_3);
            break;
        case 272:
            addParameters(272, "1100000100000000000010000000000000000000000000000000000000001000011", Constants.BIG_3);
            break;
        case 280:
            addParameters(280, "-110001000000000000000000000000100000100000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 288:
            addParameters(288, "11000000000000000000000000000000000100000001000000000000000000000000011",
                    Constants.BIG_3);
            break;
        case 296:
            addParameters(296, "-1100000000000100000000000000100000000000000000000000000000000000000010001",
                    Constants.BIG_3);
            break;
        case 304:
            addParameters(304, "110000000000000100000000000000000000000000000000000000000001000000000000011",
                    Constants.BIG_3);
            break;
        case 312:
            addParameters(312, "-11000000000000001000000000000000000000000001000010000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 320:
            addParameters(320, "-1100000001000000000000000000000000000000000010001000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 328:
            addParameters(328,
                    "-110000000000100000000000000000000000000000000000000010000000000100000000000000001",
                    Constants.BIG_3);
            break;
        case 336:
            addParameters(336,
                    "-11000000000000000000000000000000000000010000000000000000000100000000000000000000001",
                    Constants.BIG_3);
            break;
        case 344:
            addParameters(344,
                    "-1100100000000000000000000000000000000000010000001000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 352:
            addParameters(352,
                    "-110000100000000000000000000000000000001000000000000000000000010000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 360:
            addParameters(360,
                    "-11000100001000000000000000000000000000000000000000001000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 368:
            addParameters(368,
                    "-1100000000000000001010000000000000000000000001000000000000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 376:
            addParameters(376,
                    "-110000000010000000000100000000000000000000000000000000000000000000000000000000000000100000001",
                    Constants.BIG_3);
            break;
        case 384:
            addParameters(384,
                    "-11000000000000000000000000000000000001000000000000000000000000000000000000000001000000000000001",
                    Constants.BIG_3);
            break;
        case 392:
            addParameters(392,
                    "-1100100001000000000000000000000000000000000000000000000000000000000000000000100000000000000000001",
                    Constants.BIG_3);
            break;
        case 400:
            addParameters(400,
                    "110000000000000000000000000000000000000000000000000000000000000000000000000000000100000001000000011",
                    Constants.BIG_3);
            break;
        case 408:
            addParameters(408,
                    "-11000000000000010000000000000000000000000000000000000000000000000000000000000000000010000000000010001",
                    Constants.BIG_3);
            break;
        case 416:
            addParameters(416,
                    "-1100100000000000000000000000000000010000000000000000000000000000001000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 424:
            addParameters(424,
                    "-110000000000000000000000000000100000000000010000000000000000000000001000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 432:
            addParameters(432,
                    "-11000000000000000000000000000000000000000000000000010010000000000000000000000000000000000010000000000000001",
                    Constants.BIG_3);
            break;
        case 440:
            addParameters(440,
                    "-1100100000000000000000000000000000000000001000000000000000000000000000010000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 448:
            addParameters(448,
                    "110000000000000000000000000000000000000000000000000000000000000000000000000000000100000000000001000000000000011",
                    Constants.BIG_3);
            break;
        case 456:
            addParameters(456,
                    "-11000000000000000000000000000100000000000000000000000000000000000000000000010000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 464:
            addParameters(464,
                    "-1100100000000000000000000000000000011000000000000000000000000000000000000000000000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 472:
            addParameters(472,
                    "-110000001000000000000000000000000000000000000000000000000000000000000000010000000000000000000000100000000000000000001",
                    Constants.BIG_3);
            break;
        case 480:
            addParameters(480,
                    "-11000000000000000100000000010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 488:
            addParameters(488,
                    "-1100000001000000000000000000000000000000000000000010000000000000000000000000000000001000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 496:
            addParameters(496,
                    "-110010000000000000000000000100000000000000000000000000000000000000100000000000000000000000000000000000000000000000000000001",
                    Constants.BIG_3);
            break;
        case 504:
            addParameters(504,
                    "-11010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000100000000000000001",
                    Constants.BIG_3);
            break;
        case 512:
            addParameters(512,
                    "-1100001000000000000000000000000001000000000000000000000000000000000000000000000000000000000000000000000000000000000010000000001",
                    Constants.BIG_3);
            break;
        // sparse signed power-of-two expansions
        case 190:
            // x = -(1 + 2^46 + 2^23 + 2^22) with 8 as first coefficient; in every sparse case the
            // leading shift is (fieldSize - 6) / 4, here (190 - 6) / 4 = 46.
            addSparseParameters(190, true, new int[][] {{46, 1}, {23, 1}, {22, 1}}, Constants.BIG_8);
            break;
        case 222:
            // x = 1 + 2^54 - 2^44, positive because pNegate is false, with first coefficient 4.
            addSparseParameters(222, false, new int[][] {{54, 1}, {44, -1}}, Constants.BIG_4);
            break;
        case 254:
            addSparseParameters(254, true, new int[][] {{62, 1}, {55, 1}}, Constants.BIG_1);
            break;
        case 286:
            // x = -(1 + 2^70 + 2^58 + 2^38).
            addSparseParameters(286, true, new int[][] {{70, 1}, {58, 1}, {38, 1}}, Constants.BIG_1);
            break;
        case 318:
            // x = 1 + 2^78 + 2^62 + 2^1 = 2^78 + 2^62 + 3, left positive.
            addSparseParameters(318, false, new int[][] {{78, 1}, {62, 1}, {1, 1}}, Constants.BIG_1);
            break;
        case 350:
            // x = -(1 + 2^86 - 2^69 + 2^28); the -1 entry subtracts 2^69.
            addSparseParameters(350, true, new int[][] {{86, 1}, {69, -1}, {28, 1}}, Constants.BIG_1);
            break;
        case 382:
            addSparseParameters(382, true, new int[][] {{94, 1}, {76, 1}, {72, 1}}, Constants.BIG_1);
            break;
        case 414:
            addSparseParameters(414, true, new int[][] {{102, 1}, {84, 1}, {55, -1}}, Constants.BIG_1);
            break;
        case 446:
            // x = 1 + 2^110 + 2^36, positive, with first coefficient 4.
            addSparseParameters(446, false, new int[][] {{110, 1}, {36, 1}}, Constants.BIG_4);
            break;
        case 478:
            // x = -(1 + 2^118 - 2^55 - 2^19).
            addSparseParameters(478, true, new int[][] {{118, 1}, {55, -1}, {19, -1}}, Constants.BIG_1);
            break;
        case 510:
            // x = -(1 + 2^126 + 2^53 - 2^50) with first coefficient 4.
            addSparseParameters(510, true, new int[][] {{126, 1}, {53, 1}, {50, -1}}, Constants.BIG_4);
            break;
        case 542:
            addSparseParameters(542, true, new int[][] {{134, 1}, {114, 1}, {30, 1}}, Constants.BIG_1);
            break;
        case 574:
            addSparseParameters(574, true, new int[][] {{142, 1}, {120, 1}, {99, -1}}, Constants.BIG_1);
            break;
        case 606:
            addSparseParameters(606, true, new int[][] {{150, 1}, {95, -1}, {8, 1}}, Constants.BIG_1);
            break;
        case 638:
            // x = 1 + 2^158 - 2^128 - 2^68, positive, with first coefficient 4.
            addSparseParameters(638, false, new int[][] {{158, 1}, {128, -1}, {68, -1}}, Constants.BIG_4);
            break;
        default:
            // Any size not in supportedFieldSizes leaves here with null and without touching the
            // map.
            return null;
        }

        // Reads back the x stored by the call above; if no x is stored for this size, null reaches
        // BigIntegerParametersFactory.getParameters, which throws NullPointerException.
        return BigIntegerParametersFactory.getParameters(parametersByFieldSize.get(pFieldSize));
    }

    /**
     * Checks the size map, then the built-in table, then searches; the accepted field prime need
     * not be exactly pFieldSize bits long, which is why its real length is recorded too.
     */
    public static BarretoNaehrigCurveParameters getParameters(final int pFieldSize) {
        if (pFieldSize <= 0) {
            throw new IllegalArgumentException("fieldSize is not positive!");
        }

        BigInteger x = parametersByFieldSize.get(pFieldSize);
        if (x != null) {
            return BigIntegerParametersFactory.getParameters(x);
        }
        final BarretoNaehrigCurveParameters param = createKnownParameters(pFieldSize);
        if (param != null) {
            return param;
        }

        // Starts at x = 2^(n/4 + 1), with n >>> 2 rounding down, and a first step of 2^(n/5 + 1);
        // for n = 100 that is x = 2^26 and step 2^21. Each halved step first moves down while the
        // field prime of -x has at least n bits, then up while it is shorter, so after the step of
        // 1 the value a reaches n bits while a - 1 does not.
        x = Constants.BIG_2.shiftLeft(pFieldSize >>> 2);
        for (BigInteger summand = Constants.BIG_2.shiftLeft(pFieldSize / 5); summand.signum() > 0; summand = summand
                .shiftRight(1)) {
            while (computeFieldBitLength(x) >= pFieldSize) {
                x = x.subtract(summand);
            }
            while (computeFieldBitLength(x) < pFieldSize) {
                x = x.add(summand);
            }
        }

        // Candidates run -a, a, -(a + 1), a + 1, -(a + 2), ..., and the first that getParameters
        // accepts ends the loop, so a negative value is tried before the positive one of the same
        // magnitude.
        x = x.negate();
        BarretoNaehrigCurveParameters parameters;
        // try -x and x, then step on to the next candidate
        while (true) {
            parameters = BigIntegerParametersFactory.getParameters(x);
            if (parameters != null) {
                break;
            }

            x = x.negate();
            parameters = BigIntegerParametersFactory.getParameters(x);
            if (parameters != null) {
                break;
            }

            // x is positive here, so adding 1 and negating moves from a to -(a + 1).
            x = x.add(Constants.BIG_1).negate();
        }

        // Only the caller that stores x first also records it under the real bit length of the
        // field prime, so a request for that length reuses x; if another thread stored this size
        // first, this call still returns its own parameters.
        if (parametersByFieldSize.putIfAbsent(pFieldSize, x) == null) {
            parametersByFieldSize.putIfAbsent(parameters.getFieldPrime().bitLength(), x);
        }

        return parameters;
    }

    /**
     * Measures the field prime for -pParameter, because the search runs on positive values while
     * the first candidate tried is their negation.
     */
    private static int computeFieldBitLength(final BigInteger pParameter) {
        return BarretoNaehrigCurveParameters.computeFieldPrime(pParameter.negate()).bitLength();
    }

    /**
     * Returns a copy, so a caller's changes do not reach the shared table.
     */
    public static int[] getSupportedFieldSizes() {
        return supportedFieldSizes.clone();
    }

}
