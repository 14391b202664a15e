package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.GenericFieldElement;

/**
 * A generic interface for a point's coordinate.
 */
public interface Coordinate extends Cloneable {

  /**
   * Retrieve the x value of this coordinate.
   */
  GenericFieldElement getX();

  /**
   * Retrieve the y value of this coordinate.
   */
  GenericFieldElement getY();

  /**
   * Indicate whether this coordinate is rescaled to affine-like coordinates.
   *
   * @return true iff the coordinate is scaled.
   */
  boolean isScaled();

  /**
   * Covariant clone lets callers copy a coordinate without a cast; ECPoint relies on it to hand
   * out copies.
   */
  Coordinate clone();
}
