/*
 * Implements the group law of the binary curve y^2 + xy = x^3 + ax^2 + b in projective
 * coordinates, where (X, Y, Z) stands for the affine point (X/Z, Y/Z) and a Z of zero marks the
 * neutral point. General, mixed and scaled additions and doublings compute new X, Y, Z values from
 * sums and products of field elements, usually write them into the first point's coordinate object
 * and return that same point. The mixed and scaled variants read no Z from operands that must
 * already have Z equal to one, as produced by scalePoint2. Multiplications by a and b use the
 * precomputation data built by BinaryCurve.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

class BinaryProjectiveCurve extends BinaryCurve {

  /**
   * Goes through the BinaryCurve constructor that passes checkGenerator as true, so
   * aPrecomputationData is built and the formulas below can multiply by a.
   */
  BinaryProjectiveCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b,
      BigInteger order, ProjectiveCoordinate generator) {
    super(field, a, b, order, generator);
  }

  BinaryProjectiveCurve(BinaryField field, BigInteger a, BigInteger b, BigInteger order,
      ProjectiveCoordinate generator) {
    // Converts the BigInteger coefficients into elements of the given field before delegating.
    this(field, field.newElement(a), field.newElement(b), order, generator);
  }

  @Override
  public ECPoint addPoint(ECPoint point1, ECPoint point2) {
    // Neutral operands short-circuit: with point1 neutral it takes a copy of point2's coordinate;
    // an identical object is sent to doublePoint, because the addition formula gives v equal to
    // zero for it.
    if (point2.isNeutralPoint()) {
      return point1;
    } else if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    } else if (point1 == point2) {
      return doublePoint(point1);
    }
    final ProjectiveCoordinate p1Coord = (ProjectiveCoordinate)point1.coordinate;
    final ProjectiveCoordinate p2Coord = (ProjectiveCoordinate)point2.coordinate;
    final BinaryFieldElement x1 = (BinaryFieldElement)p1Coord.xCoord;
    final BinaryFieldElement y1 = (BinaryFieldElement)p1Coord.yCoord;
    final BinaryFieldElement z1 = (BinaryFieldElement)p1Coord.zCoord;
    final BinaryFieldElement x2 = (BinaryFieldElement)p2Coord.xCoord;
    final BinaryFieldElement y2 = (BinaryFieldElement)p2Coord.yCoord;
    final BinaryFieldElement z2 = (BinaryFieldElement)p2Coord.zCoord;
    final PrecomputationData z1Data = z1.getPrecomputationData();
    final PrecomputationData z2Data = z2.getPrecomputationData();
    // With Z1 = Z2 = 1, v1 = y1 and v2 = x1, so u = y1 + y2 and v = x1 + x2, and u/v is the affine
    // slope.
    BinaryFieldElement v1 = y1.multiplyOutOfPlace(z2Data);
    BinaryFieldElement v2 = x1.multiplyOutOfPlace(z2Data);
    BinaryFieldElement u = y2.multiplyOutOfPlace(z1Data).add(v1);
    BinaryFieldElement v = x2.multiplyOutOfPlace(z1Data).add(v2);
    final PrecomputationData vData = v.getPrecomputationData();
    // uData holds u + v, so multiplying u by it yields u^2 + uv, the first term of w.
    final PrecomputationData uData = u.clone().add(v).getPrecomputationData();
    final BinaryFieldElement vSquare = v.squareOutOfPlace();
    final PrecomputationData vSquareData = vSquare.getPrecomputationData();
    final PrecomputationData z1Z2Data = z1.multiplyOutOfPlace(z2Data).getPrecomputationData();

    final BinaryFieldElement vCube = v.multiplyOutOfPlace(vSquareData);
    // w = (u^2 + uv + a*v^2)*Z1*Z2 + v^3; the sum then has X3 = v*w and Z3 = v^3*Z1*Z2.
    BinaryFieldElement w = u.multiplyOutOfPlace(uData)
        .add(vSquare.multiplyOutOfPlace(aPrecomputationData), false).multiply(z1Z2Data).add(vCube);
    final BinaryFieldElement newX = w.multiplyOutOfPlace(vData);
    // Y3 = (u*X1*Z2 + v*Y1*Z2)*v^2 + (u + v)*w.
    final BinaryFieldElement newY = u.multiply(v2).add(v1.multiply(vData), false).multiply(vSquareData)
        .add(w.multiply(uData), false);

    // A zero v means equal affine x: a zero Y too means equal points, which are doubled;
    // otherwise the points are negatives and sum to the neutral point.
    if (v.isZero()) {
      if (newY.isZero()) {
        return doublePoint(point1);
      } else {
        return getNeutralPoint();
      }
    }

    // The result is written into point1's coordinate object, and point1 is returned as the sum.
    final BinaryFieldElement newZ = vCube.multiply(z1Z2Data);
    p1Coord.xCoord = newX;
    p1Coord.yCoord = newY;
    p1Coord.zCoord = newZ;
    return point1;
  }

  @Override
  public ECPoint mixedAddPoint(ECPoint point1, ECPoint point2) {
    if (point2.isNeutralPoint()) {
      return point1;
    } else if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    } else if (point1 == point2) {
      return doublePoint(point1);
    }
    final ProjectiveCoordinate p1Coord = (ProjectiveCoordinate)point1.coordinate;
    final ProjectiveCoordinate p2Coord = (ProjectiveCoordinate)point2.coordinate;
    final BinaryFieldElement x1 = (BinaryFieldElement)p1Coord.xCoord;
    final BinaryFieldElement y1 = (BinaryFieldElement)p1Coord.yCoord;
    final BinaryFieldElement z1 = (BinaryFieldElement)p1Coord.zCoord;
    final BinaryFieldElement x2 = (BinaryFieldElement)p2Coord.xCoord;
    final BinaryFieldElement y2 = (BinaryFieldElement)p2Coord.yCoord;
    final PrecomputationData z1Data = z1.getPrecomputationData();
    // point2 must have Z equal to one, because its z is never read; u = Z1*y2 + Y1 and v = Z1*x2 +
    // X1 are the general terms with Z2 = 1.
    BinaryFieldElement u = z1.multiplyOutOfPlace(y2).add(y1);
    final PrecomputationData uData = u.getPrecomputationData();
    BinaryFieldElement v = x2.multiplyOutOfPlace(z1Data).add(x1);
    final PrecomputationData vData = v.getPrecomputationData();
    // uPlusV serves both as the multiplier turning u into u^2 + uv and as the factor on w in Y3.
    BinaryFieldElement uPlusV = u.clone().add(v);
    final BinaryFieldElement vSquare = v.squareOutOfPlace();
    final BinaryFieldElement vCube = vSquare.multiplyOutOfPlace(vData);
    BinaryFieldElement w = uPlusV.multiplyOutOfPlace(uData)
        .add(vSquare.multiplyOutOfPlace(aPrecomputationData), false).multiply(z1Data)
        .add(vCube);

    final BinaryFieldElement newX = w.multiplyOutOfPlace(vData);
    final BinaryFieldElement x1TimesU = x1.multiply(uData);
    // Y3 = (Y1*v + X1*u)*v^2 + (u + v)*w, the general Y3 with Z2 = 1.
    final BinaryFieldElement newY =
        y1.multiply(vData).clone().add(x1TimesU).multiplyOutOfPlace(vSquare)
            .add(uPlusV.multiply(w), false);

    if (v.isZero()) {
      if (newY.isZero()) {
        // Equal points are doubled from a copy of point2, whose Z of one suits scaledDoublePoint;
        // the result is that new point, not point1.
        return scaledDoublePoint(point2.clone());
      } else {
        return getNeutralPoint();
      }
    }

    // Z3 = v^3*Z1.
    final BinaryFieldElement newZ = vCube.multiply(z1Data);

    p1Coord.xCoord = newX;
    p1Coord.yCoord = newY;
    p1Coord.zCoord = newZ;
    return point1;
  }


  @Override
  public ECPoint scaledAddPoint(ECPoint point1, ECPoint point2) {
    if (point2.isNeutralPoint()) {
      return point1;
    } else if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    final ProjectiveCoordinate coord1 = (ProjectiveCoordinate)point1.coordinate;
    final ProjectiveCoordinate coord2 = (ProjectiveCoordinate)point2.coordinate;
    final BinaryFieldElement x1 = (BinaryFieldElement)coord1.xCoord;
    final BinaryFieldElement y1 = (BinaryFieldElement)coord1.yCoord;
    // Since both Z are one, equal x means the points are equal or negatives of each other: equal y
    // doubles point1, otherwise point1 becomes neutral.
    if (x1.equals(coord2.xCoord)) {
      if (y1.equals(coord2.yCoord)) {
        return scaledDoublePoint(point1);
      } else {
        return point1.setNeutralPoint();
      }
    }
    final BinaryFieldElement x2 = (BinaryFieldElement)coord2.getX();
    final BinaryFieldElement u = ((BinaryFieldElement)coord2.getY()).add(y1);
    final BinaryFieldElement v = x2.add(x1);
    final PrecomputationData vData = v.getPrecomputationData();
    final PrecomputationData uData = u.clone().add(v).getPrecomputationData();
    final BinaryFieldElement vSquare = v.squareOutOfPlace();
    // With Z1 = Z2 = 1 the new Z is v^3 and w = u^2 + uv + a*v^2 + v^3.
    final BinaryFieldElement newZ = vSquare.multiplyOutOfPlace(vData);
    final BinaryFieldElement w = u.multiplyOutOfPlace(uData)
        .add(vSquare.multiplyOutOfPlace(aPrecomputationData), false).add(newZ);
    final BinaryFieldElement newX = w.multiplyOutOfPlace(vData);
    // Y3 = (u*x1 + v*y1)*v^2 + (u + v)*w; the output is not scaled, as its Z is v^3.
    final BinaryFieldElement newY = u.multiply(x1).add(y1.multiply(vData), false)
        .multiply(vSquare).add(w.multiply(uData), false);
    coord1.xCoord = newX;
    coord1.yCoord = newY;
    coord1.zCoord = newZ;
    return point1;
  }


  @Override
  public ECPoint doublePoint(ECPoint point) {
    final ProjectiveCoordinate coord = (ProjectiveCoordinate)point.coordinate;
    final BinaryFieldElement z = (BinaryFieldElement)coord.zCoord;
    // A zero Z is the neutral point, whose double is itself, so it is returned unchanged.
    if (z.isZero()) {
      return point;
    }
    final BinaryFieldElement x = (BinaryFieldElement)coord.xCoord;
    final BinaryFieldElement y = (BinaryFieldElement)coord.yCoord;
    final PrecomputationData zData = z.getPrecomputationData();
    final BinaryFieldElement xSquare = x.squareOutOfPlace();
    // With u = X*Z and t5 = Y*Z + X^2, s = t5*(t5 + u) + a*u^2 gives X3 = s*u, Y3 = s*(t5 + u) +
    // X^4*u and Z3 = u^3.
    final BinaryFieldElement t5 = y.multiply(zData).add(xSquare);
    final BinaryFieldElement u = x.multiply(zData);
    final PrecomputationData uData = u.getPrecomputationData();
    final PrecomputationData v = t5.clone().add(u).getPrecomputationData();
    final BinaryFieldElement w = u.squareOutOfPlace();
    final BinaryFieldElement s = t5.multiply(v).add(w.multiplyOutOfPlace(aPrecomputationData), false);
    final BinaryFieldElement newX = s.multiplyOutOfPlace(uData);
    final BinaryFieldElement newY =
        s.multiply(v).add(xSquare.square().multiply(uData), false);
    final BinaryFieldElement newZ = w.multiply(uData);
    coord.xCoord = newX;
    coord.yCoord = newY;
    coord.zCoord = newZ;
    return point;
  }


  @Override
  public ECPoint scaledDoublePoint(ECPoint point) {
    // Apart from the neutral case, the point must have Z equal to one, as its z is not read.
    if (point.isNeutralPoint()) {
      return point;
    } else {
      final ProjectiveCoordinate coord = (ProjectiveCoordinate)point.coordinate;
      final BinaryFieldElement x = (BinaryFieldElement)coord.xCoord;
      final BinaryFieldElement y = (BinaryFieldElement)coord.yCoord;
      final PrecomputationData xData = x.getPrecomputationData();
      final BinaryFieldElement t5 = x.squareOutOfPlace();
      // With t5 = x^2 and ySum = y + x^2, z2 = ySum*x + a*x^2 + ySum^2; then X3 = x*z2, Y3 = (ySum
      // + x)*z2 + x^5 and Z3 = x^3.
      final BinaryFieldElement ySum = y.add(t5);
      final BinaryFieldElement z2 = ySum.multiplyOutOfPlace(xData)
          .add(t5.multiplyOutOfPlace(aPrecomputationData), false)
          .add(ySum.squareOutOfPlace(), false);
      final PrecomputationData z2Data = z2.getPrecomputationData();
      final BinaryFieldElement newX = x.multiplyOutOfPlace(z2Data);
      final BinaryFieldElement newY =
          ySum.add(x).multiply(z2Data).add(t5.squareOutOfPlace().multiply(xData), false);
      final BinaryFieldElement newZ = t5.multiply(xData);
      coord.xCoord = newX;
      coord.yCoord = newY;
      coord.zCoord = newZ;
      return point;
    }
  }


  @Override
  public ECPoint negatePoint(ECPoint point) {
    final ProjectiveCoordinate coord = (ProjectiveCoordinate)point.coordinate;
    // The negative of (x, y) on this curve is (x, x + y); scaling every coordinate by Z keeps that
    // as (X, X + Y, Z).
    coord.yCoord = coord.yCoord.add(coord.xCoord);
    return point;
  }


  @Override
  public final boolean isNeutralPoint(ECPoint point) {
    // Every coordinate with Z zero counts as neutral, whatever X and Y hold.
    return ((ProjectiveCoordinate)point.coordinate).zCoord.isZero();
  }


  @Override
  ECPoint scalePoint2(ECPoint point, GenericFieldElement scale) {
    final ProjectiveCoordinate coord = (ProjectiveCoordinate)point.coordinate;
    final PrecomputationData invData = ((BinaryFieldElement)scale).getPrecomputationData();
    coord.xCoord = ((BinaryFieldElement)coord.xCoord).multiply(invData);
    coord.yCoord = ((BinaryFieldElement)coord.yCoord).multiply(invData);
    coord.zCoord = field.getOne();
    return point;
  }


  @Override
  boolean isOnCurve(Coordinate coordinate) {
    /* Coordinates with Z == 0 are always considered to lie on the curve: */
    ProjectiveCoordinate projCoord = (ProjectiveCoordinate)coordinate;
    BinaryFieldElement z = (BinaryFieldElement)projCoord.zCoord;
    if (z.isZero()) {
      return true;
    }
    BinaryFieldElement x = (BinaryFieldElement)projCoord.xCoord;
    BinaryFieldElement y = (BinaryFieldElement)projCoord.yCoord;
    PrecomputationData xData = x.getPrecomputationData();
    PrecomputationData zData = z.getPrecomputationData();

    /* y^2*z + x*y*z = x^3 + a*x^2*z + b*z^3: */
    BinaryFieldElement lhs =
        y.multiplyOutOfPlace(xData).add(y.squareOutOfPlace(), false).multiply(zData);
    BinaryFieldElement z2 = z.squareOutOfPlace();
    BinaryFieldElement x2 = x.squareOutOfPlace();

    // The left side was built as (x*y + y^2)*z; the right side is (a*x^2 + b*z^2)*z + x^3,
    // matching the projective equation term by term.
    BinaryFieldElement rhs = x2.multiplyOutOfPlace(aPrecomputationData)
        .add(z2.multiply(bPrecomputationData), false).multiply(zData).add(x2.multiply(xData), false);
    return lhs.equals(rhs);
  }


  ProjectiveCoordinate createNeutralProjectiveCoordinate() {
    // (0, 1, 0) is the neutral point; only its zero Z matters to isNeutralPoint.
    return new ProjectiveCoordinate(field.getZero(), field.getOne(), field.getZero());
  }


  ProjectiveCoordinate createProjectiveCoordinate(GenericFieldElement x, GenericFieldElement y) {
    return new ProjectiveCoordinate(x, y);
  }


  @Override
  public String toString() {
    // Prefixes the inherited description to mark the projective representation.
    return "proj. " + super.toString();
  }


  @Override
  Coordinate newCoordinate(GenericFieldElement x, GenericFieldElement y) {
    // Maps the BinaryCurve hook to projective coordinates, so points made from BigIntegers or JDK
    // points use this representation.
    return createProjectiveCoordinate(x, y);
  }


  @Override
  Coordinate createNeutralCoordinate() {
    return createNeutralProjectiveCoordinate();
  }


}
