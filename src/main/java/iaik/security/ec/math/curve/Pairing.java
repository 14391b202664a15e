package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;

import java.math.BigInteger;

/**
 * Class modeling a Pairing.
 * <p>
 * Instances of this class represent a mapping <tt>e: G1 x G2 -&gt; GT</tt> where <tt>G1</tt> and
 * <tt>G2</tt> are elliptic curves and <tt>GT</tt> is an extension field.
 * </p>
 */
public abstract class Pairing {
    /**
     * Returns the type of this pairing as a value of the enum {@link iaik.security.ec.math.curve.PairingTypes}.
     * @return The {@link iaik.security.ec.math.curve.PairingTypes} value denoting the type of this pairing.
     */
    public final PairingTypes getType() {
        return type;
    }

    /**
     * Computes the pairings <tt>e(p[i], q)</tt> for every point of <tt>p</tt>. The set <tt>p</tt> must consist
     * of only points from <tt>G1</tt> and <tt>q</tt> must be a point from <tt>G2</tt>.
     * @param p The point set from <tt>G1</tt>.
     * @param q The point from <tt>G2</tt>.
     * @return The pairings <tt>e(p[i], q)</tt>, in the order of <tt>p</tt>.
     * @throws NullPointerException If any parameter or at least one array element is <tt>null</tt>.
     * @throws IllegalArgumentException If at least one of the supplied points was not in the respective
     * group.
     * @see #pair(iaik.security.ec.math.curve.ECPoint, iaik.security.ec.math.curve.ECPoint)
     */
    public ExtensionFieldElement[] pair(ECPoint[] p, ECPoint q) {
        // All inputs are checked before any pairing is computed, so a bad element later in the
        // array gives no partial result.
        if ((p == null) || (q == null))
            throw new NullPointerException("One of p and q is null!");

        if (!group2.isOnCurve(q.getCoordinate()))
            throw new IllegalArgumentException("q not contained in second group.");

        for (ECPoint point : p) {
            if (point == null)
                throw new NullPointerException("At least one element of p is null!");

            if (!group1.isOnCurve(point.getCoordinate()))
                throw new IllegalArgumentException("At least one point of p not contained in first group.");
        }

        // An empty p passes the checks and yields an empty result array.
        ExtensionFieldElement[] result = new ExtensionFieldElement[p.length];

        // Delegates to the abstract single-pair method and keeps the order of p.
        for (int r = 0;r != p.length;r++)
            result[r] = pair(p[r], q);

        return result;
    }

    /**
     * Computes the pairings <tt>e(p, q[i])</tt> for every point of <tt>q</tt>. The point <tt>p</tt> must be
     * from <tt>G1</tt> and <tt>q</tt> must consist of only points from <tt>G2</tt>.
     * @param p The point from <tt>G1</tt>.
     * @param q The point set from <tt>G2</tt>.
     * @return The pairings <tt>e(p, q[i])</tt>, in the order of <tt>q</tt>.
     * @throws NullPointerException If any parameter or at least one array element is <tt>null</tt>.
     * @throws IllegalArgumentException If at least one of the supplied points was not in the respective
     * group.
     * @see #pair(iaik.security.ec.math.curve.ECPoint, iaik.security.ec.math.curve.ECPoint)
     */
    public ExtensionFieldElement[] pair(ECPoint p, ECPoint[] q) {
        // All inputs are checked before any pairing is computed, so a bad element later in the
        // array gives no partial result.
        if ((p == null) || (q == null))
            throw new NullPointerException("One of p and q is null!");

        if (!group1.isOnCurve(p.getCoordinate()))
            throw new IllegalArgumentException("p not contained in first group.");

        for (ECPoint point : q) {
            if (point == null)
                throw new NullPointerException("At least one element of q is null!");

            if (!group2.isOnCurve(point.getCoordinate()))
                throw new IllegalArgumentException("At least one point of q not contained in second group.");
        }

        // An empty q passes the checks and yields an empty result array.
        ExtensionFieldElement[] result = new ExtensionFieldElement[q.length];

        // Delegates to the abstract single-pair method and keeps the order of q.
        for (int r = 0;r != q.length;r++)
            result[r] = pair(p, q[r]);

        return result;
    }

    /**
     * Computes the pairing <tt>e(p, q)</tt>.
     *
     * @param p A point from group <tt>G1</tt>.
     * @param q A point from group <tt>G2</tt>.
     *
     * @return The pairing between <tt>p</tt> and <tt>q</tt>.
     */
    public abstract ExtensionFieldElement pair(ECPoint p, ECPoint q);

    /**
     * Applies the isomorphism <tt>&psi;: E2 -&gt; E1</tt> to an element of <tt>G2</tt>.
     * @param point An elliptic curve point from <tt>E2</tt>.
     * @return The corresponding point from <tt>E1</tt>.
     * @throws UnsupportedOperationException If this operation is not supported.
     */
    public abstract ECPoint applyIsomorphism(ECPoint point) throws UnsupportedOperationException;

    /**
     * Returns the first of the two pairing input groups <tt>G1</tt>.
     * @return <tt>G1</tt>.
     */
    public EllipticCurve getGroup1() {
        return group1;
    }

    /**
     * Returns the second of the two pairing input groups <tt>G2</tt>.
     * @return <tt>G2</tt>.
     */
    public EllipticCurve getGroup2() {
        return group2;
    }

    /**
     * Returns the target group <tt>GT</tt> of this pairing.
     * @return <tt>GT</tt>.
     */
    public ExtensionField getTargetGroup() {
        return targetGroup;
    }

    /**
     * Constructs a new instance of this class with the given properties.
     *
     * @param type        the type of this pairing instance.
     * @param group1      the <tt>EllipticCurve</tt> instance representing <tt>E1</tt>.
     * @param group2      the <tt>EllipticCurve</tt> instance representing <tt>E2</tt>.
     * @param targetGroup the <tt>ExtensionField</tt> instance representing <tt>GT</tt>.
     * @param order the order of the groups.
     */
    Pairing(PairingTypes type, EllipticCurve group1, EllipticCurve group2,
                    ExtensionField targetGroup, BigInteger order) {
        this.type         = type;
        this.group1       = group1;
        this.group2       = group2;
        this.targetGroup  = targetGroup;
        this.order        = order;
        // order must be non-null here; its bit length is cached once for subclasses.
        this.orderBitLength = this.order.bitLength();
    }

    /**
     * Type of this pairing instance.
     */
    final PairingTypes type;

    /**
     * The first of the two input groups <tt>G1</tt>.
     */
    final EllipticCurve group1;

    /**
     * The second of the two input groups <tt>G2</tt>.
     */
    final EllipticCurve group2;

    /**
     * The target group <tt>GT</tt> of this pairing.
     */
    final ExtensionField targetGroup;

    /**
     * The common order of the groups, as passed to the constructor.
     */
    final BigInteger order;

    final int orderBitLength;
}
