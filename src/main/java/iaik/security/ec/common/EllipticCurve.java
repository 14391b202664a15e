/*
 * Wraps the JDK curve description (field, a, b, seed) together with a group order, optional curve
 * types, cofactors and a generator, and sends point arithmetic, encoding and decoding to a library
 * curve object that a binary or prime Weierstrass factory builds on first use. The static getCurve
 * variants reject nulls, convert or accept a field, run validateCurve and then call a package
 * constructor, while fromASN1 and toASN1Object map a, b and an optional seed to and from an ASN.1
 * SEQUENCE. Each point operation converts JDK points with newPoint and converts the result back
 * with toJDKECPoint. multiplyGenerator and the simultaneous multiplication need setGenerator to
 * have been called first, because they use the point precomputed there.
 */
package iaik.security.ec.common;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.curve.BinaryCurveTypes;
import iaik.security.ec.math.curve.BinaryWeierstrassCurveFactory;
import iaik.security.ec.math.curve.CurveTypes;
import iaik.security.ec.math.curve.PrimeCurveTypes;
import iaik.security.ec.math.curve.PrimeWeierstrassCurveFactory;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldByIrreducibleFactory;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldTypes;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;

/**
 * This class is used to encapsulate Elliptic Curves over prime or binary
 * fields.
 */
public final class EllipticCurve extends java.security.spec.EllipticCurve {

  /**
   * A single zero byte, which toASN1Object(ECPoint) uses as the encoding of the point at infinity
   * in place of the point encoder.
   */
  private static final byte[] infinityOctet = new byte[] { 0 };

  /**
   * The elliptic curve.
   */
  private iaik.security.ec.math.curve.EllipticCurve iaikCurve;

  /**
   * The curve's types.
   */
  private final CurveTypes curveTypes;

  /**
   * The order of the point G.
   */
  private final BigInteger order;

  /**
   * A generator of this curve.
   */
  private ECPoint generator;

  /**
   * Passed only to the binary curve factory, and null unless the eight-argument constructor set
   * it.
   */
  private final BigInteger cofactor;

  /**
   * Like cofactor, this reaches only the binary curve factory and is null from the shorter
   * constructors.
   */
  private final BigInteger seedCofactor;

  /**
   * Gets a EC curve from the given EC curve parameter spec.
   *
   * @param curve
   *          The curve.
   * @return A EC curve.
   * @throws InvalidCurveException
   *           if the curve is not valid.
   */
  public static EllipticCurve getCurve(
      java.security.spec.EllipticCurve curve)
      throws InvalidCurveException {
    // The algorithm passed here has no effect, because the overload below always hands
    // validateCurve a null digest.
    return getCurve(curve, AlgorithmID.sha1);
  }

  /**
   * Gets a EC curve from the given EC curve parameter spec.
   *
   * @param curve
   *          The curve.
   * @param digestAlgorithm
   *          Not used; a present seed is validated with SHA-1.
   * @return A EC curve.
   * @throws InvalidCurveException
   *           if the curve is not valid.
   */
  public static EllipticCurve getCurve(
      java.security.spec.EllipticCurve curve, AlgorithmID digestAlgorithm)
      throws InvalidCurveException {
    if (curve == null) {
      throw new InvalidCurveException("The curve is null!");
    }

    // Any ECField that is not ECFieldF2m is cast to ECFieldFp, so other field implementations end
    // in a ClassCastException.
    Field field = fieldOf(curve);
    // With a null digest, validateCurve falls back to SHA-1 when a prime-field curve carries a
    // seed.
    validateCurve(field, curve.getA(), curve.getB(), null, curve.getSeed());

    // The order is null here, so equals treats this curve as different from one with a known
    // order, and the curve factory gets a null order.
    return new EllipticCurve(
      field, curve.getA(), curve.getB(), null, curve.getSeed());
  }

  public static EllipticCurve getCurve(
      Field field, BigInteger a, BigInteger b, BigInteger order,
      MessageDigest digest, byte[] seed)
      throws InvalidCurveException {
    // Unlike the JDK-spec variant, this path requires an order.
    if (field == null || a == null || b == null || order == null) {
      throw new InvalidCurveException(
          "The given parameters do not describe a valid curve,"
              + " as one of field, a, b, order is null!");
    }

    // The digest may be null, and validateCurve then uses SHA-1 for a seeded prime curve.
    validateCurve(field, a, b, digest, seed);

    return new EllipticCurve(field, a, b, order, seed);
  }

  public static EllipticCurve getCurve(
      Field field, BigInteger a, BigInteger b, BigInteger order, byte[] seed)
      throws InvalidCurveException {
    // Passes a null digest, so the SHA-1 default applies if the seed needs checking.
    return getCurve(field, a, b, order, null, seed);
  }

  public static EllipticCurve getCurve(
      Field field, BigInteger a, BigInteger b, BigInteger order)
      throws InvalidCurveException {
    // Without a seed, validateCurve skips the seed check.
    return getCurve(field, a, b, order, null, null);
  }

  private static Field fieldOf(java.security.spec.EllipticCurve curve) {
    ECField field = curve.getField();

    return field instanceof ECFieldF2m
      ? BinaryFieldByIrreducibleFactory
        .getField(((ECFieldF2m)field).getReductionPolynomial())
      : PrimeFieldByPrimeFactory
        .getField(((ECFieldFp)field).getP());
  }

  /**
   * Reads the cached curve into a local, builds it on the first call from the field type, the
   * stored types, the coefficients, the order and the cofactors, and then stores it for later
   * calls.
   */
  public iaik.security.ec.math.curve.EllipticCurve getIAIKCurve() {
    iaik.security.ec.math.curve.EllipticCurve iaikCurve = this.iaikCurve;

    if (iaikCurve == null) {
      Field field = getField();
      FieldTypes fieldType = field.getFieldType();

      try {
        if (fieldType == FieldTypes.BINARY_FIELD) {
          // curveTypes is null for curves made by the five-argument constructor, and a cast of
          // null succeeds, so the factory receives null.
          iaikCurve = BinaryWeierstrassCurveFactory
            .getCurve(
              (BinaryCurveTypes)curveTypes, (BinaryField)field,
              getA(), getB(), order, cofactor, seedCofactor);
        } else if (fieldType == FieldTypes.PRIME_FIELD) {
          iaikCurve = PrimeWeierstrassCurveFactory
              .getCurve(
                (PrimeCurveTypes)curveTypes, (PrimeField)field,
                getA(), getB(), order);
        } else {
          // Only binary and prime fields can be turned into a curve object.
          throw new UnsupportedOperationException(
              "Not yet supported for field types"
                  + " different from binary and prime fields!");
        }
      } catch (InvalidCurveException ex) {
        // Wrapped as an unchecked exception because the point methods that call this declare no
        // checked curve exception.
        throw new IllegalArgumentException("Not a valid curve! " + ex);
      }

      this.iaikCurve = iaikCurve;
    }

    return iaikCurve;
  }

  public ECPoint multiplyPoint(ECPoint p, BigInteger n) {
    if (p == null || n == null) {
      throw new NullPointerException("At least one of p, n is null!");
    }

    // The point is converted to the library representation, multiplied by n, and converted back to
    // a JDK point.
    iaik.security.ec.math.curve.EllipticCurve iaikCurve = getIAIKCurve();

    return iaikCurve
      .multiplyPoint(iaikCurve.newPoint(p), n).toJDKECPoint();
  }

  public ECPoint addPoint(ECPoint p, ECPoint q) {
    if (p == null || q == null) {
      throw new NullPointerException("At least one of p, q is null!");
    }

    iaik.security.ec.math.curve.EllipticCurve iaikCurve = getIAIKCurve();

    return iaikCurve.addPoint(
      iaikCurve.newPoint(p), iaikCurve.newPoint(q)).toJDKECPoint();
  }

  public ECPoint subtractPoint(ECPoint p, ECPoint q) {
    if (p == null || q == null) {
      throw new NullPointerException("At least one of p, q is null!");
    }

    iaik.security.ec.math.curve.EllipticCurve iaikCurve = getIAIKCurve();

    return iaikCurve
      .subtractPoint(iaikCurve.newPoint(p), iaikCurve.newPoint(q))
      .toJDKECPoint();
  }

  public ECPoint negatePoint(ECPoint p) {
    if (p == null) {
      throw new NullPointerException("p is null!");
    }

    iaik.security.ec.math.curve.EllipticCurve iaikCurve = getIAIKCurve();

    return iaikCurve.negatePoint(iaikCurve.newPoint(p)).toJDKECPoint();
  }

  public void setGenerator(ECPoint g) {
    if (g == null) {
      throw new NullPointerException("g may not be null!");
    }

    // A reference check against the JDK singleton for the point at infinity.
    if (g == ECPoint.POINT_INFINITY) {
      throw new IllegalArgumentException(
          "The neutral point is not a valid generator!");
    }

    // Precomputation runs only when the point changes, so setting an equal generator again costs
    // nothing.
    if (generator == null || !generator.equals(g)) {
      iaik.security.ec.math.curve.EllipticCurve iaikCurve = getIAIKCurve();
      // Precomputing before the field is assigned keeps the old generator if precompute throws.
      iaikCurve.precompute(iaikCurve.newPoint(g));

      generator = g;
    }
  }

  public ECPoint multiplyGenerator(BigInteger n) {
    if (n == null) {
      throw new NullPointerException("n may not be null!");
    }

    if (generator == null) {
      throw new IllegalStateException("No generator has been set!");
    }

    // The generator field only shows that setGenerator ran, since the library curve holds the
    // precomputed point itself.
    return getIAIKCurve().multiplyPrecomputedPoint(n).toJDKECPoint();
  }

  public ECPoint multiplyPointSimultaneouslyWithGenerator(
      BigInteger k, ECPoint q, BigInteger l) {
    if (k == null || q == null || l == null) {
      throw new NullPointerException("At least one of k, q, l is null!");
    }

    if (generator == null) {
      throw new IllegalStateException("No generator has been set!");
    }

    iaik.security.ec.math.curve.EllipticCurve iaikCurve = getIAIKCurve();

    // Combines the precomputed generator and q with the two scalars in one library call.
    return
      iaikCurve
        .multiplySimultaneouslyWithPrecomputedPoint(k, iaikCurve.newPoint(q), l)
        .toJDKECPoint();
  }

  @Override
  public Field getField() {
    // The cast holds because every constructor passes a Field to the superclass.
    return (Field)super.getField();
  }

  public boolean containsPoint(ECPoint p) {
    if (p == null) {
      throw new NullPointerException("p may not be null!");
    }

    return getIAIKCurve().containsPoint(p);
  }

  public byte[] encodePoint(ECPoint p) {
    if (p == null) {
      throw new NullPointerException("p may not be null!");
    }

    // Uses the global default encoder, which starts as COMPRESSED and can be changed with
    // PointEncoders.setDefaultPointEncoder, so the output format can differ from one call to the
    // next.
    return
      getIAIKCurve()
        .newPoint(p).encodePoint(PointEncoders.getDefaultPointEncoder());
  }

  public byte[] encodePoint(ECPoint p, PointEncoders encoder) {
    if (p == null || encoder == null) {
      throw new NullPointerException("At least one of p, encoder is null!");
    }

    return getIAIKCurve().newPoint(p).encodePoint(encoder);
  }

  public ECPoint decodePoint(byte[] encodedPoint)
      throws DecodingException {
    if (encodedPoint == null) {
      throw new NullPointerException("encodedPoint may not be null!");
    }

    return
      getIAIKCurve()
        .decodePoint(encodedPoint).toJDKECPoint();
  }

  public iaik.security.ec.math.curve.ECPoint toIAIKECPoint(ECPoint p) {
    if (p == null) {
      throw new NullPointerException("p may not be null!");
    }

    return getIAIKCurve().newPoint(p);
  }

  /**
   * a and b are written with toByteArray, which may add a leading zero byte, and fromASN1 reads
   * them back as unsigned values; for example, a = 128 is written as 00 80 and read back as 128.
   */
  public SEQUENCE toASN1Object() {
    SEQUENCE result = new SEQUENCE();
    result.addComponent(new OCTET_STRING(getA().toByteArray()));
    result.addComponent(new OCTET_STRING(getB().toByteArray()));

    byte[] seed = getSeed();
    if (seed != null) {
      result.addComponent(new BIT_STRING(seed));
    }

    return result;
  }

  public OCTET_STRING toASN1Object(ECPoint p) {
    if (p == null) {
      throw new NullPointerException("p may not be null!");
    }

    byte[] result;

    // Only the JDK infinity singleton itself gets the one-byte zero encoding.
    if (ECPoint.POINT_INFINITY == p) {
      result = infinityOctet;
    } else {
      result = getIAIKCurve().newPoint(p)
        .encodePoint(PointEncoders.getDefaultPointEncoder());
    }

    return new OCTET_STRING(result);
  }


  /**
   * Builds a curve from a SEQUENCE of a, b and an optional seed without calling validateCurve and
   * without curve types, and a component of another ASN.1 type causes a ClassCastException.
   */
  static EllipticCurve fromASN1(
      ASN1Object curve, Field field, BigInteger n)
      throws CodingException {
    if (curve == null || field == null || n == null) {
      throw new NullPointerException(
          "At least one parameter of curve, field, order is null!");
    }

    OCTET_STRING aOct = (OCTET_STRING)curve.getComponentAt(0);
    BigInteger a = new BigInteger(1, (byte[])aOct.getValue());
    OCTET_STRING bOct = (OCTET_STRING)curve.getComponentAt(1);
    BigInteger b = new BigInteger(1, (byte[])bOct.getValue());
    byte[] seed = null;

    // A third component, when there is one, is taken as the seed.
    if (curve.countComponents() > 2) {
      BIT_STRING seedString = (BIT_STRING)curve.getComponentAt(2);
      seed = (byte[])seedString.getValue();
    }

    return new EllipticCurve(field, a, b, n, seed);
  }


  /**
   * Throws InvalidCurveException at the first check that fails, checking field primality,
   * coefficient range and regularity, and, for prime fields only, a seed. For binary fields the
   * seed and digest are not examined.
   */
  static void validateCurve(Field field, BigInteger a,
      BigInteger b, MessageDigest digest, byte[] seed)
      throws InvalidCurveException {
    FieldTypes fieldType = field.getFieldType();

    if (fieldType == FieldTypes.BINARY_FIELD) {
      int m = field.getFieldSize();

      // The field size m must pass a probable-prime test.
      if (!BigInteger.valueOf(m).isProbablePrime(Constants.MILLER_RABIN_CERTAINTY)) {
        throw new InvalidCurveException("m does not seem to be a prime!");
      }

      // A coefficient fits the field when its bit length is at most m; for m = 163, a value of bit
      // length 164 is rejected.
      if (a.bitLength() > m || b.bitLength() > m) {
        throw new InvalidCurveException(
            "The curve coefficients are not valid field elements!");
      }

      if (!iaik.security.ec.math.curve.EllipticCurve
          .isRegular(field, a, b)) {
        throw new InvalidCurveException("The curve is singular!");
      }
    } else if (fieldType == FieldTypes.PRIME_FIELD) {
      // The prime is taken by casting the field to ECFieldFp.
      BigInteger p = ((ECFieldFp)field).getP();

      if (!p.isProbablePrime(Constants.MILLER_RABIN_CERTAINTY)) {
        throw new InvalidCurveException("p is not a prime!");
      }

      // Both coefficients must lie in the range 0 to p - 1.
      if (a.compareTo(p) >= 0 || a.signum() < 0) {
        throw new InvalidCurveException("a is not a valid element of F_p!");
      }

      if (b.compareTo(p) >= 0 || b.signum() < 0) {
        throw new InvalidCurveException("b is not a valid element of F_p!");
      }

      if (!iaik.security.ec.math.curve.EllipticCurve
          .isRegular(field, a, b)) {
        throw new InvalidCurveException("The curve is singular!");
      }

      if (seed != null) {
        if (digest == null) {
          try {
            digest = AlgorithmID.sha1.getMessageDigestInstance();
          } catch (NoSuchAlgorithmException ex) {
            throw new ProviderException(
                "It seems that the IAIK-JCE provider is unavailable!");
          }
        }

        // recompute b from the seed; b or -b must match
        BigInteger verificationB = CurveSeedVerifier.computeB(field, a, seed, digest);

        // Either the recomputed value or its negation mod p is accepted; for p = 23 and a
        // recomputed 5, b may be 5 or 18.
        if (!(verificationB.equals(b)
            || p.subtract(verificationB).equals(b))) {
          throw new InvalidCurveException("Error validating the seed!");
        }
      }
    } else {
      // Thrown for any field type other than binary or prime.
      throw new InvalidCurveException("p is neither a prime nor a power of two!");
    }
  }


  /**
   * @see Object#toString()
   */
  @Override
  public String toString() {
    // Builds the library curve if needed, so this can throw IllegalArgumentException for
    // parameters the factory rejects.
    return this.getIAIKCurve().toString();
  }


  EllipticCurve(Field field, BigInteger a, BigInteger b, BigInteger order,
      byte[] seed) {
    // Leaves the curve types, cofactor and seed cofactor null.
    this(null, field, a, b, order, seed, null, null);
  }

  EllipticCurve(CurveTypes curveTypes, Field field, BigInteger a, BigInteger b,
      BigInteger order, byte[] seed) {
    this(curveTypes, field, a, b, order, seed, null, null);
  }

  EllipticCurve(CurveTypes curveTypes, Field field, BigInteger a, BigInteger b,
      BigInteger order, byte[] seed, BigInteger cofactor,
      BigInteger seedCofactor) {
    // The JDK superclass keeps the field, a, b and seed, and getField, getA, getB and getSeed
    // return them.
    super(field, a, b, seed);

    this.curveTypes = curveTypes;
    this.order = order;
    this.cofactor = cofactor;
    this.seedCofactor = seedCofactor;
  }

  /**
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Checking the exact class means a plain JDK curve with the same parameters is never equal to
    // this one.
    if (obj == null || obj.getClass() != EllipticCurve.class) {
      return false;
    }

    EllipticCurve that = (EllipticCurve)obj;
    // After the superclass comparison, the generator and then the order are compared, each
    // null-safe; curveTypes and the cofactors are not compared.
    boolean result = super.equals(obj);

    if (result) {
      result = this.generator != null
        ? this.generator.equals(that.generator)
        : that.generator == null;

      if (result) {
        result = this.order != null
          ? this.order.equals(that.order)
          : that.order == null;
      }
    }

    return result;
  }

  /**
   * @see Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The order is left out of the hash, which still agrees with equals because equal curves have
    // equal generators and equal superclass state.
    return super.hashCode() + (generator != null ? generator.hashCode() << 16 : 0);
  }

}
