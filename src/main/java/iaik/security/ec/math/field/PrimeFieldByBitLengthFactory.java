package iaik.security.ec.math.field;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns one shared field per bit length: NIST fields with dedicated reduction for 192, 224, 256,
 * 384 and 521, and otherwise a random probable prime of that length.
 */
public final class PrimeFieldByBitLengthFactory {

    private final static ConcurrentHashMap<Integer, PrimeField> fieldCache = new ConcurrentHashMap<Integer, PrimeField>();

    public static PrimeField getField(final int primeBitLength) {
        // A new SecureRandom is created even when the field is already cached.
        return getField(primeBitLength, new SecureRandom());
    }

    public static PrimeField getField(final int primeBitLength, final Random secureRandom) {
        // Once a length is cached, later calls return that field and ignore the given Random.
        PrimeField result = fieldCache.get(primeBitLength);

        final Random localRandom;
        if (secureRandom != null) {
            localRandom = secureRandom;
        } else {
            localRandom = new SecureRandom();
        }

        if (result == null) { // it does not matter if it is initialized twice. This does not have a negative impact
            PrimeField toCache = null;
            switch (primeBitLength) {
            case 192: {
                toCache = new NistP192Field();
                break;
            }

            case 224: {
                toCache = new NistP224Field();
                break;
            }

            case 256: {
                toCache = new NistP256Field();
                break;
            }

            case 384: {
                toCache = new NistP384Field();
                break;
            }

            case 521: {
                toCache = new NistP521Field();
                break;
            }

            default:
                // nothing to do here
            }

            if (toCache == null) { // if it is not a nist prime
                // Certainty 100 puts the chance of a composite below 2^-100. BigInteger throws
                // ArithmeticException for lengths below 2.
                toCache = new PrimeField(new BigInteger(primeBitLength, 100, localRandom));
            }

            /* need to take care of race conditions */
            result = fieldCache.putIfAbsent(primeBitLength, toCache);
            if (result == null) {
                result = toCache; /* if initiated concurrently, the field cached first is used */
            }
        }

        return result;
    }

    private PrimeFieldByBitLengthFactory() {
        // Never called
    }
}
