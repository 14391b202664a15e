package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericField;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/**
 * Base for curves over binary fields; keeps a, b and their precomputation data for the repeated
 * multiplications by a and b.
 */
abstract class BinaryCurve extends AbstractWeierstrassCurve {

  /* Elliptic curve equation coefficients: */
  final BinaryFieldElement aCoefficient, bCoefficient;

  /* Field to perfom arithmetic in: */
  final BinaryField field;

  final PrecomputationData aPrecomputationData, bPrecomputationData;


  BinaryCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b, BigInteger order,
      Coordinate generator) {
    this(field, a, b, order, generator, true);
  }


  BinaryCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b, BigInteger order,
      Coordinate generator, boolean checkGenerator) {
    super(field, order, generator);
    this.aCoefficient = a;
    this.bCoefficient = b;
    this.field = field;
    /* Precomputation data for a is only created if requested: */
    this.aPrecomputationData =
        (checkGenerator ? aCoefficient.getExtendedPrecomputationData() : null);
    // b's data is always built; point decompression and isOnCurve multiply by it.
    this.bPrecomputationData = bCoefficient.getExtendedPrecomputationData();
  }


  public BinaryField getBinaryField() {
    return field;
  }


  /**
   * Returns a copy so callers cannot change the curve's coefficient.
   */
  public BinaryFieldElement copyA() {
    return aCoefficient.clone();
  }


  public BinaryFieldElement copyB() {
    return bCoefficient.clone();
  }


  /**
   * Compute the y-coordinate for bit 0, given an x coordinate on the elliptic curve.
   * 
   * @param x the x-coordinate
   * @return the y-coordinate, or null if there is none
   */
  BinaryFieldElement computeY2(GenericFieldElement x) {
    return computeYWithBit(x, 0);
  }


  /**
   * <p>
   * Compute y-coordinate, given an x coordinate on an elliptic curve.
   * </p>
   * <p>
   * This method is used for point decompression. The solution of the quadratic equation is
   * chosen according to the requested bit of the y-coordinate.
   * </p>
   * 
   * @param x the x-coordinate
   * @param yBit the requested bit of the y-coordinate
   * @return the y-coordinate, or null if the equation has no solution.
   */
  BinaryFieldElement computeYWithBit(GenericFieldElement x, int yBit) {
    // With x = 0 the equation reduces to y^2 = b, whose square root is unique, so yBit is ignored.
    if (x.isZero()) {
      return field.squareRoot(bCoefficient);
    } else {
      /* y^2 + xy = x^3 + ax^2 + b = x^2(x + a + b/x^2): */
      BinaryFieldElement binaryX = (BinaryFieldElement)x;
      // Holds 1/x^2. Setting y = z*x gives y^2 + xy = x^2(z^2 + z), so z^2 + z = x + a + b/x^2 is
      // solved and then y = z*x.
      BinaryFieldElement invXSqr = binaryX.squareOutOfPlace().invert();
      BinaryFieldElement sol2 = binaryX.clone().add(aCoefficient).add(invXSqr.multiply(bPrecomputationData));
      BinaryFieldElement[] sols = field.solveEquation(sol2);
      if (sols == null) {
        return null;
      } else {
        /* Select the solution according to the requested bit: */
        BinaryFieldElement y = sols[yBit ^ sols[0].getBit(0)];
        return y.multiply(x);
      }
    }
  }


  @Override
  Coordinate newCoordinateFromObjects(Object x, Object y) {
    // A null in either position yields the neutral coordinate.
    if (x == null || y == null) {
      return createNeutralCoordinate();
    } else if (x instanceof BigInteger && y instanceof BigInteger) {
      return newCoordinate(field.newElement((BigInteger)x), field.newElement((BigInteger)y));
    } else {
      throw new IllegalArgumentException("Arguments must be both of type BigInteger!");
    }
  }


  @Override
  Coordinate toCoordinate(java.security.spec.ECPoint pt) {
    if (pt == null) {
      return createNeutralCoordinate();
    }
    return newCoordinateFromObjects(pt.getAffineX(), pt.getAffineY());
  }


  /**
   * Create an element of the given binary field from the second value.
   * 
   * @param f the binary field to perform the mapping
   * @param bi1 not used
   * @param bi2 the value of the element
   * @return the respective {@link BinaryFieldElement}.
   */
  public static BinaryFieldElement toFieldElement(BinaryField f, BigInteger bi1, BigInteger bi2) {
    // bi1 is ignored; only bi2 becomes the element.
    return f.newElement(bi2);
  }


  /**
   * The discriminant of y^2 + xy = x^3 + ax^2 + b is b.
   */
  static BinaryFieldElement computeDiscriminant(BinaryField f, BigInteger a, BigInteger b) {
    return f.newElement(b);
  }


  static boolean isAddonCompatible(BinaryField f, BigInteger a, BigInteger b) {
    return isSpecialCurve(f, a, b);
  }


  @Override
  PointCompressorDecompressor createCompressor() {
    // Created on first use and reused on later calls.
    if (pointCompressor == null) {
      pointCompressor = new BinaryCompressedPointEncoder(this);
    }
    return pointCompressor;
  }


  /**
   * True only if b = 1 and a is among the values listed for the field degree m; unlisted degrees
   * give false.
   */
  static boolean isSpecialCurve(BinaryField f, BigInteger a, BigInteger b) {
    /* b must always equal 1: */
    if (!b.equals(Constants.BIG_1)) {
      return false;
    }
    /* a must be 0 or 1 for certain degrees: */
    switch (f.getM()) {
      case 101:
      case 109:
      case 113:
      case 163:
      case 311:
      case 331:
      case 347:
      case 359:
        return a.equals(Constants.BIG_1);
      case 107:
      case 283:
        return (a.signum() == 0 || a.equals(Constants.BIG_1));
      case 103:
      case 131:
      case 233:
      case 239:
      case 277:
      case 349:
      case 409:
      case 571:
        return (a.signum() == 0);
      default:
        return false;
    }
  }


  @Override
  GenericFieldElement computeYWithSign(GenericFieldElement x, int ySign) {
    return computeYWithBit(x, ySign);
  }


  @Override
  GenericFieldElement computeY(GenericFieldElement x) {
    return computeY2(x);
  }


  @Override
  public GenericFieldElement getB() {
    return copyB();
  }


  @Override
  public GenericFieldElement getA() {
    return copyA();
  }


  @Override
  public GenericField getField() {
    return getBinaryField();
  }

  private PointCompressorDecompressor pointCompressor;

}
