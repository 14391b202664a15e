/*
 * Implements point arithmetic on binary curves y^2 + xy = x^3 + x^2 + b (a is fixed to one) in
 * Lopez-Dahab coordinates, where (X, Y, Z) stands for x = X/Z and y = Y/Z^2. Each coordinate also
 * caches zSquared = Z^2, and every formula reads that cache instead of squaring Z. Results are
 * written into the first point's coordinate. The one exception is when addPoint or mixedAddPoint
 * meets equal x values: it returns a separate neutral or doubled point. addPoint accepts any Z on
 * both sides, mixedAddPoint needs the second point at Z = 1, and scaledAddPoint needs both points
 * at Z = 1. Doubling likewise has a general form and a Z = 1 form.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/**
 * This class implements formulas for addition, subtraction, and doubling of points on binary elliptic curves in
 * Lopez-Dahab coordinates.
 */
class LopezDahabBinaryCurve extends LopezDahabCurve {

    /**
     * This holds precomputed data for the square root of b, which doubling needs; it depends on
     * bCoefficient having been set by the superclass.
     */
    private final PrecomputationData sqrtBPrecomputation = bCoefficient.clone().squareRoot()
            .getExtendedPrecomputationData();

    /**
     * Only b varies per curve, because a is always the field's one.
     */
    LopezDahabBinaryCurve(final BinaryField field, final BinaryFieldElement b, final BigInteger order,
            final BinaryProjectiveCoordinate generator) {
        super(field, field.getOne(), b, order, generator);
    }

    LopezDahabBinaryCurve(final BinaryField field, final BigInteger b, final BigInteger order,
            final BinaryProjectiveCoordinate generator) {
        super(field, field.getOne(), field.newElement(b), order, generator);
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint addPoint(final ECPoint p1, final ECPoint p2) {
        // A neutral p2 leaves p1 as the sum. A neutral p1 takes over p2's coordinate.
        if (p2.isNeutralPoint()) {
            return p1;
        }
        if (p1.isNeutralPoint()) {
            return p1.setCoordinate(p2.getCoordinate());
        }

        final BinaryProjectiveCoordinate p1Ops = (BinaryProjectiveCoordinate) p1.coordinate;
        final BinaryProjectiveCoordinate p2Ops = (BinaryProjectiveCoordinate) p2.coordinate;

        // x1z2 = X1 Z2 and x2z1 = X2 Z1. A and B are their squares and C is their sum, so D = A +
        // B = C^2. preX1Z2 comes from a clone, and A is squared out of place, before C is formed
        // by adding into x1z2.
        final BinaryFieldElement x1 = (BinaryFieldElement) p1Ops.xCoord;
        final BinaryFieldElement y1 = (BinaryFieldElement) p1Ops.yCoord;
        final BinaryFieldElement z1 = (BinaryFieldElement) p1Ops.zCoord;
        final BinaryFieldElement x2 = (BinaryFieldElement) p2Ops.xCoord;
        final BinaryFieldElement y2 = (BinaryFieldElement) p2Ops.yCoord;
        final BinaryFieldElement z2 = (BinaryFieldElement) p2Ops.zCoord;
        final BinaryFieldElement z1_2 = p1Ops.zSquared;
        final BinaryFieldElement z2_2 = p2Ops.zSquared;

        final PrecomputationData preZ2 = z2.getPrecomputationData();

        final BinaryFieldElement x1z2 = x1.multiplyOutOfPlace(preZ2);
        final PrecomputationData preX1Z2 = x1z2.clone().getPrecomputationData();
        final BinaryFieldElement x2z1 = x2.multiplyOutOfPlace(z1);

        final BinaryFieldElement a = x1z2.squareOutOfPlace();
        final BinaryFieldElement b = x2z1.squareOutOfPlace();
        final BinaryFieldElement c = x1z2.add(x2z1);
        final PrecomputationData preD = a.clone().add(b).getPrecomputationData();

        // The cached squares give y1z22 = Y1 Z2^2 and y2z12 = Y2 Z1^2, and f = (Y1 Z2^2 + Y2 Z1^2)
        // C.
        final BinaryFieldElement y1z22 = y1.multiplyOutOfPlace(z2_2);
        final BinaryFieldElement y2z12 = y2.multiplyOutOfPlace(z1_2);
        final BinaryFieldElement f = y1z22.clone().add(y2z12).multiply(c);

        // Z3 = Z1 Z2 D and X3 = (Y2 Z1^2 + B) X1Z2 + (A + Y1 Z2^2) X2Z1. Y3 = (f X1Z2 + Y1 Z2^2 D)
        // D + (f + Z3) X3. Z3^2 is cached for the next operation.
        final BinaryFieldElement z3 = z1.multiplyOutOfPlace(preZ2).multiply(preD);
        final BinaryFieldElement z3_2 = z3.squareOutOfPlace();

        final BinaryFieldElement x3 = y2z12.add(b, false).multiply(preX1Z2).add(a.add(y1z22).multiply(x2z1), false);
        final BinaryFieldElement y3 = f.multiplyOutOfPlace(preX1Z2).add(y1z22.multiply(preD), false).multiply(preD)
                .add(f.add(z3).multiply(x3), false);

        // A zero c means equal x values; x3 is then X1*Z2 times the difference of the y-values, so
        // a zero x3 means the inputs were equal and the sum is a doubling, else they were inverses.
        if (c.isZero()) {
            // P1's elements are only read above, so doublePoint works on the original P1.
            // getNeutralPoint returns a separate point and leaves p1 unchanged.
            if (x3.isZero()) {
                return doublePoint(p1);
            }
            return getNeutralPoint();
        }

        // update P1 and return it
        p1Ops.xCoord = x3;
        // Z3^2 is stored with Z3 so the zSquared cache stays consistent.
        p1Ops.yCoord = y3;
        p1Ops.zCoord = z3;
        p1Ops.zSquared = z3_2;
        return p1;
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint mixedAddPoint(final ECPoint p1, final ECPoint p2) {
        // A neutral p2 leaves p1 as the sum. A neutral p1 takes over p2's coordinate.
        if (p2.isNeutralPoint()) {
            return p1;
        }
        if (p1.isNeutralPoint()) {
            return p1.setCoordinate(p2.getCoordinate());
        }

        final BinaryProjectiveCoordinate p1Proj = (BinaryProjectiveCoordinate) p1.coordinate;
        final BinaryProjectiveCoordinate p2Proj = (BinaryProjectiveCoordinate) p2.coordinate;

        final BinaryFieldElement x1 = (BinaryFieldElement) p1Proj.xCoord;
        final BinaryFieldElement y1 = (BinaryFieldElement) p1Proj.yCoord;
        final BinaryFieldElement z1 = (BinaryFieldElement) p1Proj.zCoord;
        // Z2 is never read, so P2 must already be scaled to Z = 1. X2 is copied because the add at
        // the end changes it. Y2 is only ever an argument, so p2's coordinate stays intact.
        final BinaryFieldElement x2 = p2Proj.copyX();
        final BinaryFieldElement y2 = (BinaryFieldElement) p2Proj.yCoord;
        final BinaryFieldElement z1_2 = p1Proj.zSquared;

        final PrecomputationData preZ1 = z1.getPrecomputationData();

        BinaryFieldElement t0 = x2.multiplyOutOfPlace(preZ1).add(x1, false); // X1 + X2 Z1
        final BinaryFieldElement t1 = y2.multiplyOutOfPlace(z1_2).add(y1, false); // Y1 + Y2 Z1^2

        // C = t0 Z1, Z3 = C^2 and Z3^2 = C^4. D = (t1 + C) C and X3 = p = t0^2 C + D + t1^2. t0 is
        // squared in place only after C has been taken from it.
        final BinaryFieldElement c = t0.multiplyOutOfPlace(preZ1);
        final PrecomputationData preC = c.getPrecomputationData();
        final BinaryFieldElement z3 = c.squareOutOfPlace();
        final BinaryFieldElement z3_2 = z3.squareOutOfPlace();

        final BinaryFieldElement d = t1.clone().add(c).multiply(preC);
        final BinaryFieldElement p = t0.square().multiply(preC).add(d).add(t1.square(), false);

        // Y3 = (X2 Z3 + X3) D + (X2 + Y2) Z3^2.
        final BinaryFieldElement t2 = x2.multiplyOutOfPlace(z3).add(p);
        final BinaryFieldElement y3 = t2.multiply(d).add(x2.add(y2).multiply(z3_2), false);

        // A zero c means equal x values; p is then t1^2, zero only for equal points.
        if (c.isZero()) {
            if (p.isZero()) {
                // A clone of p2 is doubled with the Z = 1 formula. Both inputs are left as they
                // were, and a different point is returned.
                return scaledDoublePoint(p2.clone());
            }
            return getNeutralPoint();
        }

        p1Proj.xCoord = p;
        p1Proj.yCoord = y3;
        p1Proj.zCoord = z3;
        p1Proj.zSquared = z3_2;

        return p1;
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint scaledAddPoint(final ECPoint a1, final ECPoint a2) {
        // A neutral a2 leaves a1 as the sum. A neutral a1 takes over a2's coordinate.
        if (a2.isNeutralPoint()) {
            return a1;
        }
        if (a1.isNeutralPoint()) {
            return a1.setCoordinate(a2.getCoordinate());
        }

        final BinaryProjectiveCoordinate p1 = (BinaryProjectiveCoordinate) a1.coordinate;
        final BinaryProjectiveCoordinate p2 = (BinaryProjectiveCoordinate) a2.coordinate;

        final BinaryFieldElement x1 = (BinaryFieldElement) p1.xCoord;
        final BinaryFieldElement y1 = (BinaryFieldElement) p1.yCoord;
        final BinaryFieldElement x2 = (BinaryFieldElement) p2.xCoord;

        // Both points have Z = 1, so X and Y compare as affine values. Equal x means the points
        // are equal or negatives, and y tells the two cases apart.
        if (x1.equals(x2)) {
            if (y1.equals(p2.yCoord)) {
                return scaledDoublePoint(a1);
            } else {
                // this case covers that px equals qx but py is not equal to qy (points are inverse)
                return a1.setNeutralPoint();
            }
        } else {
            // Y2 is copied because y2.add(x2) changes it at the end. y1 and x1 are overwritten in
            // place by A and B, which is allowed because p1's fields are replaced below.
            final BinaryFieldElement y2 = p2.copyY();

            // A = Y1 + Y2 and B = X1 + X2, with Z3 = B^2 and Z3^2 = B^4. X3 = (B + B^2 + A) B +
            // A^2 and Y3 = (A B + B^2)(X2 B^2 + X3) + (Y2 + X2) B^4. preB comes from a clone
            // because B is changed by the add that forms X3.
            final BinaryFieldElement a = y1.add(y2);
            final BinaryFieldElement b = x1.add(x2);

            final PrecomputationData preB = b.clone().getPrecomputationData();

            final BinaryFieldElement bSquare = b.squareOutOfPlace();
            final BinaryFieldElement c = bSquare.squareOutOfPlace();
            final BinaryFieldElement d = x2.multiplyOutOfPlace(bSquare);

            final BinaryFieldElement e = b.add(bSquare).add(a).multiply(preB).add(a.squareOutOfPlace(), false);

            final BinaryFieldElement x3 = e;
            final BinaryFieldElement y3 = a.multiply(preB).add(bSquare).multiply(d.add(e))
                    .add(y2.add(x2).multiply(c), false);

            // update P1
            p1.xCoord = x3;
            p1.yCoord = y3;
            p1.zCoord = bSquare;
            p1.zSquared = c;
            return a1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint doublePoint(final ECPoint p) {
        final BinaryProjectiveCoordinate pOps = (BinaryProjectiveCoordinate) p.coordinate;

        // A zero Z also gives a zero Z^2, so the cached square is enough to detect the neutral
        // point.
        final BinaryFieldElement z2 = pOps.zSquared;

        // if Z is zero, then point is infinity
        if (z2.isZero()) {
            return p;
        }

        final BinaryFieldElement x = (BinaryFieldElement) pOps.xCoord;
        final BinaryFieldElement y = (BinaryFieldElement) pOps.yCoord;

        // A = X^2, B = Y^2, Z3 = C = Z^2 X^2 and D = Z3^2. Squaring is additive in characteristic
        // two, so E = X^2 + sqrt(b) Z^2 squares to X3 = X^4 + b Z^4. This needs no separate Z^4
        // product.
        final BinaryFieldElement a = x.square();
        final BinaryFieldElement b = y.square();
        final BinaryFieldElement c = z2.multiplyOutOfPlace(a);
        final BinaryFieldElement d = c.squareOutOfPlace();

        // z2 is the cached zSquared object and is changed in place here. Setting zSquared to d
        // below keeps the cache valid.
        final BinaryFieldElement e = z2.multiply(this.sqrtBPrecomputation).add(a, false);
        final BinaryFieldElement f = e.square();

        final BinaryFieldElement x3 = f;
        // Y3 = (Y^2 + X3 + Z3) Y^2 + (b + 1) Z3^2.
        final BinaryFieldElement y3 = b.clone().add(f).add(c).multiply(b).add(d.multiplyOutOfPlace(this.bCoefficient), false)
                .add(d);

        // update P and return it
        pOps.xCoord = x3;
        pOps.yCoord = y3;
        pOps.zCoord = c;
        pOps.zSquared = d;
        return p;
    }


    @Override
    boolean isOnCurve(final Coordinate ac) {
        // Checks Y^2 + XYZ = X^3 Z + X^2 Z^2 + b Z^4, the curve equation with x = X/Z and y =
        // Y/Z^2 multiplied through by Z^4.
        final BinaryProjectiveCoordinate pOps = (BinaryProjectiveCoordinate) ac;

        final BinaryFieldElement z = (BinaryFieldElement) pOps.zCoord;

        // if Z is zero, then point is infinity
        if (z.isZero()) {
            return true;
        }

        final BinaryFieldElement x = (BinaryFieldElement) pOps.xCoord;
        final BinaryFieldElement y = (BinaryFieldElement) pOps.yCoord;

        final BinaryFieldElement z2 = pOps.zSquared;

        final PrecomputationData preX = x.getPrecomputationData();
        final PrecomputationData preZ = z.getPrecomputationData();

        // The precomputations of X and Z are reused for the products with X and Z. x2 is
        // multiplied in place last, after its clone has supplied (X^2 + b Z^2) Z^2.
        BinaryFieldElement lhs = y.multiplyOutOfPlace(preX).multiply(preZ).add(y.squareOutOfPlace(), false);

        final BinaryFieldElement x2 = x.squareOutOfPlace();
        final BinaryFieldElement rhs = x2.clone().add(z2.multiplyOutOfPlace(this.bCoefficient), false).multiply(z2)
                .add(x2.multiply(preX).multiply(preZ), false);

        return lhs.equals(rhs);
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint scaledDoublePoint(final ECPoint a) {
        // check if this is the point at infinity or not
        if (a.isNeutralPoint()) {
            return a;
        }

        final BinaryProjectiveCoordinate p = (BinaryProjectiveCoordinate) a.coordinate;
        final BinaryFieldElement x = (BinaryFieldElement) p.xCoord;
        final BinaryFieldElement y = (BinaryFieldElement) p.yCoord;

        // With Z = 1: Z3 = X^2, Z3^2 = X^4, X3 = X^4 + b and Y3 = (Y^2 + X^2 + b) X3 + b X^2. x
        // and y are squared in place, which is allowed because all four fields are replaced below.
        final BinaryFieldElement a2 = x.square();
        final BinaryFieldElement b = a2.squareOutOfPlace();
        final BinaryFieldElement c = b.clone().add(this.bCoefficient);
        final BinaryFieldElement d = y.square().add(a2).add(this.bCoefficient).multiply(c)
                .add(a2.multiplyOutOfPlace(this.bCoefficient), false);

        // update P and return it
        p.xCoord = c;
        p.yCoord = d;
        p.zCoord = a2;
        p.zSquared = b;

        return a;
    }

    /** {@inheritDoc} */
    @Override
    ECPoint scalePoint2(final ECPoint p, final GenericFieldElement zInv) {
        // Scaled points carry Z = 1, so the zSquared cache is reset to one to match.
        super.scalePoint2(p, zInv);

        final BinaryProjectiveCoordinate pExt = (BinaryProjectiveCoordinate) p.coordinate;
        pExt.zSquared = this.field.getOne();

        return p;
    }

    /**
     * The neutral coordinate has one element set to one and the other three zero.
     */
    BinaryProjectiveCoordinate newNeutralExtendedCoordinate() {
        return new BinaryProjectiveCoordinate(this.field.getOne(), this.field.getZero(), this.field.getZero(),
                this.field.getZero());
    }

    BinaryProjectiveCoordinate newExtendedCoordinate(final GenericFieldElement x, final GenericFieldElement y) {
        return new BinaryProjectiveCoordinate((BinaryFieldElement) x, (BinaryFieldElement) y);
    }


    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The prefix marks the extended coordinate form in the superclass text.
        return "ext. " + super.toString();
    }

    /** {@inheritDoc} */
    @Override
    BinaryCoordinate newCoordinates(final GenericFieldElement x, final GenericFieldElement y) {
        return newExtendedCoordinate(x, y);
    }

    /** {@inheritDoc} */
    @Override
    BinaryCoordinate neutralCoordinates() {
        return newNeutralExtendedCoordinate();
    }

    /** {@inheritDoc} */
    @Override
    Coordinate newCoordinate(final GenericFieldElement x, final GenericFieldElement y) {
        return newExtendedCoordinate(x, y);
    }

    /** {@inheritDoc} */
    @Override
    Coordinate createNeutralCoordinate() {
        return newNeutralExtendedCoordinate();
    }

}
