package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.Pair;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of {@link AbstractSimultaneousAdderAndLineEvaluator} instances per
 * curve parameters and coordinate type.
 * 
 */
final class SimultaneousAdderCache {

    /**
     * CurveParameters -> CurveDependentEvaluators
     */
    private static final ConcurrentHashMap<Pair<BarretoNaehrigCurveParameters, PrimeCurveTypes>, AbstractSimultaneousAdderAndLineEvaluator> evaluatorCache =
            new ConcurrentHashMap<Pair<BarretoNaehrigCurveParameters, PrimeCurveTypes>, AbstractSimultaneousAdderAndLineEvaluator>();

    /**
     * Returns the (cached) evaluator for the given parameters and type.
     * 
     * @param params
     *          the curve parameters
     * @param type
     *          the coordinate type
     * @return the evaluator for the given parameters and type
     */
    public static AbstractSimultaneousAdderAndLineEvaluator getEvaluator(
            BarretoNaehrigCurveParameters params, PrimeCurveTypes type) {
        // affine and projective share the projective evaluator
        PrimeCurveTypes newType = type;
        // Affine requests are mapped to the projective key, so both types share one cached
        // evaluator per parameter set.
        switch (type) {
            case AFFINE: // fall through
            case PROJECTIVE: // fall through
                newType = PrimeCurveTypes.PROJECTIVE;
                break;
            // make exhaustive
            default:
                break;
        }

        Pair<BarretoNaehrigCurveParameters, PrimeCurveTypes> key =
                Pair.newInstance(params, newType);
        // Check if already cached.
        AbstractSimultaneousAdderAndLineEvaluator evaluator =
                evaluatorCache.get(key);
        // The cache is checked without a lock, so two threads may both build an evaluator.
        // putIfAbsent keeps only the first one stored, and returns it to the losing thread.
        if (evaluator == null) {
            AbstractSimultaneousAdderAndLineEvaluator newAdderAndEvaluator = null;
            // create new Evaluator
            switch (newType) {

            // Every coordinate type currently gets the same Barreto-Naehrig evaluator.
            default: // fall through
                newAdderAndEvaluator =
                        new BarretoNaehrigAdderAndLineEvaluator(params);
            }

            // try to cache new adder
            evaluator = evaluatorCache.putIfAbsent(key, newAdderAndEvaluator);

            // use returned value on success (from the other thread)
            if (evaluator == null) {
                // A null from putIfAbsent means this thread's instance was stored, so it is the
                // one to return.
                evaluator = newAdderAndEvaluator;
            }
        }
        // return adder
        return evaluator;

    }
}
