package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Weierstrass curve y^2 = x^3 + a*x + b in projective coordinates (X : Y : Z) with affine x = X/Z,
 * y = Y/Z, as the curve test and the formulas below use; the neutral point is (0 : 1 : 0). Point
 * operations overwrite and return their first argument.
 */
class JacobianCurve extends AbstractWeierstrassCurve2 {

  JacobianCurve(
      PrimeField primeField, PrimeFieldElement a, PrimeFieldElement b, BigInteger order,
      ProjectiveCoordinate generator) {
    // Over a prime field the Frobenius map is the identity, so the identity mapper is used.
    super(primeField, a, b, order, generator, IdentityFrobeniusMapper.getInstance());
  }

  JacobianCurve(
      PrimeField primeField, BigInteger a, BigInteger b, BigInteger order,
      ProjectiveCoordinate generator) {
    this(primeField, primeField.newElement(a), primeField.newElement(b), order, generator);
  }

  JacobianCurve(
      ExtensionField e, ExtensionFieldElement a, ExtensionFieldElement b, BigInteger order,
      ProjectiveCoordinate generator) {
    // Extension-field coefficients get no Frobenius mapper, so tauPoint throws
    // UnsupportedOperationException on this curve.
    super(e, a, b, order, generator, null);
  }

  JacobianCurve(
      ExtensionField e, PrimeFieldElement a, PrimeFieldElement b, BigInteger order,
      ProjectiveCoordinate generator) {
    // Coefficients from the prime subfield let the Jacobian Frobenius mapper be used and
    // coefficient products go through the cheaper base-field operations.
    super(e, a, b, order, generator, JacobianFrobeniusMapper.getInstance());
  }

  JacobianCurve(
      ExtensionField e, ExtensionFieldElement a, ExtensionFieldElement b, BigInteger order,
      ProjectiveCoordinate generator, FrobeniusMapper frobMapper) {
    super(e, a, b, order, generator, frobMapper);
  }

  @Override
  public ECPoint addPoint(ECPoint p1, ECPoint p2) {
    if (p2.isNeutralPoint()) {
      return p1;
    } else if (p1.isNeutralPoint()) {
      // p1 is the neutral point: p1 takes p2's coordinate and is returned, so p2 is not changed.
      return p1.setCoordinate(p2.getCoordinate());
    }

    ProjectiveCoordinate coordinate1 = (ProjectiveCoordinate) p1.coordinate;
    ProjectiveCoordinate coordinate2 = (ProjectiveCoordinate) p2.coordinate;
    GenericFieldElement X1 = coordinate1.xCoord;
    GenericFieldElement Y1 = coordinate1.yCoord;
    // Z1 is cast so D below gets the PrimeCharacteristicFieldElement type that the in-place
    // multiply and square calls need.
    PrimeCharacteristicFieldElement Z1 = (PrimeCharacteristicFieldElement) coordinate1.zCoord;
    GenericFieldElement X2 = coordinate2.xCoord;
    GenericFieldElement Y2 = coordinate2.yCoord;
    GenericFieldElement Z2 = coordinate2.zCoord;

    // U = Y1*Z2
    GenericFieldElement U = Y1.multiplyOutOfPlace(Z2);
    // V = X1*Z2
    GenericFieldElement V = X1.multiplyOutOfPlace(Z2);
    // B = Z1*Z2
    GenericFieldElement B = Z2.multiplyOutOfPlace(Z1);
    // A = Y2*Z1 - U
    GenericFieldElement A = Y2.multiplyOutOfPlace(Z1).subtract(U);
    // C = A^2
    GenericFieldElement C = A.squareOutOfPlace();
    // D = X2*Z1 - V
    PrimeCharacteristicFieldElement D = Z1.multiplyOutOfPlace(X2).subtract(V);
    // E = D^2
    PrimeCharacteristicFieldElement E = D.squareOutOfPlace();
    // F = D*E
    GenericFieldElement F = D.multiplyOutOfPlace(E);
    // G = E*V
    PrimeCharacteristicFieldElement G = E.multiply(V);
    // H = C*B - F - 2*G
    GenericFieldElement H = C.multiply(B).subtract(F).subtract(G.multiplyBy2OutOfPlace());
    // D is tested before the in-place product below overwrites it.
    boolean dIsZero = D.isZero();
    // X3 = D*H
    GenericFieldElement X3 = D.multiply(H);
    // Y3 = A*(G - H) - U*F
    GenericFieldElement Y3 = G.subtract(H).multiply(A).subtract(U.multiply(F));

    // D is zero when both points share the affine x. A zero Y3 then means A is also zero, so p1
    // equals p2 and the sum is a doubling. A zero H alone also zeroes X3, but that is an ordinary
    // sum with affine x zero, so the test rests on D.
    if (dIsZero) {
      if (Y3.isZero()) {
        // The doubling overwrites p1, which keeps its original coordinate because coordinate1 has
        // not been written yet.
        return doublePoint(p1);
      } else {
        // p2 is inverse of p1, and inf is the neutral point
        return getNeutralPoint();
      }
    }
    // Z3 = F*B
    GenericFieldElement Z3 = F.multiply(B);
    // Writing back only after the zero test keeps p1 untouched on the doubling and inverse
    // branches.
    coordinate1.xCoord = X3;
    coordinate1.yCoord = Y3;
    coordinate1.zCoord = Z3;
    return p1;
  }

  @Override
  public ECPoint mixedAddPoint(ECPoint p1, ECPoint affineP2) {
    if (affineP2.isNeutralPoint()) {
      return p1;
    } else if (p1.isNeutralPoint()) {
      return p1.setCoordinate(affineP2.getCoordinate());
    }
    ProjectiveCoordinate coordinate1 = (ProjectiveCoordinate) p1.coordinate;
    ProjectiveCoordinate coordinate2 = (ProjectiveCoordinate) affineP2.coordinate;
    GenericFieldElement X1 = coordinate1.xCoord;
    GenericFieldElement Y1 = coordinate1.yCoord;
    GenericFieldElement Z1 = coordinate1.zCoord;
    PrimeCharacteristicFieldElement X2 = (PrimeCharacteristicFieldElement) coordinate2.xCoord;
    GenericFieldElement Y2 = coordinate2.yCoord;

    // A = Y2*Z1 - Y1
    GenericFieldElement A = Y2.multiplyOutOfPlace(Z1).subtract(Y1);
    // C = A^2
    GenericFieldElement C = A.squareOutOfPlace();
    // D = X2*Z1 - X1
    PrimeCharacteristicFieldElement D = X2.multiplyOutOfPlace(Z1).subtract(X1);
    // E = D^2
    PrimeCharacteristicFieldElement E = D.squareOutOfPlace();
    // F = D*E
    GenericFieldElement F = D.multiplyOutOfPlace(E);
    // G = E*X1
    PrimeCharacteristicFieldElement G = E.multiply(X1);
    // H = C*Z1 - F - 2*G
    GenericFieldElement H = C.multiply(Z1).subtract(F).subtract(G.multiplyBy2OutOfPlace());
    // D is tested before the in-place product below overwrites it.
    boolean dIsZero = D.isZero();
    // X3 = D*H
    GenericFieldElement X3 = D.multiply(H);
    // Y3 = A*(G - H) - Y1*F
    GenericFieldElement Y3 = G.subtract(H).multiply(A).subtract(Y1.multiply(F));

    if (dIsZero) {
      if (Y3.isZero()) {
        // A clone of affineP2 is doubled, since it is affine and scaledDoublePoint assumes Z = 1;
        // affineP2 stays intact and p1 is not written back.
        return scaledDoublePoint(affineP2.clone());
      } else {
        // p2 is inverse of p1, and inf is the neutral point
        return getNeutralPoint();
      }
    }
    // Z3 = F*Z1
    GenericFieldElement Z3 = F.multiply(Z1);
    coordinate1.xCoord = X3;
    coordinate1.yCoord = Y3;
    coordinate1.zCoord = Z3;
    return p1;
  }

  @Override
  public ECPoint scaledAddPoint(ECPoint p1, ECPoint p2) {
    if (p2.isNeutralPoint()) {
      return p1;
    } else if (p1.isNeutralPoint()) {
      return p1.setCoordinate(p2.getCoordinate());
    }
    ProjectiveCoordinate coordinate1 = (ProjectiveCoordinate) p1.coordinate;
    ProjectiveCoordinate coordinate2 = (ProjectiveCoordinate) p2.coordinate;

    GenericFieldElement X1 = coordinate1.xCoord;
    GenericFieldElement Y1 = coordinate1.yCoord;

    // With Z = 1 on both sides, equal X means equal affine x, so the sum is either the neutral
    // point or a doubling; this also keeps D below from being zero.
    if (X1.equals(coordinate2.xCoord)) {
      if (!Y1.equals(coordinate2.yCoord)) {
        // p1 = -p2
        return p1.setNeutralPoint();
      }
      // p1 = p2 -> double point
      return scaledDoublePoint(p1);
    }

    PrimeCharacteristicFieldElement X2 = (PrimeCharacteristicFieldElement) coordinate2.getX();
    // A = Y2 - Y1
    GenericFieldElement A = coordinate2.getY().subtract(Y1);
    // C = A^2
    GenericFieldElement C = A.squareOutOfPlace();
    // D = X2 - X1
    PrimeCharacteristicFieldElement D = X2.subtract(X1);
    // E = D^2
    PrimeCharacteristicFieldElement E = D.squareOutOfPlace();
    // F = D^3
    PrimeCharacteristicFieldElement F = D.multiplyOutOfPlace(E);
    // G = X1*D^2
    PrimeCharacteristicFieldElement G = E.multiply(X1);
    // H = C - F - 2*G
    GenericFieldElement H = C.subtract(F).subtract(G.multiplyBy2OutOfPlace());
    // X3 = D*H
    PrimeCharacteristicFieldElement X3 = D.multiply(H);
    // Y3 = A*(G - H) - Y1*F
    GenericFieldElement Y3 = G.subtract(H).multiply(A).subtract(Y1.multiply(F));
    // Z3 = F
    PrimeCharacteristicFieldElement Z3 = F;

    coordinate1.xCoord = X3;
    coordinate1.yCoord = Y3;
    coordinate1.zCoord = Z3;
    return p1;
  }

  @Override
  public ECPoint doublePoint(ECPoint point) {
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    PrimeCharacteristicFieldElement z = (PrimeCharacteristicFieldElement) coordinate.zCoord;
    if (z.isZero()) {
      return point;
    }
    PrimeCharacteristicFieldElement x1 =
        (PrimeCharacteristicFieldElement) coordinate.xCoord;
    PrimeCharacteristicFieldElement y1 =
        (PrimeCharacteristicFieldElement) coordinate.yCoord;

    // X1^2
    PrimeCharacteristicFieldElement x1_sqr = x1.squareOutOfPlace();

    // The local names a..e are temporaries; a here is not coefficientA.
    final PrimeCharacteristicFieldElement a, b, c, d, e;

    // a = a*Z1^2 + 3*X1^2
    a = fieldOps.mul(z.squareOutOfPlace(), coefficientA).add(x1_sqr.multiplyBy3OutOfPlace());
    // e = 2*Y1*Z1
    e = z.multiply(y1).multiplyBy2();
    // c = e^3
    c = e.multiplyOutOfPlace(e.squareOutOfPlace());
    // d = Y1*e
    d = y1.multiply(e);
    // b = (X1 + d)^2 - X1^2 - d^2; afterwards d holds d^2
    b = x1.add(d).square().subtract(x1_sqr).subtract(d.square());
    // t = a^2 - 2*b
    final PrimeCharacteristicFieldElement t = a.squareOutOfPlace().subtract(b.multiplyBy2OutOfPlace());
    // x_3 = e*t
    final PrimeCharacteristicFieldElement x3 = e.multiply(t);
    // y_3 = a*(b - t) - 2*d^2
    final PrimeCharacteristicFieldElement y3 = (b.subtract(t)).multiply(a).subtract(d.multiplyBy2());
    // z_3 = c
    final PrimeCharacteristicFieldElement z3 = c;

    coordinate.xCoord = x3;
    coordinate.yCoord = y3;
    coordinate.zCoord = z3;
    return point;
  }

  @Override
  public ECPoint scaledDoublePoint(ECPoint point) {
    if (point.isNeutralPoint()) {
      return point;
    }
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) coordinate.xCoord;
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) coordinate.yCoord;
    // X1^2
    PrimeCharacteristicFieldElement x1_sqr = x1.squareOutOfPlace();
    // a = 3*X1^2 + a
    final PrimeCharacteristicFieldElement a = fieldOps.add2(x1_sqr.multiplyBy3OutOfPlace(), coefficientA);
    // 2*Y1^2
    final PrimeCharacteristicFieldElement y1_sqr = y1.squareOutOfPlace().multiplyBy2();
    // Z3 = 8*Y1^3
    final PrimeCharacteristicFieldElement z3 = y1.multiplyByPowerOf2OutOfPlace(2)
        .multiply(y1_sqr);
    // b is not squared yet here; it only becomes 2*X1*(2*Y1^2) = 4*X1*Y1^2 in the step below.
    PrimeCharacteristicFieldElement b = x1.add(y1_sqr);
    // 4*Y1^4
    PrimeCharacteristicFieldElement tSq = y1_sqr.square();
    // b = (X1 + 2*Y1^2)^2 - X1^2 - 4*Y1^4
    b = b.square().subtract(x1_sqr).subtract(tSq);
    // m = a^2 - 2*b
    final PrimeCharacteristicFieldElement m = a.squareOutOfPlace().subtract(b.multiplyBy2OutOfPlace());
    // x3 = 2*Y1*m, which is e*t from doublePoint with Z1 = 1.
    final PrimeCharacteristicFieldElement x3 = y1.multiply(m).multiplyBy2();
    final PrimeCharacteristicFieldElement y3 = b.subtract(m).multiply(a).subtract(tSq.multiplyBy2());

    coordinate.xCoord = x3;
    coordinate.yCoord = y3;
    coordinate.zCoord = z3;
    return point;
  }

  @Override
  public ECPoint negatePoint(ECPoint point) {
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    // Negation flips only Y. The neutral point, with Z = 0, stays the neutral point as a
    // projective point.
    coordinate.yCoord = coordinate.yCoord.negate();
    return point;
  }

  @Override
  public final boolean isNeutralPoint(ECPoint point) {
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    return coordinate.zCoord.isZero();
  }

  @Override
  ECPoint scalePoint2(ECPoint point, GenericFieldElement scaleFactor) {
    ProjectiveCoordinate coordinate = (ProjectiveCoordinate) point.coordinate;
    GenericFieldElement x = coordinate.xCoord.multiply(scaleFactor);
    GenericFieldElement y = coordinate.yCoord.multiply(scaleFactor);
    coordinate.xCoord = x;
    coordinate.yCoord = y;
    coordinate.zCoord = getPrimeField().getOne();
    return point;
  }

  @Override
  boolean isOnCurve(Coordinate point) {
    ProjectiveCoordinate pCoord = (ProjectiveCoordinate) point;
    PrimeCharacteristicFieldElement z1 = (PrimeCharacteristicFieldElement) pCoord.zCoord;
    if (z1.isZero()) {
      return true;
    }

    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) pCoord.xCoord;
    GenericFieldElement y1 = pCoord.yCoord;

    // Y^2*Z
    GenericFieldElement y2;
    y2 = y1.squareOutOfPlace().multiply(z1);

    PrimeCharacteristicFieldElement z1_sqr = z1.squareOutOfPlace();
    GenericFieldElement x1_sqr = x1.squareOutOfPlace();
    // (a*X + b*Z)*Z^2 + X^3
    return y2.equals(fieldOps.mulOutOfPlace(x1, coefficientA)
        .add(fieldOps.mulOutOfPlace(z1, coefficientB)).multiply(z1_sqr)
        .add(x1_sqr.multiply(x1)));
  }

  /**
   * Builds the neutral coordinate (0 : 1 : 0).
   */
  ProjectiveCoordinate createNeutralProjectiveCoordinate() {
    return new ProjectiveCoordinate(getPrimeField().getZero(), getPrimeField().getOne(),
        getPrimeField().getZero());
  }

  ProjectiveCoordinate newCoordinate2(GenericFieldElement xCoord, GenericFieldElement yCoord) {
    return new ProjectiveCoordinate(xCoord, yCoord);
  }

  @Override
  public String toString() {
    return "proj. " + super.toString();
  }

  @Override
  Coordinate newCoordinate(GenericFieldElement x, GenericFieldElement y) {
    return newCoordinate2(x, y);
  }

  @Override
  Coordinate createNeutralCoordinate() {
    return createNeutralProjectiveCoordinate();
  }
}
