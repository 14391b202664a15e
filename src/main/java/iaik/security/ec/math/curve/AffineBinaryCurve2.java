/*
 * Adds, doubles, negates and checks points on a binary curve y^2 + xy = x^3 + a x^2 + b held as
 * plain affine (x, y) pairs, with the neutral point stored as a null coordinate. The arithmetic
 * writes its result into the coordinate elements of the first point it is given. Callers that
 * still need the old value must clone the point first. addPoint sends equal points, and points
 * that share an x value, to doubleCoordinate or to the neutral point. The mixed, scaled and
 * scalePoint2 variants pass straight through, because affine points need no Z scaling.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/**
 * This class implements formulas for addition, subtraction, and doubling of points on binary elliptic curves in
 * affine coordinates.
 * 
 */
class AffineBinaryCurve2 extends BinaryCurve {

    AffineBinaryCurve2(final BinaryField field, final BinaryFieldElement a, final BinaryFieldElement b,
            final BigInteger order, final AffineCoordinate generator) {
        super(field, a, b, order, generator);
    }

    AffineBinaryCurve2(final BinaryField field, final BigInteger a, final BigInteger b, final BigInteger order,
            final AffineCoordinate generator) {
        this(field, field.newElement(a), field.newElement(b), order, generator);
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint addPoint(final ECPoint p, final ECPoint q) {
        // A neutral q leaves p as the sum. A neutral p takes over q's coordinate through
        // setCoordinate.
        if (q.isNeutralPoint()) {
            return p;
        }
        if (p.isNeutralPoint()) {
            return p.setCoordinate(q.getCoordinate());
        }

        final AffineCoordinate pOps = (AffineCoordinate) p.coordinate;
        final AffineCoordinate qOps = (AffineCoordinate) q.coordinate;

        // Passing the same point or the same coordinate object twice is a doubling. The chord
        // formulas would divide by u = px + qx = 0 in that case.
        if (p != q && pOps != qOps) {
            final BinaryFieldElement px = (BinaryFieldElement) pOps.xCoord;
            final BinaryFieldElement py = (BinaryFieldElement) pOps.yCoord;
            final BinaryFieldElement qx = (BinaryFieldElement) qOps.xCoord;
            final BinaryFieldElement qy = (BinaryFieldElement) qOps.yCoord;

            // Chord case: w = (py + qy)/(px + qx), x3 = w^2 + w + px + qx + a and y3 = (px + x3) w
            // + x3 + py. qx and qy are cloned first, so q's elements stay unchanged.
            if (!px.equals(qx)) {
                final BinaryFieldElement u = qx.clone().add(px);
                final BinaryFieldElement v = qy.clone().add(py);
                final BinaryFieldElement w = v.divide(u);
                final BinaryFieldElement x = w.squareOutOfPlace().add(w).add(u, false).add(this.aCoefficient);
                // px is modified in place here, which is why pOps.xCoord is replaced with x on the next
                // line.
                final BinaryFieldElement y = px.add(x).multiply(w).add(x).add(py, false);

                pOps.xCoord = x;
                pOps.yCoord = y;
            } else {
                // With equal x the two points are either equal or negatives, because the negative
                // of (x, y) is (x, x + y). For x = 0 the negative is (0, y) itself, so such a
                // point doubles to the neutral point.
                if (py.equals(qy) && !px.isZero()) {
                    return p.setCoordinate(doubleCoordinate(pOps));
                } else { // this case covers: px equals qx but py is not equal to qy or px == 0 (implies py = qy)
                    return p.setNeutralPoint();
                }
            }
        } else {
            return p.setCoordinate(doubleCoordinate(pOps));
        }

        return p;
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint mixedAddPoint(final ECPoint p, final ECPoint q) {
        // Affine points already have an implicit Z of one, so the general formula is used
        // unchanged.
        return addPoint(p, q);
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint scaledAddPoint(final ECPoint p, final ECPoint q) {
        // For the same reason the scaled variant reuses addPoint.
        return addPoint(p, q);
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint doublePoint(final ECPoint p) {
        if (p.isNeutralPoint()) {
            return p;
        }

        return p.setCoordinate(doubleCoordinate((AffineCoordinate) p.coordinate));
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint scaledDoublePoint(final ECPoint p) {
        // Doubling needs no scaled variant in affine form.
        return doublePoint(p);
    }

    /**
     * Doubles in place with l = x + y/x, x3 = l^2 + l + a and y3 = (x + x3) l + x3 + y, which
     * equals x^2 + (l + 1) x3 in characteristic two. A zero x returns the neutral coordinate,
     * because (0, y) is its own negative and y/x is undefined. In every other case the same
     * coordinate object is returned with new elements.
     */
    private AffineCoordinate doubleCoordinate(final AffineCoordinate a) {
        final BinaryFieldElement ax = (BinaryFieldElement) a.xCoord;
        final BinaryFieldElement ay;
        BinaryFieldElement d;

        if (!ax.isZero()) {
            ay = (BinaryFieldElement) a.yCoord;

            // ay is cloned because it is still needed for y3. The add into ax on the following
            // lines is allowed only because a.xCoord is replaced afterwards.
            d = ay.clone().divide(ax).add(ax);
            final BinaryFieldElement x = d.squareOutOfPlace().add(d).add(this.aCoefficient);
            d = ax.add(x).multiply(d).add(x);
            d.add(ay, false);

            a.xCoord = x;
            a.yCoord = d;
        } else {
            return getNeutralCoordinate();
        }

        return a;
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint negatePoint(final ECPoint p) {
        if (p.isNeutralPoint()) {
            return p;
        }

        final AffineCoordinate a = (AffineCoordinate) p.coordinate;

        // On this curve form negation maps (x, y) to (x, x + y). The result is stored back, so the
        // point itself becomes its negative.
        a.yCoord = a.yCoord.add(a.xCoord);

        return p;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isNeutralPoint(final ECPoint p) {
        final Coordinate a = p.coordinate;
        return a == null;
    }

    /** {@inheritDoc} */
    @Override
    ECPoint scalePoint2(final ECPoint p, final GenericFieldElement zInv) {
        // Affine points are already normalised, so zInv is not needed.
        return p;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The shifts spread the three hash codes before they are summed; int overflow simply
        // wraps.
        return (this.field.hashCode() << 16) + (this.aCoefficient.hashCode() << 8) + this.bCoefficient.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    boolean isOnCurve(final Coordinate ac) {
        // The neutral (null) coordinate counts as lying on the curve.
        if (ac == getNeutralCoordinate()) {
            return true;
        }

        final AffineCoordinate a = (AffineCoordinate) ac;
        final BinaryFieldElement ax = (BinaryFieldElement) a.xCoord;
        final BinaryFieldElement ay = (BinaryFieldElement) a.yCoord;
        // x's precomputation is reused for both products with x: y*x and x^2*x.
        final PrecomputationData pre = ax.getPrecomputationData();

        BinaryFieldElement lhs = ay.multiplyOutOfPlace(pre).add(ay.squareOutOfPlace(), false);
        final BinaryFieldElement x2 = ax.squareOutOfPlace();

        // rhs = a x^2 + b + x^3 and lhs = y x + y^2. The x^2*x product is taken last, because it
        // works on x2 itself and x2 must still hold x^2 when it is multiplied by a.
        final BinaryFieldElement rhs = x2.multiplyOutOfPlace(this.aCoefficient).add(this.bCoefficient).add(x2.multiply(pre), false);

        return (lhs.equals(rhs));
    }

    /**
     * Returns the neutral coordinate, which is represented by {@code null} in affine coordinates.
     * 
     * @return the neutral coordinate for this curve
     */
    AffineCoordinate getNeutralCoordinate() {
        return null;
    }

    AffineCoordinate newAffineCoordinate(final GenericFieldElement x, final GenericFieldElement y) {
        return new AffineCoordinate(x, y);
    }

    /** {@inheritDoc} */
    @Override
    Coordinate newCoordinate(final GenericFieldElement x, final GenericFieldElement y) {
        return newAffineCoordinate(x, y);
    }

    /** {@inheritDoc} */
    @Override
    Coordinate createNeutralCoordinate() {
        return getNeutralCoordinate();
    }
}
