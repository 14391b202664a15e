/*
 * Specialises the projective curve formulas to curves whose coefficient a is zero, y^2 = x^3 + b.
 * Each constructor fixes a as a zero of the matching type, which also decides, through the parent
 * constructors, which FieldOps and Frobenius mapper the curve gets. The doubling, scaled doubling
 * and on-curve check drop every term that multiplies by a and otherwise follow the parent's steps,
 * while addition is inherited unchanged.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

class JacobianCurveAlt extends JacobianCurve {

  JacobianCurveAlt(
      PrimeField p, PrimeFieldElement b, BigInteger order,
      ProjectiveCoordinate generator) {
    // The zero is a PrimeFieldElement, so this resolves to the parent constructor that attaches
    // the identity Frobenius mapper.
    super(p, p.getZero(), b, order, generator);
  }

  JacobianCurveAlt(
      ExtensionField e, ExtensionFieldElement b, BigInteger order,
      ProjectiveCoordinate generator) {
    // An ExtensionFieldElement zero selects the parent constructor that passes a null mapper, so
    // this curve has no tau operations.
    super(e, e.getZero(), b, order, generator);
  }

  JacobianCurveAlt(
      ExtensionField e, PrimeFieldElement b, BigInteger order,
      ProjectiveCoordinate generator) {
    // The zero is taken from b's own field so that a stays a PrimeFieldElement, which selects the
    // parent constructor with the Jacobian Frobenius mapper and BaseFieldOps.
    super(e, b.getField().getZero(), b, order, generator);
  }

  JacobianCurveAlt(
      ExtensionField e, ExtensionFieldElement b, BigInteger order,
      ProjectiveCoordinate generator, FrobeniusMapper frobMap) {
    super(e, e.getZero(), b, order, generator, frobMap);
  }

  @Override
  public ECPoint doublePoint(ECPoint point) {
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    PrimeCharacteristicFieldElement z = (PrimeCharacteristicFieldElement) coordinate.zCoord;
    // A zero Z marks the neutral point, whose double is itself.
    if (z.isZero()) {
      return point;
    }
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) coordinate.xCoord;
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) coordinate.yCoord;

    PrimeCharacteristicFieldElement x1_sqr, s, m, e, t, d, u, x3, y3, z3;
    // X1^2
    x1_sqr = x1.squareOutOfPlace();
    // m = 3*X1^2, the term a*Z1^2 vanishes since a == 0
    m = x1_sqr.multiplyBy3OutOfPlace();
    // t = 2*Y1*Z1
    t = z.multiply(y1).multiplyBy2();
    // z_3 = t^3
    z3 = t.multiplyOutOfPlace(t.squareOutOfPlace());
    // d = Y1*t
    d = y1.multiply(t);
    // e = d^2
    e = d.squareOutOfPlace();
    // s = (X1 + d)^2 - X1^2 - d^2
    s = x1.add(d).square().subtract(x1_sqr).subtract(e);
    // u = m^2 - 2*s
    u = m.squareOutOfPlace().subtract(s.multiplyBy2OutOfPlace());
    // x_3 = u*t
    x3 = u.multiplyOutOfPlace(t);
    // y_3 = m*(s - u) - 2*e
    y3 = s.subtract(u).multiply(m).subtract(e.multiplyBy2());

    coordinate.xCoord = x3;
    coordinate.yCoord = y3;
    coordinate.zCoord = z3;
    return point;
  }

  @Override
  public ECPoint scaledDoublePoint(ECPoint point) {
    // No Z is read below, so the input must already have Z = 1; with Z1 = 1 the doublePoint steps
    // reduce to z3 = (2Y1)^3 and x3 = 2*Y1*u.
    if (point.isNeutralPoint()) {
      return point;
    }
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) coordinate.xCoord;
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) coordinate.yCoord;
    // X1^2
    PrimeCharacteristicFieldElement x1_sqr = x1.squareOutOfPlace();
    // m = 3*X1^2, since a == 0
    final PrimeCharacteristicFieldElement m = x1_sqr.multiplyBy3OutOfPlace();
    final PrimeCharacteristicFieldElement x3;
    final PrimeCharacteristicFieldElement y3;
    // 2*Y1^2
    final PrimeCharacteristicFieldElement y1_sqr = y1.squareOutOfPlace().multiplyBy2OutOfPlace();
    // Z3 = 8*Y1^3
    final PrimeCharacteristicFieldElement z3 = y1.multiplyByPowerOf2OutOfPlace(2)
        .multiply(y1_sqr);
    // 4*Y1^4
    final PrimeCharacteristicFieldElement tSq = y1_sqr.squareOutOfPlace();
    // s = (X1 + 2*Y1^2)^2 - X1^2 - 4*Y1^4
    final PrimeCharacteristicFieldElement s = x1.add(y1_sqr).square().subtract(x1_sqr).subtract(tSq);
    // u = m^2 - 2*s
    final PrimeCharacteristicFieldElement u = m.squareOutOfPlace().subtract(s.multiplyBy2OutOfPlace());
    // Equals u*t from doublePoint with t = 2*Y1 when Z1 is 1.
    x3 = y1.multiply(u).multiplyBy2();
    // tSq is 4*Y1^4, so this subtracts 8*Y1^4, which matches 2*e in doublePoint.
    y3 = s.subtract(u).multiply(m).subtract(tSq.multiplyBy2());

    coordinate.xCoord = x3;
    coordinate.yCoord = y3;
    coordinate.zCoord = z3;
    return point;
  }

  @Override
  boolean isOnCurve(Coordinate point) {
    ProjectiveCoordinate pCoord = (ProjectiveCoordinate) point;
    GenericFieldElement z1 = pCoord.zCoord;
    // The neutral point is treated as lying on the curve.
    if (z1.isZero()) {
      return true;
    }
    GenericFieldElement x1 = pCoord.xCoord;
    GenericFieldElement y1 = pCoord.yCoord;

    // Y^2*Z
    GenericFieldElement y2;
    // Checks the homogeneous equation Y^2*Z = X^3 + b*Z^3, where the a*X*Z^2 term is dropped
    // because a is zero.
    y2 = y1.squareOutOfPlace().multiply(z1);

    // Z^3
    PrimeCharacteristicFieldElement z1_cube =
        (PrimeCharacteristicFieldElement) z1.squareOutOfPlace().multiply(z1);
    // X^3
    GenericFieldElement x3;
    x3 = x1.squareOutOfPlace();
    x3 = x3.multiply(x1);
    // b*Z^3 + X^3
    return y2.equals(fieldOps.mul(z1_cube, coefficientB).add(x3));
  }
}
