package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.GenericFieldElement;

/**
 * A projective coordinate in the projective coordinate system with coordinates
 * (X : Y : Z), where z!=0 and the corresponding point is given by (x, y)=(X/Z,
 * Y/Z).
 * <p>
 * Coordinate doesn't have mutators and is therefore thread safe.
 * 
 */
class ProjectiveCoordinate implements Coordinate {

  /**
   * The x-coordinate.
   */
  GenericFieldElement xCoord;

  /**
   * The y-coordinate.
   */
  GenericFieldElement yCoord;

  /**
   * The z-coordinate.
   */
  GenericFieldElement zCoord;

  /**
   * Constructs a new ProjectiveCoordinate.
   * 
   * @param x
   *          x
   * @param y
   *          y
   * @param z
   *          z
   */
  public ProjectiveCoordinate(GenericFieldElement x, GenericFieldElement y,
      GenericFieldElement z) {
    // All three parts must be present; a null would only fail later inside field arithmetic, so it
    // is rejected here with IllegalArgumentException.
    if (x != null && y != null && z != null) {
      xCoord = x;
      yCoord = y;
      zCoord = z;
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Constructs a new ProjectiveCoordinate.
   * @param x x
   * @param y y
   */
  public ProjectiveCoordinate(GenericFieldElement x, GenericFieldElement y) {
    // Z = 1 makes (X : Y : 1) the point (x, y) itself, so isScaled() is true for a coordinate
    // built this way. A null x fails here with NullPointerException before the null check runs.
    this(x, y, x.getField().getOne());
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
   * Returns the z {@link GenericFieldElement} of the coordinate.
   * @return the z {@link GenericFieldElement} of the coordinate.
   */
  public GenericFieldElement getZ() {
    return zCoord.clone();
  }

  /**
   * (non-Javadoc)
   * @see iaik.security.ec.math.curve.Coordinate#isScaled()
   */
  @Override
  public boolean isScaled() {
    return zCoord.isOne();
  }

  /**
   * Returns a copy of this Coordinate.
   * @return a copy of this coordinate.
   */
  public ProjectiveCoordinate copy() {
    return new ProjectiveCoordinate(xCoord.clone(), yCoord.clone(),
        zCoord.clone());
  }

  /**
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (o == null || o.getClass() != ProjectiveCoordinate.class) {
      return false;
    }

    final ProjectiveCoordinate point = (ProjectiveCoordinate) o;

    // Projective equality: X1/Z1 == X2/Z2 is tested as X1*Z2 == X2*Z1, with no inversion, so (2 :
    // 4 : 2) equals (1 : 2 : 1).
    return xCoord.multiplyOutOfPlace(point.zCoord).equals(
        point.xCoord.multiplyOutOfPlace(zCoord))
        && yCoord.multiplyOutOfPlace(point.zCoord).equals(
            point.yCoord.multiplyOutOfPlace(zCoord));
  }

  /**
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash mixes the raw X, Y and Z, so two equal but differently scaled coordinates can hash
    // differently; hashing only agrees with equals for coordinates with the same Z.
    return (yCoord.hashCode() << 24) + (zCoord.hashCode() << 8)
        + xCoord.hashCode();
  }

  /**
   * returns a human-readable representation of this coordinate.
   * @return "(xCoord : yCoord : zCoord)"
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(").append(xCoord).append(" : ").append(yCoord).append(" : ")
        .append(zCoord).append(")");

    return sb.toString();
  }

  /**
   * Returns a copy of this Coordinate.
   * @return a copy of this coordinate.
   */
  @Override
  public ProjectiveCoordinate clone() {
    return copy();
  }

  /**
   * Returns a (generic) copy of this coordinate.
   * @return a (generic) copy of this coordinate.
   */
  public Coordinate copyAsCoordinate() {
    return copy();
  }

}
