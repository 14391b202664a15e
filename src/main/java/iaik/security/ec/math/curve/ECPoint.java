package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

/**
 * This class wraps an elliptic curve point on a specific {@link EllipticCurve}, e.g., in affine, jacobi, or any other
 * coordinates (depending on the underlying concrete curve class instances).
 * 
 * @see EllipticCurve
 */
public final class ECPoint implements Cloneable {

  /* Elliptic curve, to which this point is associated: */
  private final EllipticCurve curve;;

  /* The coordinate (x, y[, z]) of a point on the curve: */
  Coordinate coordinate;


  /* Validates that the coordinate lies on the curve. */
  ECPoint(EllipticCurve curve, Coordinate coordinate) {
    // Points built this way are checked with isOnCurve and rejected with IllegalArgumentException.
    this(curve, coordinate, true);
  }


  /**
   * validate = false skips the curve check; clone uses it for a coordinate that was already
   * accepted.
   */
  ECPoint(EllipticCurve curve, Coordinate coordinate, boolean validate) {
    if (validate && !curve.isOnCurve(coordinate)) {
      throw new IllegalArgumentException(
          coordinate + " is not a valid point on curve " + curve + "!");
    }
    this.curve = curve;
    this.coordinate = coordinate;
  }


  /**
   * @return the {@link EllipticCurve} this {@link ECPoint} is associated to.
   */
  public EllipticCurve getCurve() {
    return curve;
  }


  /**
   * Add this point to a point on the same curve: return this + thatPoint.
   *
   * @param thatPoint the elliptic curve point to add with this.
   * @return the addition result of the two points.
   */
  public ECPoint addPoint(ECPoint thatPoint) {
    return curve.addPoint(this, thatPoint);
  }


  /**
   * Add (mixed) this point to a point on the same curve: return this + thatPoint.
   *
   * @param thatPoint the elliptic curve point to add with this.
   * @return the addition result of the two points.
   */
  public ECPoint mixedAddPoint(ECPoint thatPoint) {
    return curve.mixedAddPoint(this, thatPoint);
  }


  /**
   * Subtract a point on the same curve from this point: return this - thatPoint.
   *
   * @param thatPoint the elliptic curve point to subtract from this.
   * @return the subtraction of thatPoint from this point on the curve.
   */
  public ECPoint subtractPoint(ECPoint thatPoint) {
    return curve.subtractPoint(this, thatPoint);
  }


  /**
   * Negate this point: return  - this.
   *
   * @return the negation of this point on the curve.
   */
  public ECPoint negatePoint() {
    return curve.negatePoint(this);
  }


  /**
   * Subtract (mixed) a point on the same curve from this point: return this - thatPoint.
   *
   * @param thatPoint the elliptic curve point to subtract from this.
   * @return the subtraction of thatPoint from this point on the curve.
   */
  public ECPoint mixedSubtractPoint(ECPoint thatPoint) {
    return curve.mixedSubtractPoint(this, thatPoint);
  }


  /**
   * Double this point on the same curve: return 2*this.
   *
   * @return the doubling of this point.
   */
  public ECPoint doublePoint() {
    return curve.doublePoint(this);
  }


  /**
   * Multiply this point on the same curve with the specified scalar: return scalar*this.
   *
   * @param scalar the scalar to multiply with.
   * @return the multiple of this point.
   */
  public ECPoint multiplyPoint(BigInteger scalar) {
    return curve.multiplyPoint(this, scalar);
  }

  
  public ECPoint scalePoint() {
    return curve.scalePoint(this);
  }


  public boolean isScaled() {
    return coordinate.isScaled();
  }


  /**
   * Get the coordinate of this point.
   *
   * @return a copy of the coordinate of this point, or null if this point has no coordinate.
   */
  public Coordinate getCoordinate() {
    // A copy, so callers cannot change this point through the returned object.
    return coordinate != null ? coordinate.clone() : null;
  }


  /**
   * Stores the given object as is, without copying, and returns this point for chaining.
   */
  ECPoint setCoordinate(Coordinate coordinate) {
    this.coordinate = coordinate;
    return this;
  }


  /**
   * Test whether this point is the neutral point.
   *
   * @return true, iff this point equals the neutral element.
   */
  public boolean isNeutralPoint() {
    return curve.isNeutralPoint(this);
  }

  
  public ECPoint setNeutralPoint() {
    // Replaces the coordinate with a freshly created neutral one.
    return setCoordinate(curve.createNeutralCoordinate());
  }


  /**
   * Convert ECPoint to JDK version.
   * 
   * @return The ECPoint as a java version of the ECPoint.
   */
  public java.security.spec.ECPoint toJDKECPoint() {
    // These curves have no single BigInteger x and y, which the JDK point requires.
    if (curve.getField() instanceof ExtensionField) {
      throw new UnsupportedOperationException(
          "Cannot convert points of curves over extension fields to JDK format!");
    }
    if (isNeutralPoint()) {
      return java.security.spec.ECPoint.POINT_INFINITY;
    } else {
      /* Retrieve Affine coordinates: */
      scalePoint();
      // scalePoint above rewrote this point's own coordinate to affine form, so X and Y are read
      // as affine values.
      BigInteger x = ((FieldElement)coordinate.getX()).toBigInteger();
      BigInteger y = ((FieldElement)coordinate.getY()).toBigInteger();
      return new java.security.spec.ECPoint(x, y);
    }
  }


  /**
   * Encode this elliptic curve point according to the specified encoding method.
   *
   * @param encoder the encoding method
   * @return the point in byte coordinate representation, according to the specified encoding
   *         method.
   */
  public byte[] encodePoint(PointEncoders encoder) {
    return curve.encodePoint(this, encoder);
  }


  /**
   * Encode this elliptic curve point.
   *
   * @return the point in byte coordinate representation.
   */
  public byte[] encodePoint() {
    return curve.encodePoint(this);
  }


  @Override
  public int hashCode() {
    if (isNeutralPoint()) {
      // Every neutral point hashes to the curve's hash alone, whatever its coordinate holds,
      // matching equals.
      return (curve.hashCode() << 15);
    } else {
      /* Produce affine coordinates to compute hash of point: */
      scalePoint();
      // Scaling first lets different projective forms of one point hash alike; it changes this
      // point's stored coordinate.
      return (curve.hashCode() << 15) + (coordinate != null ? coordinate.hashCode() : 1);
    }
  }


  @Override
  public boolean equals(Object o) {
    /* Test for identity and class equality: */
    if (o == this) {
      return true;
    } else if (o == null || o.getClass() != ECPoint.class) {
      return false;
    } else {
      ECPoint otherPoint = (ECPoint)o;
      /* Points must lie on the same curve: */
      if (!curve.equals(otherPoint.curve)) {
        return false;
      }
      /* Both or none are the neutral element: */
      boolean thisNeutral = isNeutralPoint();
      // A neutral and a non-neutral point are never equal; two neutral points are always equal.
      if (thisNeutral != otherPoint.isNeutralPoint()) {
        return false;
      }
      /* Non-neutral points: coordinates must be equal: */
      return thisNeutral || coordinate == otherPoint.coordinate
          || coordinate.equals(otherPoint.coordinate);
    }
  }


  /**
   * Clones this point together with its coordinate.
   */
  @Override
  public ECPoint clone() {
    // Deep copy of the coordinate, without a repeated curve check.
    return new ECPoint(curve, coordinate != null ? coordinate.clone() : null, false);
  }


  @Override
  public String toString() {
    return isNeutralPoint() ? "neutral" : coordinate.toString();
  }

}
