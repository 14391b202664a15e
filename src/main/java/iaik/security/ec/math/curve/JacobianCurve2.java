package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Represents a Weierstrass curve in Jacobian coordinates. An elliptic curve of the form {@code y²
 * = x³ + ax + b} in Jacobian coordinates satisfies {@code Y² = X³ + aXZ⁴ + bZ⁶} with x = X / Z²
 * and y = Y / Z³.
 */
class JacobianCurve2 extends AbstractWeierstrassCurve2
{

  /**
   * Creates a new {@link JacobianCurve2} over the given field, with the given curve coefficients, a generator
   * with order {@code order}, and given coordinates.
   *
   * @param field the underlying prime field
   * @param a     the curve coefficient {@code a}
   * @param b     the curve coefficient {@code b}
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  JacobianCurve2(PrimeField field, BigInteger a, BigInteger b, BigInteger order,
                 JacobianCoordinate generator)
  {
    super(field, a, b, order, generator);
  }

  /**
   * Creates a new {@link JacobianCurve2} over the given prime field with the given curve
   * coefficients.
   *
   * @param field the underlying prime field
   * @param a     the curve coefficient {@code a}
   * @param b     the curve coefficient {@code b}
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  JacobianCurve2(PrimeField field, PrimeFieldElement a, PrimeFieldElement b, BigInteger order,
                 JacobianCoordinate generator)
  {
    // Over a prime field the Frobenius map x → x^p is the identity, so the identity mapper fits
    // every point of this curve.
    super(field, a, b, order, generator, IdentityFrobeniusMapper.getInstance());
  }

  /**
   * Creates a new {@link JacobianCurve2} over the given extension field with curve coefficients
   * from the prime field.
   *
   * @param field the underlying extension field
   * @param a     the curve coefficient {@code a}
   * @param b     the curve coefficient {@code b}
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  JacobianCurve2(ExtensionField field, PrimeFieldElement a, PrimeFieldElement b,
                 BigInteger order, JacobianCoordinate generator)
  {
    // Coefficients from the prime field are fixed by the Frobenius map, so a Frobenius mapper can
    // be used on this curve over the extension field.
    super(field, a, b, order, generator, ProjectiveFrobeniusMapper.getInstance());
  }

  /**
   * Creates a new {@link JacobianCurve2} over the given extension field with curve coefficients
   * from the extension field.
   *
   * @param field the underlying extension field
   * @param a     the curve coefficient {@code a}
   * @param b     the curve coefficient {@code b}
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  JacobianCurve2(ExtensionField field, ExtensionFieldElement a, ExtensionFieldElement b,
                 BigInteger order, JacobianCoordinate generator)
  {
    super(field, a, b, order, generator, null);
  }

  /**
   * Creates a new {@link JacobianCurve2} over the given extension field with curve coefficients
   * from the prime field.
   *
   * @param field  the underlying extension field
   * @param a      the curve coefficient {@code a}
   * @param b      the curve coefficient {@code b}
   * @param order  the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   * @param mapper the {@link FrobeniusMapper} to use
   */
  JacobianCurve2(ExtensionField field, PrimeFieldElement a, PrimeFieldElement b,
                 BigInteger order, JacobianCoordinate generator, FrobeniusMapper mapper)
  {
    super(field, a, b, order, generator, mapper);
  }

  /**
   * Creates a new {@link JacobianCurve2} over the given extension field with curve coefficients
   * from the extension field.
   *
   * @param field  the underlying extension field
   * @param a      the curve coefficient {@code a}
   * @param b      the curve coefficient {@code b}
   * @param order  the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   * @param mapper the {@link FrobeniusMapper} to use
   */
  JacobianCurve2(ExtensionField field, ExtensionFieldElement a, ExtensionFieldElement b,
                 BigInteger order, JacobianCoordinate generator, FrobeniusMapper mapper)
  {
    super(field, a, b, order, generator, mapper);
  }

  Coordinate newNeutralCoordinate()
  {
    return createNeutralCoordinate();
  }

  /**
   * Any coordinate with Z = 0 counts as neutral; X = Y = 1 just fills the other two slots.
   */
  JacobianCoordinate createNeutralCoordinate()
  {
    return new JacobianCoordinate(getPrimeField().getOne(), getPrimeField().getOne(),
        getPrimeField().getZero());
  }

  JacobianCoordinate createJacobianCoordinate(GenericFieldElement x,
                                              GenericFieldElement y)
  {
    return new JacobianCoordinate(x, y);
  }

  @Override
  Coordinate newCoordinate(GenericFieldElement x, GenericFieldElement y)
  {
    return createJacobianCoordinate(x, y);
  }

  /**
   * Adds two points on this curve.
   *
   * @param p1 the first summand
   * @param p2 the second summand
   * @return the result of adding the two given points together
   */
  @Override
  public ECPoint addPoint(ECPoint p1, ECPoint p2)
  {
    // A neutral p2 leaves p1 as it is, and p1 itself is returned.
    if (p2.isNeutralPoint())
    {
      return p1;
    }

    if (p1.isNeutralPoint())
    {
      // The result is still the object p1, now holding p2's coordinate, so the caller always gets
      // p1 back.
      return p1.setCoordinate(p2.getCoordinate());
    }

    // coordinates are not neutral points
    JacobianCoordinate c1 = (JacobianCoordinate) p1.coordinate;
    JacobianCoordinate c2 = (JacobianCoordinate) p2.coordinate;

    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c1.xCoord;
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c1.yCoord;
    GenericFieldElement z1 = c1.zCoord;

    PrimeCharacteristicFieldElement x2 = (PrimeCharacteristicFieldElement) c2.xCoord;
    PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) c2.yCoord;
    GenericFieldElement z2 = c2.zCoord;

    // Calls without OutOfPlace are used as if they overwrite their receiver, so each comes after
    // that value's last other read. Reordering these lines can corrupt intermediate values.
    GenericFieldElement z1z1 = z1.squareOutOfPlace();
    GenericFieldElement z2z2 = z2.squareOutOfPlace();
    PrimeCharacteristicFieldElement u1 = x1.multiplyOutOfPlace(z2z2);
    PrimeCharacteristicFieldElement u2 = x2.multiplyOutOfPlace(z1z1);
    PrimeCharacteristicFieldElement s1 = y1.multiplyOutOfPlace(z2).multiply(z2z2);
    PrimeCharacteristicFieldElement s2 = y2.multiplyOutOfPlace(z1).multiply(z1z1);

    // U1 = X1·Z2² and U2 = X2·Z1² put both x values on the common scale Z1²·Z2², so H is zero
    // exactly when the affine x values match.
    PrimeCharacteristicFieldElement h = u2.subtract(u1);
    GenericFieldElement i = h.multiplyBy2OutOfPlace().square();
    PrimeCharacteristicFieldElement j = h.multiplyOutOfPlace(i);
    PrimeCharacteristicFieldElement r = s2.subtract(s1).multiplyBy2();
    PrimeCharacteristicFieldElement v = u1.multiply(i);
    GenericFieldElement x3 = r.squareOutOfPlace().subtract(j).subtract(v.multiplyBy2OutOfPlace());
    GenericFieldElement y3 = v.subtract(x3).multiply(r).subtract(s1.multiply(j).multiplyBy2());
    // Nothing above writes into c1's fields, so doublePoint(p1) still sees p1's original
    // coordinates.
    if (h.isZero())
    {
      // h == 0 means equal x values: r == 0 is the doubling case, otherwise the result is neutral
      if (r.isZero())
      {
        return doublePoint(p1);
      }
      else
      {
        return getNeutralPoint();
      }
    }
    // (Z1+Z2)² − Z1² − Z2² = 2·Z1·Z2, so Z3 = 2·Z1·Z2·H. For example, Z1 = 3 and Z2 = 5 give 64 −
    // 9 − 25 = 30 = 2·3·5.
    GenericFieldElement z3 = z1.add(z2).square().subtract(z1z1).subtract(z2z2).multiply(h);
    c1.xCoord = x3;
    c1.yCoord = y3;
    c1.zCoord = z3;
    return p1;
  }

  /**
   * Doubles a point on this curve.
   *
   * @param p the point to double
   * @return the result of doubling the given point
   */
  @Override
  public ECPoint doublePoint(ECPoint p)
  {
    JacobianCoordinate c = (JacobianCoordinate) p.coordinate;
    PrimeCharacteristicFieldElement z1 = (PrimeCharacteristicFieldElement) c.zCoord;
    // Z = 0 is the neutral point, and doubling it returns p unchanged.
    if (z1.isZero())
    {
      return p;
    }
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c.yCoord;
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c.xCoord;
    PrimeCharacteristicFieldElement a = x1.squareOutOfPlace();
    PrimeCharacteristicFieldElement b = y1.squareOutOfPlace();
    PrimeCharacteristicFieldElement c1 = b.squareOutOfPlace();
    PrimeCharacteristicFieldElement z1z1 = z1.squareOutOfPlace();
    // D = 2·((X1+Y1²)² − X1² − Y1⁴) = 4·X1·Y1². For example, X1 = 2 and Y1² = 9 give 2·(121 − 4 −
    // 81) = 72 = 4·2·9.
    PrimeCharacteristicFieldElement d = x1.add(b).square().subtract(a).subtract(c1).multiplyBy2();
    PrimeCharacteristicFieldElement e = a.multiplyBy3OutOfPlace();
    PrimeCharacteristicFieldElement z1z1z1z1 = z1z1.squareOutOfPlace();
    // F = 3·X1² + a·Z1⁴ is the Jacobian form of the tangent slope numerator 3x² + a.
    PrimeCharacteristicFieldElement f = e.add(fieldOps.mul(z1z1z1z1, coefficientA));
    PrimeCharacteristicFieldElement x3 = f.squareOutOfPlace().subtract(d.multiplyBy2OutOfPlace());
    PrimeCharacteristicFieldElement y3 =
        d.subtract(x3).multiply(f).subtract(c1.multiplyByPowerOf2(3));
    // (Y1+Z1)² − Y1² − Z1² = 2·Y1·Z1. For example, Y1 = 3 and Z1 = 5 give 64 − 9 − 25 = 30. If Y1
    // = 0, Z3 becomes 0 and the result is neutral.
    PrimeCharacteristicFieldElement z3 = y1.add(z1).square().subtract(b).subtract(z1z1);

    c.xCoord = x3;
    c.yCoord = y3;
    c.zCoord = z3;
    return p;
  }

  @Override
  public final boolean isNeutralPoint(ECPoint p)
  {
    // Only Z decides neutrality; X and Y are ignored.
    return ((ProjectiveCoordinate) p.coordinate).zCoord.isZero();
  }

  @Override
  public ECPoint negatePoint(ECPoint p)
  {
    JacobianCoordinate c = (JacobianCoordinate) p.coordinate;
    c.yCoord = c.yCoord.negate(); // -(X, Y, Z) = (X, -Y, Z)
    return p;
  }

  @Override
  ECPoint scalePoint2(ECPoint p, GenericFieldElement zInv)
  {
    JacobianCoordinate c = (JacobianCoordinate) p.coordinate;
    GenericFieldElement x1 = c.xCoord;
    GenericFieldElement y1 = c.yCoord;

    // The point keeps its value only when zInv is the inverse of the current Z. Then X·zInv² =
    // X/Z² and Y·zInv³ = Y/Z³, which is why Z can be set to one.
    GenericFieldElement zInvSqr = zInv.squareOutOfPlace();
    GenericFieldElement x2 = x1.multiply(zInvSqr);
    GenericFieldElement y2 = y1.multiply(zInvSqr).multiply(zInv);

    c.xCoord = x2;
    c.yCoord = y2;
    c.zCoord = getPrimeField().getOne();
    return p;
  }

  @Override
  boolean isOnCurve(Coordinate c)
  {

    JacobianCoordinate coord = (JacobianCoordinate) c;
    PrimeCharacteristicFieldElement z = (PrimeCharacteristicFieldElement) coord.zCoord;
    if (z.isZero())
    {
      // Every coordinate with Z = 0 is accepted without checking X or Y.
      return true;
    }
    else
    {
      PrimeCharacteristicFieldElement x = (PrimeCharacteristicFieldElement) coord.xCoord;
      GenericFieldElement y = coord.yCoord.squareOutOfPlace();

      PrimeCharacteristicFieldElement z2 = z.squareOutOfPlace();
      GenericFieldElement x2 = x.squareOutOfPlace();
      // Checks Y² = (a·X + b·Z²)·Z²·Z² + X³, which is Y² = X³ + a·X·Z⁴ + b·Z⁶.
      return y.equals(fieldOps.mulOutOfPlace(x, coefficientA)
          .add(fieldOps.mulOutOfPlace(z2, coefficientB))
          .multiply(z2).multiply(z2).add(x2.multiply(x)));
    }
  }

  @Override
  public String toString()
  {
    return "Jacobian " + super.toString();
  }

  /**
   * Adds two points, using the affine coordinates of the second point. The resulting
   * {@code z}-coordinate is twice the difference of the {@code x}-coordinates.
   *
   * @param p1 the first summand
   * @param p2 the second summand
   * @return the sum of the summands
   */
  @Override
  public ECPoint scaledAddPoint(ECPoint p1, ECPoint p2)
  {
    if (p2.isNeutralPoint())
    {
      return p1;
    }

    if (p1.isNeutralPoint())
    {
      return p1.setCoordinate(p2.getCoordinate());
    }

    JacobianCoordinate c1 = (JacobianCoordinate) p1.coordinate;
    JacobianCoordinate c2 = (JacobianCoordinate) p2.coordinate;
    GenericFieldElement x1 = c1.xCoord;
    GenericFieldElement y1 = c1.yCoord;

    // Comparing X and Y directly is meaningful only when both points have Z = 1. Equal x means the
    // points are either equal or negatives of each other.
    if (x1.equals(c2.xCoord))
    {
      if (y1.equals(c2.yCoord))
      {
        // double point
        return scaledDoublePoint(p1);
      }
      else
      {
        return p1.setNeutralPoint();
      }
    }

    PrimeCharacteristicFieldElement x2 = (PrimeCharacteristicFieldElement) c2.getX();
    PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) c2.getY();

    PrimeCharacteristicFieldElement h = x2.subtract(x1);
    PrimeCharacteristicFieldElement i = h.squareOutOfPlace().multiplyByPowerOf2(2);
    PrimeCharacteristicFieldElement j = h.multiplyOutOfPlace(i);
    PrimeCharacteristicFieldElement r = y2.subtract(y1).multiplyBy2();
    PrimeCharacteristicFieldElement v = i.multiply(x1);
    GenericFieldElement x3 = r.squareOutOfPlace().subtract(j).subtract(v.multiplyBy2OutOfPlace());
    GenericFieldElement y3 = v.subtract(x3).multiply(r).subtract(j.multiply(y1).multiplyBy2());
    // With Z1 = Z2 = 1 the general Z3 = 2·Z1·Z2·H reduces to 2·H.
    PrimeCharacteristicFieldElement z3 = h.multiplyBy2();

    c1.xCoord = x3;
    c1.yCoord = y3;
    c1.zCoord = z3;

    return p1;
  }

  /**
   * Doubles a point whose {@code z}-coordinate is one. The resulting {@code z}-coordinate is
   * twice the {@code y}-coordinate.
   *
   * @param p the point to double
   * @return the result of doubling the given point
   */
  @Override
  public ECPoint scaledDoublePoint(ECPoint p)
  {
    // This method assumes Z = 1 for any non-neutral input.
    if (p.isNeutralPoint())
    {
      return p;
    }

    JacobianCoordinate c = (JacobianCoordinate) p.coordinate;
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c.yCoord;
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c.xCoord;
    PrimeCharacteristicFieldElement d = x1.squareOutOfPlace();
    PrimeCharacteristicFieldElement e = y1.squareOutOfPlace();
    PrimeCharacteristicFieldElement f = e.squareOutOfPlace();
    PrimeCharacteristicFieldElement g = x1.add(e).square().subtract(d).subtract(f).multiplyBy2();
    PrimeCharacteristicFieldElement h = d.multiplyBy3OutOfPlace();
    // Because Z = 1, a·Z⁴ is just a, so the coefficient is added directly.
    PrimeCharacteristicFieldElement i = fieldOps.add2(h, coefficientA);
    PrimeCharacteristicFieldElement x3 = i.squareOutOfPlace().subtract(g.multiplyBy2OutOfPlace());
    PrimeCharacteristicFieldElement y3 =
        g.subtract(x3).multiply(i).subtract(f.multiplyByPowerOf2(3));
    // With Z1 = 1, 2·Y1·Z1 reduces to 2·Y1.
    PrimeCharacteristicFieldElement z3 = y1.multiplyBy2();

    c.xCoord = x3;
    c.yCoord = y3;
    c.zCoord = z3;
    return p;
  }

  /**
   * Adds a point whose {@code z}-coordinate is one to a point on this curve.
   *
   * @param p1 the first summand
   * @param p2 the second summand, with {@code z}-coordinate one
   * @return the sum of the summands
   */
  @Override
  public ECPoint mixedAddPoint(ECPoint p1, ECPoint p2)
  {
    if (p2.isNeutralPoint())
    {
      return p1;
    }

    if (p1.isNeutralPoint())
    {
      return p1.setCoordinate(p2.getCoordinate());
    }

    JacobianCoordinate c1 = (JacobianCoordinate) p1.coordinate;
    JacobianCoordinate c2 = (JacobianCoordinate) p2.coordinate;
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c1.xCoord;
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c1.yCoord;
    PrimeCharacteristicFieldElement z1 = (PrimeCharacteristicFieldElement) c1.zCoord;
    PrimeCharacteristicFieldElement x2 = (PrimeCharacteristicFieldElement) c2.xCoord;
    PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) c2.yCoord;
    // Only p1 needs scaling. p2 has Z = 1, so U1 = X1 and S1 = Y1 are used as they stand.
    PrimeCharacteristicFieldElement z1z1 = z1.squareOutOfPlace();
    PrimeCharacteristicFieldElement u2 = x2.multiplyOutOfPlace(z1z1);
    PrimeCharacteristicFieldElement s2 = y2.multiplyOutOfPlace(z1).multiply(z1z1);

    PrimeCharacteristicFieldElement h = u2.subtract(x1);
    PrimeCharacteristicFieldElement hh = h.squareOutOfPlace();
    PrimeCharacteristicFieldElement i = hh.multiplyByPowerOf2OutOfPlace(2);
    PrimeCharacteristicFieldElement j = h.multiplyOutOfPlace(i);
    PrimeCharacteristicFieldElement r = s2.subtract(y1).multiplyBy2();
    PrimeCharacteristicFieldElement v = x1.multiplyOutOfPlace(i);
    PrimeCharacteristicFieldElement x3 = r.squareOutOfPlace().subtract(j).subtract(v.multiplyBy2OutOfPlace());
    PrimeCharacteristicFieldElement y3 =
        v.subtract(x3).multiply(r).subtract(y1.multiplyOutOfPlace(j).multiplyBy2());
    if (h.isZero())
    {
      // h == 0 means equal x values: r == 0 is the doubling case, otherwise the result is neutral
      if (r.isZero())
      {
        // Doubles a copy of p2, so p2 stays unchanged. The returned point is not the object p1.
        return scaledDoublePoint(p2.clone());
      }
      else
      {
        return getNeutralPoint();
      }
    }
    // (Z1+H)² − Z1² − H² = 2·Z1·H, which is the general Z3 with Z2 = 1.
    PrimeCharacteristicFieldElement z3 = z1.add(h).square().subtract(z1z1.add(hh));

    c1.xCoord = x3;
    c1.yCoord = y3;
    c1.zCoord = z3;
    return p1;
  }
}
