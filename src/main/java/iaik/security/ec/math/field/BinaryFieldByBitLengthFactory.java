package iaik.security.ec.math.field;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory class for creating {@link BinaryField}s by their bit length. This class
 * stores all instantiated fields for performance purposes and does NOT store
 * any other parameters like base point and order.
 */
public final class BinaryFieldByBitLengthFactory {

	/** A cache for the BinaryFields created by the methods in this class. */
	private static final ConcurrentHashMap<Integer, BinaryField> cache =
			new ConcurrentHashMap<Integer, BinaryField>();

	// do not allow any instantiation
	private BinaryFieldByBitLengthFactory() {
	}

	/**
	 * Returns a BinaryField with the specified bit length. For the bit lengths
	 * 163, 233, 283, 409 and 571 a dedicated implementation is returned,
	 * otherwise a generic {@link BinaryField} is created.
	 *
	 * @param n
	 *            the desired bit length of the field, that is, the field is an
	 *            extension over bits of length n
	 * @return a BinaryField of the given bit length
	 */
	public static BinaryField getField(int n) {
		// The get and the putIfAbsent are not atomic together; two threads may both build a field,
		// but putIfAbsent makes every caller return the same cached instance.
		BinaryField result = cache.get(n);
		if (result == null) {
			// These five degrees get dedicated subclasses; any other degree uses the generic field
			// with the tabled irreducible.
			switch (n) {
			case 163:
				result = new BinaryField163();
				break;
			case 233:
				result = new BinaryField233();
				break;
			case 283:
				result = new BinaryField283();
				break;
			case 409:
				result = new BinaryField409();
				break;
			case 571:
				result = new BinaryField571();
				break;
			default:
				result = new BinaryField(n);
				break;
			}
			BinaryField tmp = cache.putIfAbsent(n, result);
			if (tmp != null) {
				result = tmp;
			}
		}
		return result;
	}

}
