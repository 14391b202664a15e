package iaik.security.ec.math.field;

import iaik.security.ec.math.common.Pair;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shares one quadratic extension field per prime field and non-residue. The non-residue is kept as
 * given, since QuadraticExtensionField picks its multiplication shortcuts from that value.
 */
public final class QuadraticExtensionFieldByPrimeFactory {
    /**
     * Entries are never removed, so there is one field per distinct pair of prime field and
     * non-residue.
     */
    private final static ConcurrentHashMap<Pair<PrimeField, BigInteger>, QuadraticExtensionField> fieldCache = new ConcurrentHashMap<Pair<PrimeField, BigInteger>, QuadraticExtensionField>();

    /**
     * Returns the quadratic extension of GF(p) by the non-residue QuadraticExtensionField.findNonResidue
     * chooses.
     */
    public static QuadraticExtensionField getField(final BigInteger prime) {
        final PrimeField primeField = PrimeFieldByPrimeFactory.getField(prime);
        // The chosen non-residue becomes part of the key, so this call and the two-argument call
        // with the same value share one field.
        return getField(primeField, QuadraticExtensionField.findNonResidue(primeField));
    }

    /**
     * Returns the quadratic extension of the given prime field by X^2 = nonResidue.
     */
    public static QuadraticExtensionField getField(final PrimeField primeField, final BigInteger nonResidue) {
        if (primeField == null || nonResidue == null) {
            throw new NullPointerException("primeField and nonResidue must not be null!");
        }
        final Pair<PrimeField, BigInteger> key = Pair.newInstance(primeField, nonResidue);

        QuadraticExtensionField result = fieldCache.get(key);

        if (result == null) { // it does not matter if it is initialized twice. This does not have a negative impact
            // The field is built without a lock, so concurrent first calls may each build one;
            // putIfAbsent keeps only one of them.
            final QuadraticExtensionField toCache = new QuadraticExtensionField(primeField, nonResidue);

            /* need to take care of race conditions */
            result = fieldCache.putIfAbsent(key, toCache);
            if (result == null) {
                result = toCache; /* if initiated concurrently, the field cached first is used */
            }
        }

        return result;
    }

    private QuadraticExtensionFieldByPrimeFactory() {
        // Never called
    }
}
