package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * An elliptic curve of the form {@code y² = x³ + b} with {@code a} being set to zero. The term
 * {@code 3X₁² + aZ₁⁴} therefore reduces to {@code 3X₁²} in {@link #doublePoint(ECPoint)}, and the
 * curve equation check drops the {@code a} term, in Jacobian coordinates.
 */
final class ZeroCoefficientJacobianCurve extends JacobianCurve2
{

  /**
   * Creates a new ZeroCoefficientJacobianCurve over a prime field with the given curve parameter
   * {@code b} and order.
   *
   * @param field the prime field
   * @param b     the b coefficient
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  ZeroCoefficientJacobianCurve(PrimeField field, BigInteger b, BigInteger order,
                               JacobianCoordinate generator)
  {
    // The coefficient a is fixed at zero for every constructor of this class.
    super(field, Constants.BIG_0, b, order, generator);
  }

  /**
   * Creates a new ZeroCoefficientJacobianCurve over the given prime field with the given curve
   * parameter {@code b}.
   *
   * @param field the prime field
   * @param b     the b coefficient
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  ZeroCoefficientJacobianCurve(PrimeField field, PrimeFieldElement b,
                               BigInteger order, JacobianCoordinate generator)
  {
    super(field, field.getZero(), b, order, generator);
  }

  /**
   * Creates a new ZeroCoefficientJacobianCurve over the given extension field with the given curve
   * parameter {@code b}.
   *
   * @param field the extension field
   * @param b     the b coefficient
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  ZeroCoefficientJacobianCurve(ExtensionField field, ExtensionFieldElement b,
                               BigInteger order, JacobianCoordinate generator)
  {
    super(field, field.getZero(), b, order, generator);
  }

  /**
   * Creates a new ZeroCoefficientJacobianCurve over the given extension field with a curve
   * parameter {@code b} from the prime field.
   *
   * @param field the extension field
   * @param b     the b coefficient
   * @param order the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   */
  ZeroCoefficientJacobianCurve(ExtensionField field, PrimeFieldElement b, BigInteger order, JacobianCoordinate generator)
  {
    super(field, b.getField().getZero(), b, order, generator);
  }

  /**
   * Creates a new ZeroCoefficientJacobianCurve over the given extension field with the given curve
   * parameter {@code b}.
   *
   * @param field  the extension field
   * @param b      the b coefficient
   * @param order  the order of the generator
   * @param generator the {@link JacobianCoordinate} passed on to the base curve
   * @param mapper the {@link FrobeniusMapper} to use
   */
  ZeroCoefficientJacobianCurve(ExtensionField field, ExtensionFieldElement b,
                               BigInteger order, JacobianCoordinate generator, FrobeniusMapper mapper)
  {
    super(field, field.getZero(), b, order, generator, mapper);
  }

  /**
   * Doubles a point on this curve.
   *
   * @param p1 the point to double
   * @return the result of doubling the given point
   */
  @Override
  public ECPoint doublePoint(ECPoint p1)
  {
    JacobianCoordinate coord1 = (JacobianCoordinate) p1.coordinate;
    PrimeCharacteristicFieldElement z1 = (PrimeCharacteristicFieldElement) coord1.zCoord;
    // Z = 0 marks the neutral point, so nothing is computed for it.
    if (z1.isZero())
    {
      return p1; // return neutral point
    }
    PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) coord1.yCoord;
    PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) coord1.xCoord;
    PrimeCharacteristicFieldElement x1s = x1.squareOutOfPlace();
    PrimeCharacteristicFieldElement y1s = y1.squareOutOfPlace();
    PrimeCharacteristicFieldElement y1q = y1s.squareOutOfPlace();

    // S = 2·((X1+Y1²)² − X1² − Y1⁴) = 4·X1·Y1². For example, X1 = 2 and Y1² = 9 give 2·(121 − 85)
    // = 72.
    PrimeCharacteristicFieldElement s = x1.add(y1s).square().subtract(x1s.addOutOfPlace(y1q)).multiplyBy2();
    // With a = 0 the slope numerator is just 3·X1², so Z1 is not needed here.
    PrimeCharacteristicFieldElement m = x1s.multiplyBy3();
    PrimeCharacteristicFieldElement x3 = m.squareOutOfPlace().subtract(s.multiplyBy2OutOfPlace());
    PrimeCharacteristicFieldElement y3 =
        m.multiply(s.subtract(x3)).subtract(y1q.multiplyByPowerOf2(3));
    // Z3 = 2·Y1·Z1 is formed directly. If Y1 = 0, the result has Z = 0 and is neutral.
    PrimeCharacteristicFieldElement z3 = z1.multiply(y1).multiplyBy2();
    coord1.xCoord = x3;
    coord1.yCoord = y3;
    coord1.zCoord = z3;
    return p1; // the coordinate of the given point is updated in place
  }

  @Override
  boolean isOnCurve(Coordinate c)
  {

    JacobianCoordinate coord = (JacobianCoordinate) c;
    PrimeCharacteristicFieldElement z = (PrimeCharacteristicFieldElement) coord.zCoord;
    if (z.isZero())
    {
      // Every neutral coordinate passes, whatever X and Y hold.
      return true;
    }
    else
    {
      GenericFieldElement x = coord.xCoord;
      GenericFieldElement y = coord.yCoord.squareOutOfPlace();

      PrimeCharacteristicFieldElement z2 = z.squareOutOfPlace();
      GenericFieldElement x2 = x.squareOutOfPlace();
      // Checks Y² = b·Z²·Z²·Z² + X³, which is Y² = X³ + b·Z⁶ with the a term dropped.
      return y.equals(fieldOps.mulOutOfPlace(z2, coefficientB)
          .multiply(z2).multiply(z2).add(x2.multiply(x)));
    }
  }

}
