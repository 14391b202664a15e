package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.GenericFieldElement;

/**
 * An affine coordinate in the affine coordinate system with coordinates (x, y)
 * of a point.
 * <p>
 * Coordinate doesn't have mutators and is therefore thread safe.
 * 
 */
final class AffineCoordinate implements Coordinate {

  /**
   * The x-coordinate.
   */
  GenericFieldElement xCoord;

  /**
   * The y-coordinate.
   */
  GenericFieldElement yCoord;

  /**
   * Constructs a new AffineCoordinate.
   * 
   * @param x
   *          x
   * @param y
   *          y
   */
  public AffineCoordinate(GenericFieldElement x, GenericFieldElement y) {
    if (x != null && y != null) {
      xCoord = x;
      yCoord = y;
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * (non-Javadoc)
   * @see iaik.security.ec.math.curve.Coordinate#getX()
   */
  public GenericFieldElement getX() {
    return xCoord.clone();
  }

  /**
   * (non-Javadoc)
   * @see iaik.security.ec.math.curve.Coordinate#getY()
   */
  public GenericFieldElement getY() {
    return yCoord.clone();
  }

  /**
   * (non-Javadoc)
   * @see iaik.security.ec.math.curve.Coordinate#isScaled()
   */
  @Override
  public boolean isScaled() {
    // Affine points carry no Z, so they are always treated as scaled.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    // An exact class match is required, so an affine coordinate never equals a projective
    // coordinate for the same point.
    if (o == null || o.getClass() != AffineCoordinate.class) {
      return false;
    }

    final AffineCoordinate point = (AffineCoordinate) o;

    // The comparison is direct, because affine representations are unique.
    return xCoord.equals(point.xCoord) && yCoord.equals(point.yCoord);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return (yCoord.hashCode() << 24) + xCoord.hashCode();
  }

  /**
   * returns a human-readable representation of this coordinate.
   * @return "(xCoord, yCoord)"
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(").append(xCoord).append(", ").append(yCoord).append(")");
    return sb.toString();
  }

  /**
   * Returns a copy of this AffineCoordinate.
   * @return a copy of this AffineCoordinate
   */
  public AffineCoordinate copy() {
    return new AffineCoordinate(xCoord.clone(), yCoord.clone());
  }

  /**
   * Returns a copy of this AffineCoordinate.
   * @return a copy of this AffineCoordinate
   */
  @Override
  public AffineCoordinate clone() {
    return copy();
  }

}
