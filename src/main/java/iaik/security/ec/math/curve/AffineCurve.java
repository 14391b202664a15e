/*
 * Implements point arithmetic on curves y² = x³ + ax + b in affine form. A point is its plain (x,
 * y) pair, and a null coordinate stands for the neutral point. addPoint and doublePoint use the
 * chord and tangent slopes, each needing one field division. They write the result into the first
 * point's existing coordinate object, so the first argument is changed and returned. The mixed and
 * scaled variants fall back to these plain forms, and isOnCurve checks the equation directly.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Implementation of Elliptic Curve using affine coordinates, i.e. points are stored as x- and y-coordinates.
 */
final class AffineCurve extends AbstractWeierstrassCurve2
{

  /*
   * Constructors
   */

  AffineCurve(PrimeField field, PrimeFieldElement a, PrimeFieldElement b, BigInteger n, AffineCoordinate g)
  {
    // The Frobenius mapper is chosen by constructor: identity for prime-field curves, null for
    // extension-field curves with extension coefficients, the caller's mapper when given, and the
    // affine mapper when the coefficients lie in the prime field.
    super(field, a, b, n, g, IdentityFrobeniusMapper.getInstance());
  }

  AffineCurve(PrimeField field, BigInteger a, BigInteger b, BigInteger n, AffineCoordinate g)
  {
    this(field, field.newElement(a), field.newElement(b), n, g);
  }

  AffineCurve(ExtensionField gfk, ExtensionFieldElement a, ExtensionFieldElement b, BigInteger n, AffineCoordinate g)
  {
    super(gfk, a, b, n, g, null);
  }

  AffineCurve(ExtensionField gfk, ExtensionFieldElement a, ExtensionFieldElement b, BigInteger n, AffineCoordinate g,
              FrobeniusMapper frobeniusMapper)
  {
    super(gfk, a, b, n, g, frobeniusMapper);
  }

  AffineCurve(ExtensionField gfk, PrimeFieldElement a, PrimeFieldElement b, BigInteger n, AffineCoordinate g)
  {
    super(gfk, a, b, n, g, AffineFrobeniusMapper.getInstance());
  }

  @Override
  public ECPoint addPoint(ECPoint p1, ECPoint p2)
  {
    // Both neutral checks run before any coordinate is read, since the neutral coordinate is null.
    // When p1 is neutral it takes over p2's coordinate.
    if (p2.isNeutralPoint())
    {
      return p1;
    }
    if (p1.isNeutralPoint())
    {
      return p1.setCoordinate(p2.getCoordinate());
    }

    AffineCoordinate c1 = (AffineCoordinate) p1.coordinate;
    AffineCoordinate c2 = (AffineCoordinate) p2.coordinate;

    // Shortcut: the same object is certainly the same point, so the coordinate comparisons are
    // skipped.
    if (p1 == p2 || c1 == c2)
    {
      // p1 == p2: use point doubling
      return p1.setCoordinate(this.doubleCoordinate(c1));
    }

    GenericFieldElement c1X = c1.xCoord;
    GenericFieldElement c1Y = c1.yCoord;
    PrimeCharacteristicFieldElement c2X = (PrimeCharacteristicFieldElement) c2.getX();
    PrimeCharacteristicFieldElement c2Y = (PrimeCharacteristicFieldElement) c2.yCoord;
    // Chord rule: s = (y2 − y1)/(x2 − x1), x3 = s² − x1 − x2, y3 = s(2x1 + x2) − s³ − y1. Example
    // on y² = x³ + x + 1 over GF(5): (0,1) + (4,2) gives s = 1/4 = 4, x3 = 1 − 4 = 2 and y3 = 16 −
    // 4 − 1 = 11 = 1, i.e. (2,1).
    if (!c1X.equals(c2X))
    {
      // compute slope
      PrimeCharacteristicFieldElement diffX = c2X.subtractOutOfPlace(c1X);
      PrimeCharacteristicFieldElement diffY = c2Y.subtractOutOfPlace(c1Y);
      GenericFieldElement sumX = c2X.add(c1X);
      PrimeCharacteristicFieldElement s = diffY.divide(diffX);
      PrimeCharacteristicFieldElement s2 = s.squareOutOfPlace();

      // compute new coordinates
      PrimeCharacteristicFieldElement newX = s2.subtractOutOfPlace(sumX);
      GenericFieldElement newY = sumX.add(c1X).multiply(s).subtract(s2.multiply(s)).subtract(c1Y);

      /* use original coordinate object for p1 to reduce array copies */
      c1.xCoord = newX;
      c1.yCoord = newY;
      // p1 now holds the sum and its old coordinates are gone, so a caller that still needs the
      // old p1 must clone it first.
      return p1;
    }
    else if (c1Y.equals(c2Y) && !c1Y.isZero())
    {
      // equal points: use point doubling
      return p1.setCoordinate(this.doubleCoordinate(c1));
    }
    else
    {
      // For points on the curve, the same x with y values that differ (y2 = −y1) or are both zero
      // means the points are inverses, so the sum is the neutral point.
      return p1.setNeutralPoint();
    }
  }

  @Override
  public ECPoint mixedAddPoint(ECPoint p1, ECPoint p2)
  {
    // there are no mixed addition formulae for affine coordinates
    return this.addPoint(p1, p2);
  }

  @Override
  public ECPoint scaledAddPoint(ECPoint p1, ECPoint p2)
  {
    // there are no scaled addition formulae for affine coordinates
    return this.addPoint(p1, p2);
  }

  @Override
  ECPoint scalePoint2(ECPoint point, GenericFieldElement scale)
  {
    return point; // scaling has no effect
  }

  @Override
  public ECPoint doublePoint(ECPoint point)
  {
    if (point.isNeutralPoint())
    {
      return point;
    }
    return point.setCoordinate(this.doubleCoordinate((AffineCoordinate) point.coordinate));
  }

  @Override
  public ECPoint scaledDoublePoint(ECPoint point)
  {
    // there are no scaled doubling formulae for affine coordinates
    return this.doublePoint(point);
  }

  /**
   * Point doubling in affine coordinates.
   *
   * @param coordinate coordinate of the point to be doubled; will be changed!
   */
  private AffineCoordinate doubleCoordinate(AffineCoordinate coordinate)
  {
    PrimeCharacteristicFieldElement y = (PrimeCharacteristicFieldElement) coordinate.yCoord;
    // A point with y = 0 has a vertical tangent and doubles to the neutral point. This check also
    // keeps the division by 2y below from dividing by zero.
    if (y.isZero())
    {
      return this.neutralCoordinate(); // return neutral element
    }

    PrimeCharacteristicFieldElement x = (PrimeCharacteristicFieldElement) coordinate.xCoord;
    PrimeCharacteristicFieldElement x2 = x.squareOutOfPlace();

    PrimeCharacteristicFieldElement twoY = y.multiplyBy2OutOfPlace();
    PrimeCharacteristicFieldElement twoX = x.multiplyBy2OutOfPlace();
    PrimeCharacteristicFieldElement threeX2 = x2.multiplyBy3OutOfPlace();

    // Tangent slope λ = (3x² + a)/(2y), then x3 = λ² − 2x and y3 = 3xλ − λ³ − y. Example on y² =
    // x³ + x + 1 over GF(5): doubling (0,1) gives λ = 1/2 = 3, x3 = 4 and y3 = 0 − 12 − 1 = 2,
    // i.e. (4,2).
    PrimeCharacteristicFieldElement lambda = this.fieldOps.add2(threeX2, this.coefficientA).divide(twoY);
    PrimeCharacteristicFieldElement lambda2 = lambda.squareOutOfPlace();

    PrimeCharacteristicFieldElement newX = lambda2.subtractOutOfPlace(twoX);
    PrimeCharacteristicFieldElement newY = twoX.add(x).multiply(lambda).subtract(lambda2.multiply(lambda)).subtract(y);

    /* use original coordinate object to reduce copies */
    coordinate.xCoord = newX;
    coordinate.yCoord = newY;
    // The caller's coordinate object is returned, so the caller's point already holds the doubled
    // value.
    return coordinate;
  }

  @Override
  public ECPoint negatePoint(ECPoint point)
  {
    if (point.isNeutralPoint())
    {
      return point;
    }
    AffineCoordinate coordinate = (AffineCoordinate) point.coordinate;
    // Negation gives (x, −y) and is done in place on the point's own coordinate.
    coordinate.yCoord = coordinate.yCoord.negate();
    return point;
  }

  @Override
  public boolean isNeutralPoint(ECPoint point)
  {
    return point.coordinate == null;
  }

  @Override
  boolean isOnCurve(Coordinate coordinate)
  {
    /* Note: y^2 = x^3 + ax + b */
    if (coordinate == this.neutralCoordinate())
    {
      return true;
    }
    AffineCoordinate c = (AffineCoordinate) coordinate;
    PrimeCharacteristicFieldElement x = (PrimeCharacteristicFieldElement) c.xCoord;
    GenericFieldElement y2 = c.yCoord.squareOutOfPlace();
    PrimeCharacteristicFieldElement x2 = x.squareOutOfPlace();
    // (x² + a)·x yields x³ + ax with one multiplication fewer than computing x³ and ax separately.
    PrimeCharacteristicFieldElement x3plusAx = this.fieldOps.add2(x2, this.coefficientA).multiply(x);

    if (!y2.equals(this.fieldOps.add2(x3plusAx, this.coefficientB)))
    {
      return false;
    }
    return true;
  }

  AffineCoordinate neutralCoordinate()
  {
    /* null represents the neutral element */
    return null;
  }

  AffineCoordinate newAffineCoordinate(GenericFieldElement c1, GenericFieldElement c2)
  {
    return new AffineCoordinate(c1, c2);
  }

  @Override
  Coordinate newCoordinate(GenericFieldElement c1, GenericFieldElement c2)
  {
    return this.newAffineCoordinate(c1, c2);
  }

  @Override
  Coordinate createNeutralCoordinate()
  {
    return this.neutralCoordinate();
  }

  @Override
  public String toString()
  {
    return "affine " + super.toString();
  }
}
