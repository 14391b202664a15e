package iaik.security.ec.common;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;
import iaik.security.ec.math.field.BinaryFieldByIrreducibleFactory;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldTypes;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;

/**
 * This class implements an Elliptic Curve Domain Parameters data structure.
 */
public class ECParameterSpec extends java.security.spec.ECParameterSpec implements Cloneable
{

  static final BigInteger ONE = BigInteger.valueOf(1);

  /**
   * ANSI X9.62 ECParameters carry version 1, and decode rejects any other value.
   */
  static final INTEGER VERSION = new INTEGER(ONE);

  /** Encodes EC domain parameter by OID or as defined in ANSI X9.62? */
  static boolean DEFAULT_OID_ENCODING = true;

  /** The OID of the standardized parameters */
  private final String oid;

  /**
   * These are stored as given and never examined by validate. Both are null when built through the
   * six-argument constructor.
   */
  private final BigInteger s0, s1;

  /** The label of the parameter. */
  private String label;

  /** The string returned by {@link #toString()}, if set. */
  private String displayString;

  /** The algorithm to use on the seed if used for generating the curve params */
  private final AlgorithmID hashAlgorithm;

  /**
   * Creates a set of elliptic curve domain parameters used by EC algorithms, given the curve, emerging from a java standard
   * curve (<code>java.security.spec.EllipticCurve</code>), and the group generator (the base point) of the curve.
   * 
   * @param curve
   *          is the elliptic curve associated with the parameters.
   * @param g
   *          is the generator of the elliptic curve.
   * @param n
   *          is the order of the curve generator <i>g</i>.
   * @param h
   *          is the cofactor.
   * @param hashAlgorithm
   *          is the hash algorithm to use for compressing the <code>seed</code> to generate appropriate curve parameters
   *          to fit the given OID. This parameter becomes irrelevant as soon as the curve parameters are set implicitly or
   *          directly.
   * @param oid
   *          is the OID of the given domain this instance represents. If this parameter is not <code>null</code>, it is
   *          used as default encoding scheme.
   * @throws NullPointerException
   *           if curve, g or n is <code>null</code>.
   * @see iaik.security.ec.common.ECParameterSpec#ECParameterSpec(EllipticCurve, ECPoint, BigInteger, int, AlgorithmID,
   *      String, BigInteger, BigInteger)
   */
  protected ECParameterSpec(EllipticCurve curve, ECPoint g, BigInteger n, int h,
      AlgorithmID hashAlgorithm, String oid)
  {
    this(curve, g, n, h, hashAlgorithm, oid, null, null);
  }

  /**
   * Creates a set of elliptic curve domain parameters used by EC algorithms, given the curve, emerging from a java standard
   * curve (<code>java.security.spec.EllipticCurve</code>), the group generator (the base point) of the curve and the
   * s0 and s1 curve parameters.
   * 
   * @param curve
   *          is the elliptic curve associated with the parameters.
   * @param g
   *          is the generator of the elliptic curve.
   * @param n
   *          is the order of the curve generator <i>g</i>.
   * @param h
   *          is the cofactor.
   * @param hashAlgorithm
   *          is the hash algorithm to use for compressing the <code>seed</code> to generate appropriate curve parameters
   *          to fit the given OID. This parameter becomes irrelevant as soon as the curve parameters are set implicitly or
   *          directly.
   * @param oid
   *          is the OID of the given domain this instance represents. If this parameter is not <code>null</code>, it is
   *          used as default encoding scheme.
   * @param s0
   *          is the s0 curve parameter.
   * @param s1
   *          is the s1 curve parameter.
   * @throws NullPointerException
   *           if curve, g or n is <code>null</code>.
   * @see iaik.security.ec.common.EllipticCurve#validateCurve(iaik.security.ec.math.field.Field, BigInteger, BigInteger,
   *      java.security.MessageDigest, byte[])
   */
  protected ECParameterSpec(EllipticCurve curve, ECPoint g, BigInteger n, int h,
      AlgorithmID hashAlgorithm, String oid, BigInteger s0, BigInteger s1)
  {
    // No validation happens here; getParameterSpec and decode run validate before calling a
    // constructor. The standard superclass still throws on a null curve, generator or order and on
    // a non-positive order or cofactor.
    super(curve, g, n, h);
    this.oid = oid;
    this.hashAlgorithm = hashAlgorithm;
    this.s0 = s0;
    this.s1 = s1;
  }

  /**
   * This method creates a set of elliptic curve domain parameters used by EC algorithms, given the curve, the group
   * generator (the base point) on the curve, the order of the generator, and the cofactor. If <code>null</code> is passed
   * as hash algorithm, the SHA-1 hash algorithm is used for validation.
   * 
   * @param curve
   *          is the elliptic curve associated with the parameters.
   * @param g
   *          is the generator of the elliptic curve.
   * @param n
   *          is the order of the curve generator <i>g</i>.
   * @param h
   *          is the cofactor.
   * @param hashAlgorithm
   *          is the hash algorithm to use for compressing the <code>seed</code> to generate appropriate curve parameters
   *          to fit the given OID. This parameter becomes irrelevant as soon as the curve parameters are set implicitly or
   *          directly.
   * @param oid
   *          is the OID of the given domain this instance represents. If this parameter is not <code>null</code>, it is
   *          used as default encoding scheme.
   * @return a new instance of <code>ECParameterSpec</code> containing the given parameters.
   * @throws InvalidCurveParameterSpecException
   *           if the given domain parameters are either <code>null</code> or invalid.
   * @throws UnsupportedOperationException
   *           if this method is called for anything but prime or binary Galois fields.
   * @see iaik.security.ec.common.ECParameterSpec#fromJavaSpec(java.security.spec.ECParameterSpec, String)
   * @see iaik.security.ec.common.ECParameterSpec#decode(iaik.asn1.ASN1Object)
   */
  public static ECParameterSpec getParameterSpec(EllipticCurve curve, ECPoint g, BigInteger n,
      int h, AlgorithmID hashAlgorithm, String oid) throws InvalidCurveParameterSpecException
  {
    // These are checked here so a caller gets InvalidCurveParameterSpecException instead of the
    // superclass constructor's own exceptions.
    if (curve == null || g == null || n == null)
      throw new InvalidCurveParameterSpecException("The parameters curve, g, n must not be null!");

    // this must be positive
    if (h <= 0)
      throw new InvalidCurveParameterSpecException("h must be positive!");

    // Validation runs before construction, so every instance returned here has passed all checks
    // in validate.
    validate(curve, g, n, h, hashAlgorithm);
    return new ECParameterSpec(curve, g, n, h, hashAlgorithm, oid);
  }

  static ECParameterSpec fromJavaSpec(java.security.spec.ECParameterSpec ecSpec, String oid)
      throws InvalidCurveParameterSpecException
  {
    if (ecSpec == null)
      throw new InvalidCurveParameterSpecException("params must not be null!");

    try {
      // A null hash algorithm is passed, so validation uses SHA-1.
      return getParameterSpec(EllipticCurve.getCurve(ecSpec.getCurve()), ecSpec.getGenerator(),
          ecSpec.getOrder(), ecSpec.getCofactor(), null, oid);
    } catch (InvalidCurveException ex) {
      // Only the message of the curve error is kept; the cause is not attached.
      throw new InvalidCurveParameterSpecException("Invalid curve! " + ex.getMessage());
    }
  }

  /**
   * Creates a new <code>ECParameterSpec</code> object from a java specification of EC domain parameters. If the input object
   * directly implements <code>iaik.security.ec.common.ECParameterSpec</code> and obviously all validity checks have been
   * performed on this instance, the given instance is returned. Otherwise, a new instance is created via the static factory
   * method {@link iaik.security.ec.common.ECParameterSpec#getParameterSpec(EllipticCurve, ECPoint, BigInteger, int,
   * AlgorithmID, String)}, if it is not <code>null</code>.
   * 
   * @param ecSpec
   *          is the standard elliptic curve domain parameters to be converted.
   * @return a new instance of <code>ECParameterSpec</code>.
   * @throws InvalidCurveParameterSpecException
   *           if <code>params</code> is <code>null</code> or if the given domain parameters cannot be validated.
   * @see iaik.security.ec.common.ECParameterSpec#getParameterSpec(EllipticCurve, ECPoint, BigInteger, int, AlgorithmID,
   *      String)
   */
  public static ECParameterSpec getParameterSpec(java.security.spec.ECParameterSpec ecSpec)
      throws InvalidCurveParameterSpecException
  {
    // An instance of this class is returned as it is, without revalidation. Null fails the
    // instanceof test and is rejected in fromJavaSpec.
    if (ecSpec instanceof ECParameterSpec)
      return (ECParameterSpec) ecSpec;
    return ECParameterSpec.fromJavaSpec(ecSpec, null);
  }

  /**
   * @return the elliptic curve of this domain parameter set.
   * @see java.security.spec.ECParameterSpec#getCurve()
   */
  @Override
  public EllipticCurve getCurve()
  {
    return (EllipticCurve) super.getCurve();
  }

  /**
   * @return the algorithm ID needed to regenerate (almost) verifiably pseudo-randomly generated EC parameters. If the EC
   *         parameters were explicitly created or specified by name, this feature is irrelevant.
   */
  public AlgorithmID getHashAlgorithmID()
  {
    return hashAlgorithm;
  }

  /**
   * @return the OID encoding the explicitly given or determined EC parameters. This can be <code>null</code> if the given
   *         parameters were not generated by {@link #decode(ASN1Object) a known OID}.
   * @see iaik.asn1.ObjectID
   */
  public String getOID()
  {
    return oid;
  }

  /**
   * This method encodes an ECParameterSpec object in ANSI X9.62 format.
   * 
   * @return the encoded object as an <code>iaik.asn1.SEQUENCE</code> if {@link #setDefaultOIDEncoding(boolean) default OID
   *         encoding} is <code>false</code> or an <code>ObjectID</code> if <code>usesDefaultOIDEncoding()</code> returns
   *         <code>true</code> and this parameter set {@link #getOID() is bound to a known OID}.
   */
  public ASN1Object toASN1Object()
  {
    // The OID form is used only when the global switch is on and this set has an OID. All
    // instances share that switch.
    if (DEFAULT_OID_ENCODING && oid != null) {
      return ObjectID.getObjectID(oid);
    }

    EllipticCurve c = getCurve();
    SEQUENCE seq = new SEQUENCE();
    // Component order follows X9.62 ECParameters and matches the indices read by decode: version,
    // fieldID, curve, base point, order, cofactor.
    seq.addComponent(ECParameterSpec.VERSION);
    seq.addComponent(c.getField().toASN1Object());
    seq.addComponent(c.toASN1Object());
    seq.addComponent(c.toASN1Object(getGenerator()));
    seq.addComponent(new INTEGER(getOrder()));
    seq.addComponent(new INTEGER(getCofactor()));
    // The hash algorithm, when present, goes at index 6, where decode looks for it.
    if (hashAlgorithm != null)
      seq.addComponent(hashAlgorithm.toASN1Object());
    return seq;
  }

  /**
   * Assigns the encoding format used to encode the objects returned by {@link #toASN1Object()}. If it is set to
   * <code>true</code>, this class encodes the parameter as an <code>ObjectID</code> instead of an <code>SEQUENCE</code>, if
   * a valid OID was registered for this parameter or derived at algorithm generation or parameter decoding.
   * <p>
   * Note that the default encoding is only applied if the set of domain parameters emerges from a standardized curve
   * specified via a given or determined OID. Otherwise, an <code>ObjectID</code> is never returned by
   * <code>toASN1Object
   * ()</code>.
   * 
   * @param isDefault
   *          <code>true</code> if the encoding by means of an <code>ObjectID</code> shall be enabled by default or
   *          <code>false</code> if every object returned by <code>toASN1Object()</code> shall encode the full set of EC
   *          domain parameters as an <code>SEQUENCE</code>.
   */
  public static void setDefaultOIDEncoding(boolean isDefault)
  {
    // This field is static, so changing it affects the encoding of every instance in the JVM.
    ECParameterSpec.DEFAULT_OID_ENCODING = isDefault;
  }

  /**
   * @see #setDefaultOIDEncoding(boolean)
   * @return <code>true</code> if this class is configured to encode objects returned by {@link #toASN1Object()} as OIDs if
   *         possible.
   */
  public static boolean usesDefaultOIDEncoding()
  {
    return DEFAULT_OID_ENCODING;
  }

  /**
   * Decodes an EC Domain Parameter data structure from an ASN1 object. This method filters instances of
   * <code>iaik.asn1.ASN1Object</code> to be of type <code>SEQUENCE</code> or <code>ObjectID</code> and returns an
   * elliptic curve parameter spec, matching the standardized OID or encoding any pseudo-verifiable random instance of a
   * curve with verifiable parameters and a seed according to ANSI X9.62.
   * 
   * @param object
   *          is the ASN1 data structure to be decoded to give a set of elliptic curve domain parameters.
   * @return a parameter set representing the domain parameters encoded in the given ASN1 data structure.
   * @throws NullPointerException
   *           if <code>object</code> is <code>null</code>.
   * @throws IllegalArgumentException
   *           if <code>object</code> cannot be decoded to obtain a valid elliptic curve parameter spec.
   */
  public static ECParameterSpec decode(ASN1Object object)
  {
    if (object == null)
      throw new NullPointerException("parameters is null!");

    if (object instanceof ObjectID) {
      return ECStandardizedParameterFactory.getParametersByOID(((ObjectID) object).getID());
    }

    try {
      int count = object.countComponents();
      // Version, fieldID, curve, base point and order are mandatory. The cofactor and hash
      // algorithm are optional.
      if (count < 5)
        throw new IllegalArgumentException("Invalid ECDSA Domain Parameters!");

      BigInteger version = (BigInteger) object.getComponentAt(0).getValue();
      if (!version.equals(ONE)) {
        throw new IllegalArgumentException("No EC Domain Parameter: wrong parameter version!");
      }
      // field element type. Possible field types are defined in x9_62_fields
      SEQUENCE fieldIDSeq = (SEQUENCE) object.getComponentAt(1);
      Object oid = fieldIDSeq.getComponentAt(0).getValue();
      Field field;
      // These are the X9.62 prime-field and characteristic-two-field OIDs.
      if (oid.equals("1.2.840.10045.1.1")) {
        field = PrimeFieldByPrimeFactory.getField(fieldIDSeq);
      } else if (oid.equals("1.2.840.10045.1.2")) {
        field = BinaryFieldByIrreducibleFactory.getField(fieldIDSeq);
      } else {
        throw new IllegalArgumentException("Unknown field oid!");
      }

      int h = 0;
      // Without a cofactor, h is derived from the field size and the order once n is read.
      if (count >= 6) {
        // The cofactor is optional....
        h = ((BigInteger) object.getComponentAt(5).getValue()).intValue();
      }
      AlgorithmID hashAlgorithm = null;
      if (count >= 7) {
        // the hash algorithm used to regenerate the base point or curve parameters
        hashAlgorithm = new AlgorithmID(object.getComponentAt(6));
      }
      // An absent hash algorithm defaults to SHA-1, the same default validate applies to null.
      if (hashAlgorithm == null)
        hashAlgorithm = AlgorithmID.sha1;

      // The order is read before the curve because EllipticCurve.fromASN1 takes n.
      BigInteger n = (BigInteger) object.getComponentAt(4).getValue();
      if (count < 6) {
        h = expectedCofactor(field, n).intValue();
      }

      EllipticCurve c =
          EllipticCurve.fromASN1((SEQUENCE) object.getComponentAt(2),
              field,
              n);

      OCTET_STRING basePoint = (OCTET_STRING) object.getComponentAt(3);
      // The base point is decoded with the curve just built, because its encoding is read in terms
      // of that curve's field.
      ECPoint g = c.decodePoint((byte[]) basePoint.getValue());

      validate(c, g, n, h, hashAlgorithm);

      // A decoded set carries no OID, so toASN1Object always writes it back as a full SEQUENCE.
      return new ECParameterSpec(c, g, n, h, hashAlgorithm, null);
    } catch (Exception ex) {
      // Every failure, including a ClassCastException from a component of the wrong ASN.1 type,
      // becomes IllegalArgumentException. The original exception survives only as text in the
      // message.
      throw new IllegalArgumentException("Invalid EC domain parameters! " + ex);
    }
  }

  /**
   * This method returns a string description of this EC parameter set.
   * 
   * @return this parameter set as a string.
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    String dpStr = getDisplayString();
    if (dpStr != null)
      return dpStr;
    return "BasePoint: " + Util.toString(getGenerator()) + "\nOrder: " +
        getOrder().toString(16) + "\nCurve: " + getCurve();
  }

  /**
   * This method returns a hash code value for this ECParameterSpec object.
   * 
   * @return the hash code for this object.
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // This uses the same four values that equals compares, so equal sets give equal hash codes.
    // The shifted terms may overflow and wrap.
    return (getCofactor() << 24) + (getOrder().hashCode() << 16) +
        (getGenerator().hashCode() << 8) + getCurve().hashCode();
  }

  /**
   * This method indicates whether some other object is "equal to" this one. Two objects are equal if they are both
   * instances of <code>ECParameterSpec</code> class and all of their domain parameters are the same.
   * 
   * @param obj
   *          is the object to test for equality with this ECParameterSpec.
   * @return <code>true</code> if the objects are the same, <code>false</code> otherwise
   * @see java.lang.Object#equals(Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    if (obj == null || !(obj instanceof ECParameterSpec))
      return false;

    ECParameterSpec other = (ECParameterSpec) obj;

    // Label, display string, OID, hash algorithm, s0 and s1 are ignored, so sets differing only in
    // those compare equal.
    return (getCofactor() == other.getCofactor()) &&
        getOrder().equals(other.getOrder()) &&
        getCurve().equals(other.getCurve()) &&
        getGenerator().equals(other.getGenerator());
  }

  private static void validate(EllipticCurve curve, ECPoint g, BigInteger n, int h,
      AlgorithmID hashAlgorithm) throws InvalidCurveParameterSpecException
  {
    // Math.max(159, 160) below evaluates to 160, so the order n must have at least 160 bits.
    int bitlength = n.bitLength();

    // This must come first, because checkBasePoint computes n*G with multiplyGenerator, which uses
    // the generator set here. The curve object keeps this generator even if validation later
    // fails.
    curve.setGenerator(g);
    /* Check if the requested security level is okay */
    if (bitlength < Math.max(159, 160))
      throw new InvalidCurveParameterSpecException("The curve does not fulfill the required security level!");

    /* first: check if the group order is prime */

    /* Check probable primality */
    if (!n.isProbablePrime(Constants.MILLER_RABIN_CERTAINTY))
      throw new InvalidCurveParameterSpecException("The given prime has not passed the primality test!");

    MessageDigest messageDigest;
    try {
      // A null hash algorithm means SHA-1, matching the default used by decode.
      messageDigest =
          hashAlgorithm == null ? AlgorithmID.sha1.getMessageDigestInstance()
              : hashAlgorithm.getMessageDigestInstance();
    } catch (NoSuchAlgorithmException ex) {
      // A missing digest is treated as a provider setup failure and thrown unchecked, outside the
      // declared exception.
      throw new ProviderException("It seems that the IAIK-JCE provider is unavailable!");
    }
    Field field = curve.getField();
    BigInteger a = curve.getA();
    BigInteger b = curve.getB();
    byte[] seed = curve.getSeed();

    /*
     * second: validate the curve parameters a and b, using the seed and the message digest.
     */
    try {
      EllipticCurve.validateCurve(field, a, b, messageDigest, seed);
    } catch (InvalidCurveException e) {
      throw new InvalidCurveParameterSpecException("Invalid curve! " + e.getMessage());
    }

    if (!checkCofactor(field, n, h)) {
      throw new InvalidCurveParameterSpecException("Invalid cofactor!");
    }

    if (!checkMovCondition(field, n)) {
      throw new InvalidCurveParameterSpecException(
          "The curve does not fulfill the MOV condition!");
    }

    /*
     * Check that the curve is not anomalous, i.e. that the number of points h*n differs from the field cardinality
     */
    if (!checkAnomalousCondition(field, n, h)) {
      throw new InvalidCurveParameterSpecException(
          "The curve does not fulfill the Anomalous condition!");
    }

    /* fourth: Check if g is in subgroup of order n */
    if (!checkBasePoint(curve, h, g, n, messageDigest)) {
      throw new InvalidCurveParameterSpecException("The base point is invalid!");
    }

  }

  private static BigInteger expectedCofactor(Field field, BigInteger n)
  {
    // Hasse's bound gives #E <= q + 1 + 2*sqrt(q) = (sqrt(q) + 1)^2, so the expected cofactor is
    // floor((sqrt(q) + 1)^2 / n). Example: q = 23 and n = 7 give (4.796 + 1)^2 = 33.6, and 33.6 /
    // 7 = 4.8, so h must be 4.
    BigDecimal sqrtPlusOne = Util.sqrt(field.getCardinality()).add(Constants.BIG_DEC_1);
    return sqrtPlusOne.multiply(sqrtPlusOne).divide(
        new BigDecimal(n), BigDecimal.ROUND_FLOOR).toBigInteger();
  }

  private static boolean checkCofactor(Field field, BigInteger n, int h)
  {
    BigInteger hExpG = expectedCofactor(field, n);

    // The cofactor must equal that value and fit in 10 bits, so it is at most 1023. The bit-length
    // test also stops intValue from matching h after truncating a larger value.
    return hExpG.intValue() == h && hExpG.bitLength() <= 10;
  }

  private static boolean checkMovCondition(Field field, BigInteger n)
  {
    // Embedding degrees 1 to 100 are tested. Any k in that range with q^k = 1 mod n rejects the
    // curve under the MOV condition.
    int k = 100;

    BigInteger modPowN = Constants.BIG_1;

    FieldTypes type = field.getFieldType();
    if (type == FieldTypes.BINARY_FIELD) {
      int m = ((ECFieldF2m) field).getM();

      // Check, if k <= 100 s.th. 2^(mk) = 1 mod n
      for (int i = 0; i < k; i++) {
        // multiply by 2^m mod n
        modPowN = modPowN.shiftLeft(m);
        // Reducing every round keeps the value below n, and after round i it equals 2^(m*(i+1))
        // mod n. Example: m = 3 and n = 7 give 8 mod 7 = 1 in the first round, so the curve is
        // rejected.
        modPowN = modPowN.mod(n);

        if (modPowN.equals(Constants.BIG_1))
          return false;
      }
    } else if (type == FieldTypes.PRIME_FIELD) {
      BigInteger p = ((ECFieldFp) field).getP();

      // Check, if k <= 100 s.th. p^k = 1 mod n
      for (int i = 0; i < k; i++) {
        // multiply by p mod n
        modPowN = modPowN.multiply(p);
        // After round i the value is p^(i+1) mod n. Reaching 1 means an embedding degree of at
        // most 100.
        modPowN = modPowN.mod(n);
        if (modPowN.equals(Constants.BIG_1))
          return false;
      }
    }
    else throw new UnsupportedOperationException("Not yet supported for field types different from binary and prime fields!");
    return true;
  }

  private static boolean checkAnomalousCondition(Field field, BigInteger n, int h)
  {
    // #E = h*n. Equality with the field size q means the curve is anomalous; for example, q = 23,
    // h = 1, n = 23 is rejected.
    BigInteger nH = BigInteger.valueOf(h).multiply(n);

    return !field.getCardinality().equals(nH);
  }

  private static boolean checkBasePoint(EllipticCurve curve, int h, ECPoint g, BigInteger n,
      MessageDigest messageDigest)
  {
    // Identity comparison works because ECPoint.POINT_INFINITY is a single shared constant.
    if (ECPoint.POINT_INFINITY == g)
      return false;

    Field field = curve.getField();
    BigInteger gx = g.getAffineX(), gy = g.getAffineY();

    FieldTypes type = field.getFieldType();
    int fieldSize = field.getFieldSize();
    if (type == FieldTypes.BINARY_FIELD) {

      // Binary-field coordinates are polynomials of degree below m, so their bit length may not
      // exceed the field size.
      if (gx.bitLength() > fieldSize || gy.bitLength() > fieldSize)
        return false;
    } else if (type == FieldTypes.PRIME_FIELD) {
      BigInteger p = ((ECFieldFp) field).getP();

      // Prime-field coordinates must lie in 0..p-1.
      if (gx.signum() < 0 || gy.signum() < 0 || gx.compareTo(p) >= 0 || gy.compareTo(p) >= 0)
        return false;
    }
    else throw new UnsupportedOperationException("Not yet supported for field types different from binary and prime fields!");

    /* Check if G is a point on the curve and n*G is the point at infinity. */
    if (!curve.containsPoint(g))
      return false;

    // This uses the generator set on the curve in validate, which is g. Since n is prime and g is
    // not infinity, n*g = infinity means g has order exactly n.
    ECPoint nG = curve.multiplyGenerator(n);

    if (ECPoint.POINT_INFINITY != nG)
      return false;

    return true;
  }

  /**
   * Returns the s0 curve parameter.
   * 
   * @return the s0 curve parameter.
   */
  public BigInteger getS0()
  {
    return s0;
  }

  /**
   * Returns the s1 curve parameter.
   * 
   * @return the s1 curve parameter.
   */
  public BigInteger getS1()
  {
    return s1;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public ECParameterSpec clone()
  {
    ECParameterSpec c =
        new ECParameterSpec(getCurve(), getGenerator(), getOrder(), getCofactor(), hashAlgorithm,
            oid, s0, s1);
    // Label and display string are not constructor arguments and must be copied separately.
    c.setLabel(label);
    c.setDisplayString(displayString);
    return c;
  }

  String getLabel()
  {
    return label;
  }

  void setLabel(String label)
  {
    this.label = label;
  }

  String getDisplayString()
  {
    return displayString;
  }

  void setDisplayString(String s)
  {
    this.displayString = s;
  }

}
