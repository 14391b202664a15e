package iaik.security.ec.math.field;

import iaik.security.ec.math.common.Pair;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches fields keyed by the pair (a, b); the prime itself comes from PrimeFieldAB.computePrime.
 */
public final class PrimeFieldSumABFactory {
    private final static ConcurrentHashMap<Pair<BigInteger, BigInteger>, PrimeField> fieldCache = new ConcurrentHashMap<Pair<BigInteger, BigInteger>, PrimeField>();

    public static PrimeField getField(final BigInteger a, final BigInteger b) {
        if (a == null || b == null) {
            throw new NullPointerException("a and b must not be null!");
        }
        final Pair<BigInteger, BigInteger> key = Pair.newInstance(a, b);

        PrimeField result = fieldCache.get(key);

        if (result == null) { // it does not matter if it is initialized twice. This does not have a negative impact
            PrimeField toCache = null;

            final BigInteger prime = PrimeFieldAB.computePrime(a, b);

            // A composite passes with probability at most 2^-100. A pair that gives no prime is
            // never cached.
            if (!prime.isProbablePrime(100)) {
                throw new IllegalArgumentException("Given a and b do not give a prime!");
            }

            // Primes of at most 4 bits go through the prime-value factory; larger ones get a
            // PrimeFieldAB.
            if (prime.bitLength() > 4) {
                toCache = new PrimeFieldAB(a, b);
            } else {
                toCache = PrimeFieldByPrimeFactory.getField(prime);
            }

            /* need to take care of race conditions */
            result = fieldCache.putIfAbsent(key, toCache);
            if (result == null) {
                result = toCache; /* if initiated concurrently, the field cached first is used */
            }
        }

        return result;
    }

    private PrimeFieldSumABFactory() {
        // Never called
    }
}
