/*
 * Returns one shared PrimeField per prime modulus, cached in a concurrent map keyed by the prime.
 * The five NIST primes in the static set are looked up by bit length through
 * PrimeFieldByBitLengthFactory, which builds the dedicated NIST field classes. Any other value
 * must pass a probable-prime test before a generic PrimeField is built. Concurrent first calls may
 * each build a field, but putIfAbsent makes all of them return the one stored first.
 */
package iaik.security.ec.math.field;

import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class PrimeFieldByPrimeFactory {
    private final static ConcurrentHashMap<BigInteger, PrimeField> fieldCache = new ConcurrentHashMap<BigInteger, PrimeField>();

    /**
     * Written only in the static initializer; afterwards it is only read.
     */
    private final static HashSet<BigInteger> knownPrimes = new HashSet<BigInteger>();

    static {
        knownPrimes.add(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF", 16)); // P192

        knownPrimes.add(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001", 16)); // P224

        knownPrimes.add(new BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16)); // P256

        knownPrimes.add(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",
                16)); // P384

        knownPrimes.add(new BigInteger("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
                16)); // P521
    }

    public static PrimeField getField(final SEQUENCE primeFieldDERDomainParameters) {
        // The component at index 1 is taken as the prime. If its value is not a BigInteger, the
        // cast throws ClassCastException.
        final BigInteger prime = (BigInteger) primeFieldDERDomainParameters.getComponentAt(1).getValue();

        return getField(prime);
    }

    public static PrimeField getField(final BigInteger prime) {
        return getField(prime, null);
    }

    /**
     * rawPrime reaches the PrimeField constructor only for a prime that is neither cached nor a
     * NIST prime; otherwise it is ignored.
     */
    public static PrimeField getField(final BigInteger prime, final int[] rawPrime) {
        if (prime == null) {
            throw new NullPointerException("prime must not be null!");
        }

        PrimeField result = fieldCache.get(prime);

        if (result == null) { // it does not matter if it is initialized twice. This does not have a negative impact
            PrimeField toCache = null;

            if (knownPrimes.contains(prime)) {
                // For these primes the bit length alone selects the field, for example 384 selects
                // NistP384Field.
                toCache = PrimeFieldByBitLengthFactory.getField(prime.bitLength()); /* this one also initializes the fast
                                                                                    * reductions algorithms */
            }

            if (toCache == null) {
                // Certainty 100 means a composite passes with probability at most 2^-100; a
                // non-prime modulus is rejected with IllegalArgumentException.
                if (!prime.isProbablePrime(100)) {
                    throw new IllegalArgumentException(prime.toString(16) + " is not a prime!");
                }
                toCache = new PrimeField(prime, rawPrime);
            }

            /* need to take care of race conditions */
            result = fieldCache.putIfAbsent(prime, toCache);
            if (result == null) {
                result = toCache; /* if initiated concurrently, the field cached first is used */
            }
        }

        return result;
    }

    private PrimeFieldByPrimeFactory() {
        // Never called
    }
}
