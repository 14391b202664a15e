package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.common.Pair;
import iaik.security.ec.math.curve.AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.SexticExtensionFieldElement;

import java.math.BigInteger;
import java.util.LinkedList;

/**
 * Optimal ate pairing (Type-3) for Barreto-Naehrig curves.
 * <p>
 * The Miller loop runs over the NAF encoding of the loop count |6x + 2|, where x is the seed of the curve. A negative
 * seed is handled by applying the Frobenius map to the Miller result. The loop is completed by two additional line
 * evaluations with mapped copies of the second-group point, followed by the final exponentiation.
 */
final class GenericAtePairing extends Pairing {

    /**
     * Computes the ate loop count of the given seed.
     * 
     * @param seed the seed x
     * 
     * @return |6x + 2|, or {@code null} if {@code seed} is {@code null}
     */
    static BigInteger ateLoopCount(BigInteger seed) {
        if (seed == null) {
            return null;
        }
        /*
         * Instead of s = 6x + 2 we use |6x + 2|; a negative seed is compensated later on.
         */
        BigInteger result = seed.multiply(Constants.BIG_6).add(Constants.BIG_2);
        // A negative 6x + 2 is made positive, for example x = -1 gives -4 and a loop count of 4.
        // The sign is handled through negativeSeed instead.
        if (result.signum() < 0) {
            result = result.negate();
        }
        return result;
    }

    /**
     * Multiplies elements of the target field by line evaluations.
     * <p>
     * The sparse layout of the lines depends on the twist type (positions 0, 3, 4 for D-type twists, positions 0, 2, 3
     * otherwise).
     */
    private static interface LineMultiplier {
        SexticExtensionFieldElement multiplyDenseLine(SexticExtensionFieldElement f, ExtensionFieldElement line);

        SexticExtensionFieldElement multiplySparseLine(SexticExtensionFieldElement f, ExtensionFieldElement line);
    }

    private static final class Sparse023LineMultiplier implements LineMultiplier {

        Sparse023LineMultiplier() {}

        public SexticExtensionFieldElement multiplyDenseLine(
            SexticExtensionFieldElement f, ExtensionFieldElement line) {

            return f.multiplyDenseSparse023(line);
        }

        public SexticExtensionFieldElement multiplySparseLine(
            SexticExtensionFieldElement f, ExtensionFieldElement line) {

            return f.multiplySparse023(line);
        }
    }

    private static final class Sparse034LineMultiplier implements LineMultiplier {

        Sparse034LineMultiplier() {}

        public SexticExtensionFieldElement multiplyDenseLine(
            SexticExtensionFieldElement f, ExtensionFieldElement line) {

            return f.multiplyDenseSparse034(line);
        }

        public SexticExtensionFieldElement multiplySparseLine(
            SexticExtensionFieldElement f, ExtensionFieldElement line) {

            return f.multiplySparse034(line);
        }
    }

    private final AbstractSimultaneousAdderAndLineEvaluator adderAndLineEvaluator;

    private final boolean negativeSeed;

    private final BigInteger absoluteSeed;

    private final LineMultiplier lineMultiplier;

    private final NafEncoder nafEncoding;

    private final int nafLength;

    private LinkedList<Pair<AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator,
            AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator>> generatorLines;

    /**
     * Create a new Ate pairing with the submitted elliptic curves, curve parameter and prime curve type.
     * <p>
     * Note: caller is responsible that all parameters fit together.
     * 
     * @param g1 the elliptic curve of the first group
     * @param g2 the twisted elliptic curve of the second group
     * @param bncp the parameters of the underlying Barreto-Naehrig curve
     * @param ct the coordinate type of the curve
     */
    GenericAtePairing(EllipticCurve g1, EllipticCurve g2, BarretoNaehrigCurveParameters bncp, PrimeCurveTypes ct) {
        // The superclass receives |6x + 2| and never the signed value. The seed's sign and
        // magnitude are stored separately below.
        super(PairingTypes.TYPE_3, g1, g2, bncp.getTowerField(), ateLoopCount(bncp.getSeed()));

        // This flag selects the extra Frobenius step on the Miller result, the negation of the
        // running point, and the conjugations in the final exponentiation.
        negativeSeed = bncp.getSeed().signum() < 0;
        // All exponentiations by the seed in the final exponentiation use this magnitude.
        absoluteSeed = bncp.getSeed().abs();

        adderAndLineEvaluator = SimultaneousAdderCache.getEvaluator(bncp, ct);
        // Both Miller loop variants read these digits from index nafLength - 1 down to index 1.
        // Digit 0 is never read.
        nafEncoding = new NafEncoder(order);
        nafLength = nafEncoding.getNafLength();

        // Lines from a D-type twist are sparse at positions 0, 3 and 4, and other twists at 0, 2
        // and 3. The multiplier must match the twist the evaluators were built for.
        lineMultiplier =
            (bncp.getTwistType() == BarretoNaehrigCurveParameters.TwistTypes.TYPE_D) ? new Sparse034LineMultiplier()
                : new Sparse023LineMultiplier();
    }

    /**
     * Computes the pairing of each point of {@code ps} with {@code q}.
     * 
     * @param ps the input points of the first group
     * @param q the input point of the second group
     * @return the results of the pairing, one per input point of {@code ps}
     */
    @Override
    public ExtensionFieldElement[] pair(ECPoint[] ps, ECPoint q) {
        if ((ps == null) || (q == null)) {
            throw new NullPointerException("At least one of ps, q is null!");
        }
        // Every input is validated before any work starts, so one bad entry in ps fails the whole
        // call and no partial results are returned.
        if (!group2.isOnCurve(q.getCoordinate())) {
            throw new IllegalArgumentException("q not contained in second group.");
        }
        for (ECPoint p : ps) {
            if (p == null) {
                throw new NullPointerException("At least one element of ps is null!");
            }
            if (!group1.isOnCurve(p.getCoordinate())) {
                throw new IllegalArgumentException("At least one point of ps not contained in first group.");
            }
        }

        // handle special case q = 0
        if (q.isNeutralPoint()) {
            // With q neutral, every entry is one whatever p is. An empty ps gives an empty array.
            ExtensionFieldElement[] results = new ExtensionFieldElement[ps.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = targetGroup.getOne();
            }

            return results;
        }

        // check if input point q is equal to generator
        if (q.equals(group2.getGenerator())) {
            return evaluateLines(ps, getGeneratorLines());
        } else {
            return evaluateLines(ps, precomputeLines(q));
        }
    }

    private LinkedList<Pair<AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator,
            AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator>> getGeneratorLines() {
        // The generator's lines depend only on q, so one list serves every later call with the
        // generator, whatever the first-group points are.
        if (generatorLines == null) {
            generatorLines = precomputeLines(group2.getGenerator());
        }

        return generatorLines;
    }

    private LinkedList<Pair<AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator,
            AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator>> precomputeLines(ECPoint q) {
        // convert q, -q and the mapped points to the evaluator's coordinate type
        Coordinate qCoord;

        AbstractWeierstrassCurve2 wc = (AbstractWeierstrassCurve2) group2;
        // Slot order is fixed: q, -q, q mapped once by tauPoint, and q mapped twice and
        // negated. The coordinates returned by precomputeCoordinates are read back by these same
        // indices.
        ECPoint[] generatorMultiples = new ECPoint[4];
        generatorMultiples[0] = q;
        // Negation is applied to a clone, never to q itself.
        generatorMultiples[1] = generatorMultiples[0].clone();
        generatorMultiples[1] = generatorMultiples[1].negatePoint();
        generatorMultiples[2] = q.clone();
        generatorMultiples[2] = wc.tauPoint(generatorMultiples[2]);

        generatorMultiples[3] = generatorMultiples[2].clone();
        generatorMultiples[3] = wc.tauPoint(generatorMultiples[3]);
        generatorMultiples[3] = generatorMultiples[3].negatePoint();
        Coordinate[] generatorCoordinates =
            adderAndLineEvaluator.precomputeCoordinates(wc, generatorMultiples);
        qCoord = generatorCoordinates[0];

        // qNaf keeps the starting point for additions on digit +1, while qCoord advances to the
        // running multiple.
        Coordinate qNaf = qCoord.clone();
        Coordinate qXNeg = generatorCoordinates[1];
        Coordinate qEndo = generatorCoordinates[2];
        Coordinate qEndoNeg = generatorCoordinates[3];

        LinkedList<Pair<SimultaneousAdderAndLineEvaluator, SimultaneousAdderAndLineEvaluator>> result =
            new LinkedList<Pair<SimultaneousAdderAndLineEvaluator, SimultaneousAdderAndLineEvaluator>>();

        SimultaneousAdderAndLineEvaluator doubleEvaluator = null;
        SimultaneousAdderAndLineEvaluator addEvaluator = null;
        // precompute all lines
        for (int i = nafLength - 1; i > 0; i--) {

            // create doublings evaluator and stay with coordinate (internally 2*r is computed!)
            doubleEvaluator = adderAndLineEvaluator.createEvaluatorForPoint(qCoord);
            addEvaluator = null;
            qCoord = doubleEvaluator.getPoint();

            int naf = nafEncoding.getDigit(i);
            if (naf > 0) {
                // create adder for point 't' and stay with resulting point
                addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qNaf);
                qCoord = addEvaluator.getPoint();
            } else if (naf < 0) {
                addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qXNeg);
                qCoord = addEvaluator.getPoint();
            }

            result.add(Pair.newInstance(doubleEvaluator, addEvaluator));
        }

        // For a negative seed the accumulated point is negated before the two closing additions.
        // This matches the Frobenius power 6 applied to f in evaluateLines.
        if (negativeSeed) {
            qCoord = adderAndLineEvaluator.negateCoordinate(qCoord);
        }

        // the last two additions are performed in any case, with q1 = psi(q) and q2 = -psi^2(q)
        doubleEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qEndo);
        qCoord = doubleEvaluator.getPoint();
        addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qEndoNeg);
        result.add(Pair.newInstance(doubleEvaluator, addEvaluator));

        return result;
    }

    private ExtensionFieldElement[] evaluateLines(ECPoint[] ps,
            LinkedList<Pair<AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator,
                    AbstractSimultaneousAdderAndLineEvaluator.SimultaneousAdderAndLineEvaluator>> doubleAndAddIter) {

        // The first pair starts f without squaring, and the last pair holds the two closing
        // additions. The pairs at indices 1 to size - 2 form the squared middle of the loop.
        Pair<SimultaneousAdderAndLineEvaluator, SimultaneousAdderAndLineEvaluator> firstPair = doubleAndAddIter.getFirst();
        Pair<SimultaneousAdderAndLineEvaluator, SimultaneousAdderAndLineEvaluator> lastPair = doubleAndAddIter.getLast();
        ExtensionFieldElement[] result = new ExtensionFieldElement[ps.length];

        // apply to all input points p
        for (int ix = 0; ix < result.length; ix++) {

            ECPoint p = ps[ix];
            // A neutral p only sets its own entry to one. The other entries are still computed.
            if (p.isNeutralPoint()) {
                // the neutral point is mapped to one
                result[ix] = targetGroup.getOne();
                continue;
            }

            // normalize input point p
            Coordinate pCoord = p.scalePoint().getCoordinate();

            // line evaluation is performed only on X, Y by definition
            PrimeCharacteristicFieldElement pX = (PrimeCharacteristicFieldElement) pCoord.getX();
            PrimeCharacteristicFieldElement pY = (PrimeCharacteristicFieldElement) pCoord.getY();

            ExtensionFieldElement line = null;

            // the first iteration is a special case (f is not squared)
            line = firstPair.getFirst().evaluate(pX, pY);

            // The second member is null when the top digit is zero. Otherwise both factors are
            // still sparse lines, so the sparse-by-sparse product is used.
            if (firstPair.getSecond() != null) {
                line =
                    lineMultiplier.multiplySparseLine((SexticExtensionFieldElement) line, firstPair.getSecond().evaluate(pX,
                        pY));
            }

            // calculate f_{|6x+2|, Q}
            Pair<SimultaneousAdderAndLineEvaluator, SimultaneousAdderAndLineEvaluator> thePair = null;
            SimultaneousAdderAndLineEvaluator theEvaluator = null;
            // From here on f is dense: it is squared before each doubling line and then multiplied
            // by the dense-by-sparse product.
            for (int i = 1; i < (doubleAndAddIter.size() - 1); ++i) {
                thePair = doubleAndAddIter.get(i);
                theEvaluator = thePair.getFirst();
                ExtensionFieldElement numerator = ((SexticExtensionFieldElement) line).square();
                line = lineMultiplier.multiplyDenseLine((SexticExtensionFieldElement) numerator, theEvaluator.evaluate(pX, pY));

                theEvaluator = thePair.getSecond();
                if (theEvaluator != null) {
                    line = lineMultiplier.multiplyDenseLine((SexticExtensionFieldElement) line, theEvaluator.evaluate(pX, pY));
                }
            }

            // This must come before the last pair's lines, because those lines were built from the
            // negated running point.
            if (negativeSeed) {
                // f_{-|6x+2|, Q} = f_{6x+2, Q}^(q^6)
                line = ((SexticExtensionFieldElement) line).applyFrobenius(6);
            }

            // adjust for q1, q2

            theEvaluator = lastPair.getFirst();
            line = lineMultiplier.multiplyDenseLine((SexticExtensionFieldElement) line, theEvaluator.evaluate(pX, pY));

            theEvaluator = lastPair.getSecond();
            line = lineMultiplier.multiplyDenseLine((SexticExtensionFieldElement) line, theEvaluator.evaluate(pX, pY));

            // final exponentiation
            line = finalExponentiation((SexticExtensionFieldElement) line);

            result[ix] = line;
        }
        return result;
    }

    @Override
    public ExtensionFieldElement pair(ECPoint p, ECPoint q) {
        if ((p == null) || (q == null)) {
            throw new NullPointerException("At least one of p, q is null!");
        }
        if (!group2.isOnCurve(q.getCoordinate())) {
            throw new IllegalArgumentException("q not contained in second group.");
        }
        if (!group1.isOnCurve(p.getCoordinate())) {
            throw new IllegalArgumentException("p not contained in first group.");
        }

        // handle special case p = 0 resp. q = 0
        if (p.isNeutralPoint() || q.isNeutralPoint()) {
            return targetGroup.getOne();
        }

        // check if input point q is equal to generator
        if (q.equals(group2.getGenerator())) {
            return evaluateLines(new ECPoint[] {p}, getGeneratorLines())[0];
        }

        // normalize input point p; line evaluation is performed only on X, Y
        Coordinate pCoord = p.scalePoint().getCoordinate();
        PrimeCharacteristicFieldElement pX = (PrimeCharacteristicFieldElement) pCoord.getX();
        PrimeCharacteristicFieldElement pY = (PrimeCharacteristicFieldElement) pCoord.getY();

        // convert q, -q and the mapped points to the evaluator's coordinate type
        Coordinate qCoord;

        AbstractWeierstrassCurve2 wc = (AbstractWeierstrassCurve2) group2;
        ECPoint[] generatorMultiples = new ECPoint[4];
        generatorMultiples[0] = q;
        generatorMultiples[1] = generatorMultiples[0].clone();
        generatorMultiples[1] = generatorMultiples[1].negatePoint();
        generatorMultiples[2] = q.clone();
        generatorMultiples[2] = wc.tauPoint(generatorMultiples[2]);
        generatorMultiples[3] = generatorMultiples[2].clone();
        generatorMultiples[3] = wc.tauPoint(generatorMultiples[3]);
        generatorMultiples[3] = generatorMultiples[3].negatePoint();
        Coordinate[] generatorCoordinates =
            adderAndLineEvaluator.precomputeCoordinates(wc, generatorMultiples);
        qCoord = generatorCoordinates[0];

        Coordinate qNaf = qCoord.clone();
        Coordinate qXNeg = generatorCoordinates[1];
        Coordinate qEndo = generatorCoordinates[2];
        Coordinate qEndoNeg = generatorCoordinates[3];

        ExtensionFieldElement line = null;

        SimultaneousAdderAndLineEvaluator doubleEvaluator = null;
        SimultaneousAdderAndLineEvaluator addEvaluator = null;

        /*
         * The first iteration is slightly cheaper since f_{i} in the loop equal one.
         * 
         * Apply the first line step explicitly and adjust the condition of the following loop accordingly.
         */
        doubleEvaluator = adderAndLineEvaluator.createEvaluatorForPoint(qCoord);
        // f starts at one, so the first doubling line becomes f directly without a squaring.
        line = doubleEvaluator.evaluate(pX, pY);
        qCoord = doubleEvaluator.getPoint();

        // With a single NAF digit there is no top digit to read here, and the loop below does not
        // run either.
        if (nafLength > 1) {
            int naf = nafEncoding.getDigit(nafLength - 1);

            if (naf > 0) {
                addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qNaf);
                // Both operands are still sparse lines at this point, so the cheaper
                // sparse-by-sparse product applies.
                line = lineMultiplier.multiplySparseLine((SexticExtensionFieldElement) line, addEvaluator.evaluate(pX, pY));
                qCoord = addEvaluator.getPoint();
            } else if (naf < 0) {
                addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qXNeg);
                line = lineMultiplier.multiplySparseLine((SexticExtensionFieldElement) line, addEvaluator.evaluate(pX, pY));
                qCoord = addEvaluator.getPoint();
            }
        }

        // The top digit was consumed above, so this loop starts one index lower than in
        // precomputeLines and again stops before digit 0.
        for (int i = nafLength - 2; i > 0; i--) {

            // create doublings evaluator and stay with coordinate (internally 2*r is computed!)
            doubleEvaluator = adderAndLineEvaluator.createEvaluatorForPoint(qCoord);
            addEvaluator = null;

            // evaluate line (tangent) at target point p
            line =
                lineMultiplier.multiplyDenseLine(((SexticExtensionFieldElement) line).square(), doubleEvaluator.evaluate(pX,
                    pY));
            qCoord = doubleEvaluator.getPoint();

            int naf = nafEncoding.getDigit(i);
            if (naf > 0) {
                // add q and multiply by the corresponding line
                addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qNaf);

                line =
                    lineMultiplier.multiplyDenseLine(((SexticExtensionFieldElement) line), addEvaluator.evaluate(pX, pY));
                qCoord = addEvaluator.getPoint();
            } else if (naf < 0) {
                // add -q and multiply by the corresponding line
                addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qXNeg);

                line =
                    lineMultiplier.multiplyDenseLine(((SexticExtensionFieldElement) line), addEvaluator.evaluate(pX, pY));
                qCoord = addEvaluator.getPoint();
            }
        }

        // The Frobenius step on f and the negation of the running point belong together. Both must
        // happen before the two closing additions.
        if (negativeSeed) {
            // f_{-|6x+2|, Q} = f_{6x+2, Q}^(q^6)
            line = ((SexticExtensionFieldElement) line).applyFrobenius(6);

            qCoord = adderAndLineEvaluator.negateCoordinate(qCoord);
        }

        // add q1 and multiply by the corresponding line
        doubleEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qEndo);

        line = lineMultiplier.multiplyDenseLine(((SexticExtensionFieldElement) line), doubleEvaluator.evaluate(pX, pY));
        qCoord = doubleEvaluator.getPoint();
        addEvaluator = adderAndLineEvaluator.createEvaluator(qCoord, qEndoNeg);

        line = lineMultiplier.multiplyDenseLine(((SexticExtensionFieldElement) line), addEvaluator.evaluate(pX, pY));

        // final exponentiation
        return finalExponentiation((SexticExtensionFieldElement) line);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note: Efficient isomorphisms are not known for type-3 pairing groups.
     * 
     * @throws UnsupportedOperationException in any case
     */
    @Override
    public ECPoint applyIsomorphism(ECPoint p) {
        throw new UnsupportedOperationException("Efficient isomorphism not known for Type-3 pairings!");
    }

    private SexticExtensionFieldElement easyPartExponentiation(SexticExtensionFieldElement a) {
        // raise to the power p^6 - 1
        SexticExtensionFieldElement invertedA = a.clone().invert();
        SexticExtensionFieldElement temp = a.applyFrobenius(6).multiply(invertedA);

        // raise to the power p^2 + 1
        invertedA = temp.clone();
        // Multiplying the Frobenius-2 image by the value itself gives the further exponent p^2 +
        // 1, so the easy part is a^((p^6 - 1)(p^2 + 1)).
        temp = temp.applyFrobenius(2).multiply(invertedA);
        return temp;

    }

    /**
     * Final exponentiation: applies the easy part and then the hard part, which is computed with exponentiations by
     * the absolute value of the seed.
     * 
     * @param a the value to exponentiate
     * @return the result of the final exponentiation of {@code a}
     */
    private SexticExtensionFieldElement finalExponentiation(SexticExtensionFieldElement a) {
        SexticExtensionFieldElement easy = easyPartExponentiation(a);

        SexticExtensionFieldElement aPower = easy.clone();
        // Exponentiations below use only |x|. For a negative seed each base is conjugated first,
        // and t2 and t5 get the same treatment.
        if (negativeSeed) {
            aPower = aPower.conjugate(3);
        }

        // t0 = aPower^(2|x|), and t1 is its conjugate.
        SexticExtensionFieldElement t0 = aPower.exponentiateUni(absoluteSeed).squareUni();
        // t0Clone holds t0's value for the multiplication that forms t2 = t0^3.
        SexticExtensionFieldElement t0Clone = t0.clone();
        SexticExtensionFieldElement t1 = t0.clone().conjugate(3);
        SexticExtensionFieldElement t2 = t0.squareUni().multiply(t0Clone);
        SexticExtensionFieldElement t2Clone = t2.clone();
        if (negativeSeed) {
            t2 = t2.conjugate(3);
        }

        // t3 = t2^|x|. Its clone keeps this value for the final product, while t5 is formed from
        // t3 squared.
        SexticExtensionFieldElement t3 = t2.exponentiateUni(absoluteSeed);
        SexticExtensionFieldElement t3Clone = t3.clone();
        SexticExtensionFieldElement t4 = t2Clone.multiply(t3);
        SexticExtensionFieldElement t5 = t3.squareUni();
        if (negativeSeed) {
            t5 = t5.conjugate(3);
        }

        // t6 = t4 * t5^|x|, and t7 = t1 * t6. These feed the Frobenius powers 1, 2 and 3 combined
        // below.
        SexticExtensionFieldElement t6 = t4.multiply(t5.exponentiateUni(absoluteSeed));
        SexticExtensionFieldElement t7 = t1.multiply(t6);

        // The result combines t3 * t6 * easy, the Frobenius-2 image of t6, the Frobenius-3 image
        // of conj(easy) * t7, and the Frobenius-1 image of t7.
        return t3Clone.multiply(t6).multiply(easy).multiply(t6.applyFrobenius(2))
            .multiply(easy.conjugate(3).multiply(t7).applyFrobenius(3))
            .multiply(t7.applyFrobenius(1));
    }

}
