package iaik.security.ec.math.field;

import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.security.ec.common.Constants;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory class for creating {@link BinaryField}s by their irreducible
 * polynomial. This class stores all instantiated Fields for performance
 * purposes and does NOT store any other parameters like base point and order.
 */
public final class BinaryFieldByIrreducibleFactory {

	/** A cache for the BinaryFields created by the methods in this class. */
	private static final ConcurrentHashMap<BigInteger, BinaryField> cache =
			new ConcurrentHashMap<BigInteger, BinaryField>();

	// do not allow any instantiation
	private BinaryFieldByIrreducibleFactory() {
	}

	/**
	 * Returns a BinaryField for the specified ASN.1 field description. Only
	 * trinomial and pentanomial base representations are supported.
	 *
	 * @param fieldPoint the ASN.1 structure representation of a field point
	 * @return the binary field described by the given structure
	 */
	public static BinaryField getField(SEQUENCE fieldPoint) {
		// check the base representation that must occur in the fieldPoint
		SEQUENCE basePart = (SEQUENCE) fieldPoint.getComponentAt(1);
		// Component 0 is the degree m; the leading term x^m and the constant term are set before
		// the middle terms.
		BigInteger fieldDegree = (BigInteger) basePart.getComponentAt(0).getValue();
		ObjectID baseOID = (ObjectID) basePart.getComponentAt(1);
		BigInteger irreducible = Constants.BIG_1.setBit(fieldDegree.intValue());
		if (baseOID.equals(BinaryField.CHARACTERISTIC_TWO_GN_BASIS_OID)) {
			// set the value...
			BigInteger nEncoded = (BigInteger) basePart.getComponentAt(2).getValue();
			// The result of setBit is discarded; an ONB basis always ends in an exception.
			irreducible.setBit(nEncoded.intValue());
			throw new IllegalArgumentException("ONB base representations are not supported!");
		} else if (baseOID.equals(BinaryField.CHARACTERISTIC_TWO_TP_BASIS_OID)) {
			// set the value
			BigInteger k = (BigInteger) basePart.getComponentAt(2).getValue();
			irreducible = irreducible.setBit(k.intValue());
		} else if (baseOID.equals(BinaryField.CHARACTERISTIC_TWO_PP_BASIS_OID)) {
			// constructor for pentanomials
			SEQUENCE ks = (SEQUENCE) basePart.getComponentAt(2);
			BigInteger k1 = (BigInteger) ks.getComponentAt(0).getValue();
			irreducible = irreducible.setBit(k1.intValue());
			// Pentanomial terms must be positive and strictly increasing, so all five bits are
			// distinct and the polynomial has exactly five terms.
			if (k1.signum() <= 0) {
				throw new IllegalArgumentException("Invalid pentanomial!");
			}
			BigInteger k2 = (BigInteger) ks.getComponentAt(1).getValue();
			irreducible = irreducible.setBit(k2.intValue());
			if (k2.compareTo(k1) <= 0) {
				throw new IllegalArgumentException("Invalid pentanomial!");
			}
			BigInteger k3 = (BigInteger) ks.getComponentAt(2).getValue();
			irreducible = irreducible.setBit(k3.intValue());
			if (k3.compareTo(k2) <= 0) {
				throw new IllegalArgumentException("Invalid pentanomial!");
			}
		} else {
			throw new IllegalArgumentException("Unknown base representation!");
		}
		return getField(irreducible);
	}

	/**
	 * Returns a BinaryField of length {@code p.bitLength() - 1}.
	 *
	 * @param p
	 *            the number representing the irreducible polynomial over
	 *            {@code 2}
	 * @return an binary field
	 */
	public static BinaryField getField(BigInteger p) {
		if (p == null) {
			throw new NullPointerException();
		}

		// create or get the field
		BinaryField result = cache.get(p);
		if (result == null) {
			int n = p.bitLength() - 1;
			// try to search the tables first
			// do we have trinomial/pentanomial in the table?
			if (ReductionPolynomialTable.contains(n)) {
				int[] midTerms = ReductionPolynomialTable.getMidTerms(n);
				// check if the given polynomial is the one in the table
				BigInteger testPoly = p.clearBit(n);
				for (int i : midTerms) {
					testPoly = testPoly.flipBit(i);
				}
				if (testPoly.equals(Constants.BIG_1)) {
					result = BinaryFieldByBitLengthFactory.getField(n);
				}
			}
			if (result == null) {
			    // create a new field after checking the polynomial to be irreducible
                if (!isIrreducible(p)) {
                    throw new IllegalArgumentException(
                            "The given polynomial is not an irreducible trinomial or pentanomial!");
                }
    			result = new BinaryField(p);
			}
			// If another thread cached a field for p first, that instance is returned so each
			// polynomial maps to one field.
			BinaryField tmp = cache.putIfAbsent(p, result);
			if (tmp != null) {
				result = tmp;
			}
		}
		return result;
	}

	private static boolean isIrreducible(BigInteger p) {
	    // A polynomial without a constant term is divisible by x, so it cannot be irreducible.
	    if (p.signum() <= 0 || p.getLowestSetBit() > 0) {
	        // we reject non-positive numbers and polynomials without constant term
	        return false;
	    }
	    int nbBits = p.bitCount();
	    if (nbBits != 3 && nbBits != 5) {
	        // only trinomials and pentanomials are accepted
	        return false;
	    }
	    int n = p.bitLength() - 1;
	    // Trinomials of degree divisible by 8 are rejected without the full test.
	    if (nbBits == 3 && (n & 7) == 0) {
	        // irreducible trinomials do not exist for degrees ≡ 0 mod 8
	        return false;
	    }
	    return GF2Polynomial.isIrreducible(new GF2Polynomial(p));
	}

}
