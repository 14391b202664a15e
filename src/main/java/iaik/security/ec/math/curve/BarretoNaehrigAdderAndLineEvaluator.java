/*
 * Performs one step of point arithmetic together with the matching line coefficients for curves
 * y^2 = x^3 + b' over a prime-characteristic field. Points are homogeneous projective (X, Y, Z)
 * with x = X/Z and y = Y/Z. createEvaluator adds a Q that has Z = 1 into P, and
 * createEvaluatorForPoint doubles P. Both overwrite P's coordinate and return a LineEvaluator that
 * holds three line coefficients and the inherited lineCombiner. toCoordinate and
 * precomputeCoordinates produce the Z = 1 coordinates that the addition path expects for Q.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;

/**
 * A combined point adder and line evaluator for Barreto-Naehrig curves, working on projective coordinates.
 */
final class BarretoNaehrigAdderAndLineEvaluator extends AbstractSimultaneousAdderAndLineEvaluator {

    /**
     * This is the constant b' read from the parameters. The doubling formulas use it as the
     * curve's constant term.
     */
    private final PrimeCharacteristicFieldElement twistCoefficient;

    /**
     * Creates a new {@link BarretoNaehrigAdderAndLineEvaluator} for BN curves.
     * 
     * @param curveParameters
     *            the curve parameters
     */
    BarretoNaehrigAdderAndLineEvaluator(final BarretoNaehrigCurveParameters curveParameters) {
        super(curveParameters);
        this.twistCoefficient = curveParameters.getTwistCoefficient();
    }

    @Override
    public SimultaneousAdderAndLineEvaluator createEvaluator(final Coordinate p, final Coordinate q) {
        // Equal coordinates take the tangent (doubling) path, since the chord differences below
        // would all be zero.
        if (p.equals(q)) {
            return createEvaluatorForPoint(p);
        }

        final ProjectiveCoordinate pProj = (ProjectiveCoordinate) p;
        final ProjectiveCoordinate qProj = (ProjectiveCoordinate) q;
        final GenericFieldElement px = pProj.xCoord;
        final GenericFieldElement py = pProj.yCoord;
        final GenericFieldElement pz = pProj.zCoord;
        // Q is used as if its Z were one. Scaling Q's x and y by P's Z puts both points in one
        // projective frame, giving t0 = X1 - x2 Z1 and t1 = Y1 - y2 Z1.
        final PrimeCharacteristicFieldElement rx = ((PrimeCharacteristicFieldElement) qProj.xCoord).multiplyOutOfPlace(pz);
        final PrimeCharacteristicFieldElement ry = ((PrimeCharacteristicFieldElement) qProj.yCoord)
                .multiplyOutOfPlace(pz);

        final PrimeCharacteristicFieldElement t0 = rx.negate().add(px);
        final PrimeCharacteristicFieldElement t1 = ry.negate().add(py);
        // Mixed addition with v = -t0, u = -t1 and A = t7 = u^2 Z1 - v^3 - 2 v^2 X1. The results
        // are x3 = -vA, y3 = -(u (v^2 X1 - A) - v^3 Y1) and z3 = -v^3 Z1. Every coordinate carries
        // the opposite sign, which leaves the projective point unchanged. P's own elements appear
        // only as factors here.
        final GenericFieldElement t2 = t0.squareOutOfPlace();
        final GenericFieldElement t3 = t2.multiplyOutOfPlace(px);
        final GenericFieldElement t4 = t1.squareOutOfPlace();
        final GenericFieldElement t5 = t2.multiply(t0);
        final GenericFieldElement t6 = t4.multiply(pz);
        final GenericFieldElement t7 = t6.add(t5).subtract(t3).subtract(t3);
        final PrimeCharacteristicFieldElement x3 = t0.multiplyOutOfPlace(t7);
        final GenericFieldElement t8 = t3.subtract(t7);
        final PrimeCharacteristicFieldElement t9 = t1.multiplyOutOfPlace(t8);
        final GenericFieldElement t10 = t5.multiplyOutOfPlace(py);
        final GenericFieldElement y3 = t10.negate().add(t9);
        final GenericFieldElement z3 = t5.multiplyOutOfPlace(pz);

        // line coefficients; note that the y coordinate of q is updated in place
        final PrimeCharacteristicFieldElement lineYNegation = t1.clone().negate();
        // This multiplies qProj.yCoord in place, so Q's y coordinate is altered by this call; t1 is
        // also consumed here, which is why the y negation is cloned first.
        final PrimeCharacteristicFieldElement lineConstant = t1.multiply(qProj.xCoord).subtract(qProj.getY().multiply(t0));
        final PrimeCharacteristicFieldElement lineSlope = t0;

        // set the coordinate for the point computation
        pProj.xCoord = x3;
        // P's fields are replaced only after all formulas have run, because px, py and pz are read
        // up to that point.
        pProj.yCoord = y3;
        pProj.zCoord = z3;

        // The evaluator keeps p, whose coordinate now holds P + Q.
        return new LineEvaluator(this.lineCombiner, p, lineConstant, lineYNegation, lineSlope);
    }

    /**
     * Doubles the point in place and returns the tangent line through the old point; the formulas
     * use twistCoefficient, so they assume a curve with a = 0.
     */
    @Override
    public SimultaneousAdderAndLineEvaluator createEvaluatorForPoint(final Coordinate a) {
        final ProjectiveCoordinate ac = (ProjectiveCoordinate) a;
        final PrimeCharacteristicFieldElement x = (PrimeCharacteristicFieldElement) ac.xCoord;
        final PrimeCharacteristicFieldElement y = (PrimeCharacteristicFieldElement) ac.yCoord;
        final PrimeCharacteristicFieldElement z = (PrimeCharacteristicFieldElement) ac.zCoord;

        // Trace of the steps: t0 = Z^2, t2 = Y^2, t4 = XY/2, t6 = 3b'Z^2, t8 = 9b'Z^2, t11 = 3X^2
        // and t18 = (Y + Z)^2 - Y^2 - Z^2 = 2YZ. t5 is built out of place before t0 is turned into
        // 3Z^2 on the line that forms t6.
        final PrimeCharacteristicFieldElement t0 = z.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t1 = x.multiplyOutOfPlace(y);
        final PrimeCharacteristicFieldElement t2 = y.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t3 = t0.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement t4 = t1.divideBy2();
        final PrimeCharacteristicFieldElement t5 = t0.addOutOfPlace(t2);
        final PrimeCharacteristicFieldElement t6 = t0.add(t3).multiply(twistCoefficient);
        final PrimeCharacteristicFieldElement t7 = x.square();
        final PrimeCharacteristicFieldElement t8 = t6.multiplyBy2OutOfPlace().add(t6);
        final PrimeCharacteristicFieldElement t9 = t7.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement t10 = t2.subtractOutOfPlace(t8);
        final PrimeCharacteristicFieldElement t11 = t9.add(t7);
        final PrimeCharacteristicFieldElement t12 = t8.add(t2);
        // Gives X3 = XY/2 (Y^2 - 9b'Z^2), Y3 = ((Y^2 + 9b'Z^2)/2)^2 - 27b'^2 Z^4 and Z3 = 2Y^3 Z.
        // x.square() and y.add(z) change the old x and y elements. This is harmless only because
        // t1 and t2 were read first and ac's fields are replaced below.
        final PrimeCharacteristicFieldElement x3 = t10.multiply(t4);
        final PrimeCharacteristicFieldElement t13 = t12.divideBy2();
        final PrimeCharacteristicFieldElement t14 = t6.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t15 = t14.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement t16 = y.add(z);
        final PrimeCharacteristicFieldElement t17 = t15.add(t14);
        final PrimeCharacteristicFieldElement t18 = t16.square().subtract(t5);
        final PrimeCharacteristicFieldElement y3 = t13.square().subtract(t17);
        final PrimeCharacteristicFieldElement z3 = t2.multiplyOutOfPlace(t18);

        // The tangent coefficients are -2YZ, 3b'Z^2 - Y^2 and 3X^2.
        final PrimeCharacteristicFieldElement lineYNegation = t18.negate();
        final PrimeCharacteristicFieldElement lineConstant = t6.subtract(t2);
        final PrimeCharacteristicFieldElement lineSlope = t11;

        // now finally set the coordinate for the point update
        ac.xCoord = x3;
        ac.yCoord = y3;
        ac.zCoord = z3;

        return new LineEvaluator(this.lineCombiner, a, lineConstant, lineSlope, lineYNegation);
    }

    @Override
    public Coordinate toCoordinate(final ECPoint p) {
        // scalePoint normalises Z to one, so the two-argument ProjectiveCoordinate can leave Z
        // out. This matches the Z = 1 assumption that createEvaluator makes for Q.
        final Coordinate cc = p.scalePoint().coordinate;
        return new ProjectiveCoordinate(cc.getX(), cc.getY());
    }

    @Override
    public Coordinate[] precomputeCoordinates(final AbstractWeierstrassCurve2 curve, final ECPoint[] points) {
        // All points are normalised together. Each result's x and y are then copied, in the same
        // order, into a new ProjectiveCoordinate. An empty input array gives an empty result.
        final ECPoint[] scaledPoints = curve.scalePoints(points);
        final ProjectiveCoordinate[] coordinates = new ProjectiveCoordinate[scaledPoints.length];
        for (int i = 0; i != scaledPoints.length; ++i) {
            final Coordinate cc = scaledPoints[i].coordinate;
            coordinates[i] = new ProjectiveCoordinate(cc.getX(), cc.getY());
        }
        return coordinates;
    }
}
