package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/**
 * Elliptic curve over a binary field using Lopez-Dahab coordinates.
 */
class LopezDahabCurve extends BinaryCurve {

    /**
     * Constructs an elliptic curve over a GF(2^m) field. The used equation is
     * {@code y^2 + x * y = x^3 + A * x^2 + B} where A and B describe the curve.
     *
     * @param fieldBinary the GF field over which the curve is built
     * @param coeffA      field element A describing the curve
     * @param coeffB      field element B describing the curve
     * @param order       the order of the cyclic group of the curve
     * @param generator   some chosen generator
     */
    LopezDahabCurve(BinaryField fieldBinary, BinaryFieldElement coeffA, BinaryFieldElement coeffB, BigInteger order,
                    BinaryCoordinate generator) {
        super(fieldBinary, coeffA, coeffB, order, generator);
    }

    /**
     * Constructor for the curves in {@code y^2 + x * y = x^3 + A * x^2 + B} using A and
     * B. The parameters a and b will be put into the according field.
     *
     * @param fieldBinary the GF field over which the curve is built
     * @param a           integer value of the coefficient A
     * @param b           integer value of the coefficient B
     * @param order       the order of the cyclic group of the curve
     * @param generator   some chosen generator
     */
    LopezDahabCurve(BinaryField fieldBinary, BigInteger a, BigInteger b, BigInteger order, BinaryCoordinate generator) {
        this(fieldBinary, fieldBinary.newElement(a), fieldBinary.newElement(b), order, generator);
    }

    /**
     * Adds two points given in projective Lopez-Dahab coordinates.
     *
     * @param p  an arbitrary point
     * @param p2 another arbitrary point
     * @return the sum of both points
     */
    @Override
    public ECPoint addPoint(ECPoint p, ECPoint p2) {
        // The sum is written into p's coordinate object, so p is consumed as the accumulator; when
        // p2 is the neutral point p is returned unchanged.
        if (p2.isNeutralPoint()) {
            return p;
        } else if (p.isNeutralPoint()) {
            // p holds the neutral point here, so it takes over p2's coordinate and p2 itself is
            // left untouched.
            return p.setCoordinate(p2.getCoordinate());
        }

        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate;
        final BinaryCoordinate coordB = (BinaryCoordinate) p2.coordinate;
        final BinaryFieldElement x1 = (BinaryFieldElement) coordA.xCoord,
                y1 = (BinaryFieldElement) coordA.yCoord,
                z1 = (BinaryFieldElement) coordA.zCoord,
                x2 = (BinaryFieldElement) coordB.xCoord,
                y2 = (BinaryFieldElement) coordB.yCoord,
                z2 = (BinaryFieldElement) coordB.zCoord;
        // Precomputation data for z1 is reused by both the x2*z1 and z1*z2 products.
        final PrecomputationData z1PreData = z1.getPrecomputationData();
        final BinaryFieldElement x1z2 = x1.multiplyOutOfPlace(z2);
        final PrecomputationData x1z2PreData = x1z2.getPrecomputationData();
        final BinaryFieldElement x2z1 = x2.multiplyOutOfPlace(z1PreData);
        final BinaryFieldElement x1Square = x1z2.squareOutOfPlace();
        final BinaryFieldElement x2Square = x2z1.squareOutOfPlace();
        // a = X1*Z2 + X2*Z1; in characteristic two addition and subtraction are the same
        // operation.
        final BinaryFieldElement a = x1z2.clone().add(x2z1);
        // a^2 is X1^2*Z2^2 + X2^2*Z1^2 because squaring is linear in GF(2^m), so a itself never
        // has to be squared.
        final PrecomputationData a2PreData = x1Square.clone().add(x2Square).getPrecomputationData();
        final BinaryFieldElement y1z2Square = z2.squareOutOfPlace().multiply(y1);
        final BinaryFieldElement y2z1Square = y2.multiplyOutOfPlace(z1.squareOutOfPlace());
        final BinaryFieldElement c = y1z2Square.clone().add(y2z1Square).multiply(a);
        // The new Z is Z1*Z2*a^2 and is built before x3 and y3 overwrite the shared intermediates.
        final BinaryFieldElement d = z2.multiplyOutOfPlace(z1PreData).multiply(a2PreData);
        // The add call with false is used on intermediates that are not needed afterwards, and
        // y2z1Square is not read again after this line.
        final BinaryFieldElement x3 = y2z1Square.add(x2Square, false).multiply(x1z2PreData)
                .add(x1Square.add(y1z2Square).multiply(x2z1), false);
        final BinaryFieldElement y3 = c.multiplyOutOfPlace(x1z2PreData)
                .add(y1z2Square.multiply(a2PreData), false)
                .multiply(a2PreData).add(c.add(d).multiply(x3), false);

        // a zero a means that the points were equal or inverse to each other
        if (a.isZero()) {
            // x3 is then X1*Z2 times the difference of the y-values, so a zero x3 means the inputs
            // were the same point, the formula degenerates and doubling is used instead.
            if (x3.isZero()) {
                return doublePoint(p);
            }
            // Otherwise p2 is -p, so the sum is the neutral point.
            return getNeutralPoint();
        }

        // Results are stored in p's coordinate object, so any other holder of that object sees the
        // new value.
        coordA.xCoord = x3;
        coordA.yCoord = y3;
        coordA.zCoord = d;
        return p;
    }

    /**
     * Adds the point p2, whose coordinates must be scaled (z = 1), to the point p.
     *
     * @param p  an arbitrary point
     * @param p2 a point with scaled coordinates
     * @return the sum of both points
     */
    @Override
    public ECPoint mixedAddPoint(ECPoint p, ECPoint p2) {
        // p2 must have Z = 1; the formulas below never read its z-coordinate.
        if (p2.isNeutralPoint()) {
            return p;
        } else if (p.isNeutralPoint()) {
            return p.setCoordinate(p2.getCoordinate());
        }

        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate,
                coordB = (BinaryCoordinate) p2.coordinate;
        final BinaryFieldElement x1 = (BinaryFieldElement) coordA.xCoord,
                y1 = (BinaryFieldElement) coordA.yCoord,
                z1 = (BinaryFieldElement) coordA.zCoord,
                x2 = (BinaryFieldElement) coordB.xCoord,
                // y-Coordinate will be modified -> use a copy
                y2 = coordB.copyY();
        final PrecomputationData z1PreData = z1.getPrecomputationData();
        // a = Y2*Z1^2 + Y1, the y-difference brought to p's scale.
        final BinaryFieldElement a = y2.multiplyOutOfPlace(z1.squareOutOfPlace()).add(y1, false);
        // b = X2*Z1 + X1, the x-difference brought to p's scale.
        final BinaryFieldElement b = x2.multiplyOutOfPlace(z1PreData).add(x1, false);
        final BinaryFieldElement c = b.multiplyOutOfPlace(z1PreData);
        final PrecomputationData cPreData = c.getPrecomputationData();
        final BinaryFieldElement cSquare = c.squareOutOfPlace();
        final BinaryFieldElement d = x2.multiplyOutOfPlace(cSquare);
        final BinaryFieldElement x3 = c.multiplyOutOfPlace(aCoefficient).add(b.square(), false)
                .add(a).multiply(cPreData)
                .add(a.squareOutOfPlace(), false);
        // y2 is a copy, so adding x2 to it here does not change p2.
        final BinaryFieldElement y3 = a.multiply(cPreData).add(cSquare).multiply(d.add(x3))
                .add(y2.add(x2).multiply(cSquare.squareOutOfPlace()), false);

        // a zero c means that the points were equal or inverse to each other; x3 is then a^2
        if (c.isZero()) {
            if (x3.isZero()) {
                // Equal points are doubled through p2, cloned so p2 stays unchanged, because p2
                // already has Z = 1 as scaledDoublePoint requires.
                return scaledDoublePoint(p2.clone());
            }
            return getNeutralPoint();
        }

        coordA.xCoord = x3;
        coordA.yCoord = y3;
        // The new Z is c^2 = (b*Z1)^2.
        coordA.zCoord = cSquare;
        return p;
    }

    /**
     * Adds two points whose coordinates are both scaled (z = 1).
     *
     * @param p  a point with scaled coordinates
     * @param p2 another point with scaled coordinates
     * @return the sum of both points
     */
    @Override
    public ECPoint scaledAddPoint(ECPoint p, ECPoint p2) {
        if (p2.isNeutralPoint()) {
            return p;
        } else if (p.isNeutralPoint()) {
            return p.setCoordinate(p2.getCoordinate());
        }

        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate,
                coordB = (BinaryCoordinate) p2.coordinate;
        final BinaryFieldElement x1 = (BinaryFieldElement) coordA.xCoord,
                y1 = (BinaryFieldElement) coordA.yCoord,
                x2 = (BinaryFieldElement) coordB.xCoord,
                y2 = coordB.copyY();
        // Both inputs have Z = 1, so equal or opposite points can be found by comparing affine
        // values before any field multiplication.
        if (x1.equals(x2)) {
            if (y1.equals(y2)) {
                return scaledDoublePoint(p);
            } else {
                // P = -P2 -> p + p2 = O
                return p.setNeutralPoint();
            }
        }

        final BinaryFieldElement a = y1.add(y2);
        final BinaryFieldElement b = x1.add(x2);
        final PrecomputationData bPreData = b.getPrecomputationData();
        final BinaryFieldElement c = b.squareOutOfPlace();
        final BinaryFieldElement d = x2.multiplyOutOfPlace(c);
        final BinaryFieldElement x3 = b.multiplyOutOfPlace(aCoefficient).add(c).add(a).multiply(bPreData)
                .add(a.squareOutOfPlace(), false);
        final BinaryFieldElement y3 = a.multiply(bPreData).add(c).multiply(d.add(x3))
                .add(y2.add(x2).multiply(c.squareOutOfPlace()), false);

        coordA.xCoord = x3;
        coordA.yCoord = y3;
        // The result is no longer scaled: Z becomes (x1 + x2)^2.
        coordA.zCoord = c;
        return p;
    }

    @Override
    public ECPoint doublePoint(ECPoint p) {
        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate;
        final BinaryFieldElement z1 = (BinaryFieldElement) coordA.zCoord;

        // Z = 0 is the neutral point, and doubling it returns it unchanged.
        if (z1.isZero()) {
            return p;
        }

        final BinaryFieldElement x1 = (BinaryFieldElement) coordA.xCoord,
                y1 = (BinaryFieldElement) coordA.yCoord,
                cSquare = z1.square(),
                bSquare = cSquare.squareOutOfPlace().multiplyOutOfPlace(bCoefficient),
                a = x1.square();
        final BinaryFieldElement c = cSquare.multiply(a);
        // X3 = X1^4 + B*Z1^4.
        final BinaryFieldElement x3 = a.square().add(bSquare);
        // compute e = A * c + y1^2 + bSquare
        final BinaryFieldElement e = c.multiplyOutOfPlace(aCoefficient).add(y1.square(), false)
                .add(bSquare);
        final BinaryFieldElement y3 = e.multiply(x3).add(c.multiplyOutOfPlace(bSquare), false);
        coordA.xCoord = x3;
        coordA.yCoord = y3;
        // Z3 = X1^2*Z1^2.
        coordA.zCoord = c;
        return p;
    }

    @Override
    public ECPoint scaledDoublePoint(ECPoint p) {
        // The neutral point is returned unchanged; every other input must have Z = 1.
        if (p.isNeutralPoint()) {
            return p;
        }

        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate;
        final BinaryFieldElement x1 = (BinaryFieldElement) coordA.xCoord,
                y1 = (BinaryFieldElement) coordA.yCoord,
                e = x1.square(),
                x3 = e.squareOutOfPlace().add(bCoefficient),
                y3 = e.multiplyOutOfPlace(aCoefficient).add(y1.square(), false)
                        .add(bCoefficient).multiply(x3)
                        .add(e.multiplyOutOfPlace(bCoefficient), false);

        coordA.xCoord = x3;
        coordA.yCoord = y3;
        // Z3 = X1^2; the doubled point is no longer scaled.
        coordA.zCoord = e;
        return p;
    }

    /**
     * Computes the additive inverse of the given point. The addition yields the neutral element of the group. The
     * argument itself will be modified. P = (X, Y, Z) will be replaced by -P = (X, Y + X * Z, Z).
     *
     * @param p a point (X, Y, Z)
     * @return -p (X, Y + X * Z, Z) which is in fact the additive inverse of p
     */
    @Override
    public ECPoint negatePoint(ECPoint p) {
        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate;
        // With weight (1, 2, 1), -P = (X, Y + X*Z, Z), matching the affine rule -(x, y) = (x, x +
        // y).
        coordA.yCoord = ((BinaryFieldElement) coordA.yCoord)
                .add((BinaryFieldElement) coordA.xCoord.multiplyOutOfPlace(coordA.zCoord), false);
        return p;
    }

    @Override
    public final boolean isNeutralPoint(ECPoint p) {
        // Any point with Z = 0 counts as neutral, whatever its X and Y are.
        return (((ProjectiveCoordinate) p.coordinate).zCoord.isZero());
    }

    @Override
    ECPoint scalePoint2(ECPoint p, GenericFieldElement zInv) {
        final BinaryCoordinate coordA = (BinaryCoordinate) p.coordinate;
        // Scaling by zInv multiplies Y by zInv^2 and X by zInv, with Z reset to one afterwards.
        coordA.yCoord = zInv.squareOutOfPlace().multiply(coordA.yCoord);
        coordA.xCoord = zInv.multiply(coordA.xCoord);
        coordA.zCoord = this.field.getOne();
        return p;
    }

    /**
     * Tests whether a point fulfills the curve equation.
     * <p>
     * {@code y^2 + x*y*z = x^3*z + A*x^2*z^2 + B*z^4 }
     *
     * @param coord a coordinate that satisfies the curve equation?
     * @return true if point is on the curve
     */
    @Override
    boolean isOnCurve(Coordinate coord) {
        final BinaryCoordinate coordA = (BinaryCoordinate) coord;
        final BinaryFieldElement z = (BinaryFieldElement) coordA.zCoord;
        /*
            If z is zero, the point actually represents the neutral point of the curve. That satisfies the curve
            equation.
        */
        if (z.isZero()) {
            return true;
        }

        final BinaryFieldElement x = (BinaryFieldElement) coordA.xCoord,
                y = (BinaryFieldElement) coordA.yCoord;
        final PrecomputationData zPreData = z.getPrecomputationData();
        final BinaryFieldElement zSquare = z.squareOutOfPlace();
        final PrecomputationData xPreData = x.getPrecomputationData();
        // lhs is Y^2 + X*Y*Z from the projective curve equation.
        final BinaryFieldElement xyz = y.multiplyOutOfPlace(xPreData).multiply(zPreData);

        final BinaryFieldElement lhs = xyz.add(y.squareOutOfPlace(), false);

        final BinaryFieldElement xSquare = x.squareOutOfPlace();
        // rhs = (A*X^2 + B*Z^2)*Z^2 + X^3*Z, the terms of the equation in the comment grouped
        // together.
        final BinaryFieldElement rhs = xSquare.multiplyOutOfPlace(aCoefficient)
                .add(zSquare.multiplyOutOfPlace(bCoefficient), false).multiply(zSquare)
                .add(xSquare.multiply(xPreData).multiply(zPreData), false);
        return lhs.equals(rhs);
    }

    BinaryCoordinate neutralCoordinates() {
        // The neutral point is stored as (1, 0, 0); only Z = 0 is tested anywhere.
        return new BinaryCoordinate(this.field.getOne(),
                this.field.getZero(),
                this.field.getZero());
    }

    BinaryCoordinate newCoordinates(GenericFieldElement xCoord, GenericFieldElement yCoord) {
        return new BinaryCoordinate((BinaryFieldElement) xCoord, (BinaryFieldElement) yCoord);
    }

    @Override
    public String toString() {
        return "L-D " + super.toString();
    }

    @Override
    Coordinate newCoordinate(GenericFieldElement xCoord, GenericFieldElement yCoord) {
        // Coordinates created here carry the affine x and y.
        return newCoordinates(xCoord, yCoord);
    }

    @Override
    Coordinate createNeutralCoordinate() {
        return neutralCoordinates();
    }
}
