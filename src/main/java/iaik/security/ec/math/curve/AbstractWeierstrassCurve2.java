/*
 * Defines the shared base for short Weierstrass curves y^2 = x^3 + ax + b over a prime field or an
 * extension field, holding the coefficients, the field, a FieldOps strategy and an optional
 * Frobenius mapper. Each constructor picks the FieldOps from the coefficient type: prime field
 * coefficients get BaseFieldOps and extension field coefficients get PlainFieldOps, so subclasses
 * call fieldOps.mul or fieldOps.add2 without checking which kind they hold. Coordinates built from
 * java.security points or raw objects go through newCoordinateFromObjects, which hands off to the
 * subclass's newCoordinate. Point decompression recovers y with computeYWithSign, and tauPoint
 * calls need a mapper supplied at construction.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.FieldTypes;
import iaik.security.ec.math.field.GenericField;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicField;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

abstract class AbstractWeierstrassCurve2 extends AbstractWeierstrassCurve {

  /**
   * Factor for the static discriminant; -16 is kept negative and the final mod brings the result
   * back into range.
   */
  private static final BigInteger minus16 = BigInteger.valueOf(-16L);
  private static final BigInteger twentySeven = BigInteger.valueOf(27L);

  final PrimeCharacteristicFieldElement coefficientA;
  final PrimeCharacteristicFieldElement coefficientB;
  private final PrimeCharacteristicField primeField;

  /**
   * Created on first use by createCompressor and reused afterwards.
   */
  private PointCompressorDecompressor compressor;
  final FieldOps fieldOps;
  /**
   * Null means this curve has no Frobenius map, so tauPointPower throws and hasTau returns false.
   */
  private final FrobeniusMapper tauMap;

  /**
   * Passes a null mapper, so curves built this way support no tau operations.
   */
  AbstractWeierstrassCurve2(
      PrimeField p, PrimeFieldElement a, PrimeFieldElement b, BigInteger order,
      Coordinate generator) {
    this(p, a, b, order, generator, null);
  }

  AbstractWeierstrassCurve2(
      PrimeField p, PrimeFieldElement a, PrimeFieldElement b, BigInteger order,
      Coordinate generator, FrobeniusMapper frobMap) {
    super(p, order, generator);
    // The coefficients are stored as clone() results, and the getters also hand out clone()
    // results rather than the stored fields.
    this.coefficientA = a.clone();
    this.coefficientB = b.clone();
    this.primeField = p;
    this.tauMap = frobMap;
    this.fieldOps = BaseFieldOps.getInstance();
  }

  AbstractWeierstrassCurve2(
      PrimeField primeField, BigInteger a, BigInteger b, BigInteger order,
      Coordinate generator) {
    this(primeField, primeField.newElement(a), primeField.newElement(b), order, generator);
  }

  AbstractWeierstrassCurve2(
      ExtensionField e, ExtensionFieldElement a, ExtensionFieldElement b, BigInteger order,
      Coordinate generator, FrobeniusMapper frobMapper) {
    super(e, order, generator);
    this.coefficientA = a.clone();
    this.coefficientB = b.clone();
    this.primeField = e;
    this.tauMap = frobMapper;
    // The coefficients are ExtensionFieldElements here, so the plain multiply and add of
    // PlainFieldOps are used.
    this.fieldOps = PlainFieldOps.getInstance();
  }

  AbstractWeierstrassCurve2(
      ExtensionField e, PrimeFieldElement a, PrimeFieldElement b, BigInteger order,
      Coordinate generator, FrobeniusMapper frobMapper) {
    super(e, order, generator);
    this.coefficientA = a.clone();
    this.coefficientB = b.clone();
    this.primeField = e;
    this.tauMap = frobMapper;
    // The coefficients are PrimeFieldElements while the field is an extension, so BaseFieldOps
    // calls the multiplyByBase and addBase variants.
    this.fieldOps = BaseFieldOps.getInstance();
  }

  /**
   * Lets curve formulas combine a point element with coefficientA or coefficientB without knowing
   * whether the coefficient lies in the prime field or the extension field.
   */
  interface FieldOps {
    PrimeCharacteristicFieldElement mul(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient);

    PrimeCharacteristicFieldElement mulOutOfPlace(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient);

    PrimeCharacteristicFieldElement add2(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient);
  }

  private static final class BaseFieldOps implements FieldOps {

    private static BaseFieldOps instance = null;

    @Override
    public PrimeCharacteristicFieldElement mul(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient) {
      return element.multiplyByBase(coefficient);
    }

    @Override
    public PrimeCharacteristicFieldElement mulOutOfPlace(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient) {
      return element.multiplyByBaseOutOfPlace(coefficient);
    }

    @Override
    public PrimeCharacteristicFieldElement add2(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient) {
      return element.addBase(coefficient);
    }

    /**
     * The instance is created lazily on first call and then shared by every curve.
     */
    public static BaseFieldOps getInstance() {
      if (instance == null)
        instance = new BaseFieldOps();
      return instance;
    }
  }

  private static final class PlainFieldOps implements FieldOps {

    private static PlainFieldOps instance = null;

    @Override
    public PrimeCharacteristicFieldElement mul(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient) {
      return element.multiply(coefficient);
    }

    @Override
    public PrimeCharacteristicFieldElement mulOutOfPlace(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient) {
      return element.multiplyOutOfPlace(coefficient);
    }

    @Override
    public PrimeCharacteristicFieldElement add2(
        PrimeCharacteristicFieldElement element, PrimeCharacteristicFieldElement coefficient) {
      return element.add(coefficient);
    }

    public static PlainFieldOps getInstance() {
      if (instance == null)
        instance = new PlainFieldOps();
      return instance;
    }
  }

  public PrimeCharacteristicFieldElement getCoefficientA() {
    return coefficientA.clone();
  }

  public PrimeCharacteristicFieldElement getCoefficientB() {
    return coefficientB.clone();
  }

  public PrimeCharacteristicField getPrimeField() {
    return primeField;
  }

  /**
   * Computes -16(4a^3 + 27b^2) mod p.
   *
   * @return -16(4a^3 + 27b^2)
   */
  public static PrimeFieldElement computeDiscriminant(
      PrimeField primeField, BigInteger a, BigInteger b) {
    // Worked example with a = 0 and b = 7: 4*0 + 27*49 = 1323, and times -16 this gives -21168.
    // BigInteger.mod then returns the non-negative residue modulo p.
    return primeField.newElement(a.pow(3).multiply(Constants.BIG_4)
        .add(b.pow(2).multiply(twentySeven)).multiply(minus16)
        .mod(primeField.getP()));
  }

  /**
   * Builds 4a^3 + 27b^2 with field arithmetic and scales it by 2^4, working for any
   * PrimeCharacteristicFieldElement rather than only BigInteger inputs.
   */
  public static PrimeCharacteristicFieldElement computeDiscriminantElement(
      PrimeCharacteristicFieldElement a, PrimeCharacteristicFieldElement b) {

    // Clones a first because exponentiate and multiplyByPowerOf2 are chained on the receiver.
    PrimeCharacteristicFieldElement firstPart = a.clone().exponentiate(3)
        .multiplyByPowerOf2(2);
    PrimeCharacteristicFieldElement secondPart = b.squareOutOfPlace()
        .multiply(twentySeven);

    return firstPart.add(secondPart).multiplyByPowerOf2(4);
  }

  /**
   * Computes y = sqrt(x^3 + ax + b), choosing the root whose lowest bit is set exactly if sign is 1.
   *
   * @return y value, or null if x^3 + ax + b has no square root
   */
  @Override
  GenericFieldElement computeYWithSign(GenericFieldElement x, int sign) {
    // Builds x^2, then (x^2 + a)*x, then adds b, which gives x^3 + ax + b with fieldOps adding the
    // coefficients.
    PrimeCharacteristicFieldElement elementY = (PrimeCharacteristicFieldElement) x.squareOutOfPlace();
    // (x^2 + a) * x
    elementY = fieldOps.add2(elementY, coefficientA).multiply(x);
    // y=-sqrt(.) or y=+sqrt(.)
    GenericFieldElement root = fieldOps.add2(elementY, coefficientB).squareRoot();
    if (root == null) {
      return null;
    }
    // Negates when the root's parity differs from the one requested. For example, with p = 7 and
    // root 3 (odd) and sign 0, it returns 7 - 3 = 4, which is even.
    if ((isOdd(root)) ^ (sign == 1)) {
      root = root.negate();
    }
    return root;
  }

  /**
   * For an extension element it repeatedly takes getValue(0) until a PrimeFieldElement is reached,
   * then tests bit 0 of that element.
   */
  final boolean isOdd(GenericFieldElement element) {
    if (element instanceof PrimeFieldElement) {
      return (((PrimeFieldElement) element).testBit(0));
    }
    GenericFieldElement temp = element;
    do {
      temp = ((ExtensionFieldElement) temp).getValue(0);
    } while (temp instanceof ExtensionFieldElement);
    return (((PrimeFieldElement) temp).testBit(0));
  }

  @Override
  Coordinate toCoordinate(java.security.spec.ECPoint point) {
    // A java.security ECPoint at infinity reports null affine coordinates, and
    // newCoordinateFromObjects also maps that case to the neutral coordinate.
    if (point == null) {
      return createNeutralCoordinate();
    }
    return newCoordinateFromObjects(point.getAffineX(), point.getAffineY());
  }

  @Override
  Coordinate newCoordinateFromObjects(Object xCoord, Object yCoord) {
    // Either coordinate being null yields the neutral coordinate rather than an exception.
    if (xCoord == null || yCoord == null) {
      return createNeutralCoordinate();
    } else if ((primeField.getFieldType() == FieldTypes.PRIME_FIELD) && (xCoord instanceof BigInteger) && (yCoord instanceof BigInteger)) {
      PrimeField primeField = (PrimeField) this.primeField;
      return newCoordinate(
          primeField.newElement((BigInteger) xCoord),
          primeField.newElement((BigInteger) yCoord));
    } else if ((primeField.getFieldType() == FieldTypes.EXTENSION_FIELD) && (xCoord instanceof Object[]) && (yCoord instanceof Object[])) {
      return newCoordinate(((ExtensionField) primeField).newElement(xCoord),
          ((ExtensionField) primeField).newElement(yCoord));
    } else {
      // Reached when the argument types do not match the field type, for example BigIntegers given
      // to an extension field curve.
      throw new IllegalArgumentException(
          "Arguments must be either both of type BigInteger or both of type BigInteger[]!");
    }
  }

  @Override
  PointCompressorDecompressor createCompressor() {
    if (compressor == null) {
      compressor = new CompressedPointEncoder(this);
    }
    return compressor;
  }

  boolean hasTau() {
    return tauMap != null;
  }

  /**
   * Applies the Frobenius map to the given point once.
   *
   * @param ecPoint The point to be multiplied with tau.
   * @return tau * point.
   */
  public ECPoint tauPoint(ECPoint ecPoint) {
    return tauPointPower(ecPoint, 1);
  }

  /**
   * Applies the Frobenius map to the point with the given power.
   *
   * @param ecPoint   The point to be multiplied with tau.
   * @param power The power of the Frobenius map to be applied.
   * @return tau(point)^power.
   */
  public ECPoint tauPointPower(ECPoint ecPoint, int power) {
    // Curves built without a mapper reject every tau operation, so callers can check hasTau first.
    if (tauMap == null) {
      throw new UnsupportedOperationException("tauPoint not implemented for this curve.");
    }
    return tauMap.applyFrobenius2(ecPoint, power);
  }

  @Override
  public GenericFieldElement getB() {
    return getCoefficientB();
  }

  @Override
  public GenericFieldElement getA() {
    return getCoefficientA();
  }

  @Override
  public GenericField getField() {
    return getPrimeField();
  }

}
