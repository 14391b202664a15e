package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.Pair;
import iaik.security.ec.math.field.GenericFieldElement;

/**
 * A coordinate consisting of a pair of points.
 * It is used to represent points on a product curve.
 */
final class PairCoordinate implements Coordinate {

  /**
   * The underlying point pair.
   */
  final Pair<ECPoint,ECPoint> points;

  /**
   * Creates a new instance of {@link PairCoordinate} containing the two points given.
   *
   * @param p The first point to be paired.
   * @param q The second point to be paired.
   */
  PairCoordinate(final ECPoint p, final ECPoint q) {

    // Stores p and q themselves; clone() is what makes independent copies.
    this.points = Pair.newInstance(p, q);
  }

  /**
   * Not supported for a pair of points.
   *
   * @return An exception is thrown.
   */
  @Override
  public GenericFieldElement getX() {
    // A pair has no single field coordinate, so code must reach the component points through the
    // points field.
    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Not supported for a pair of points.
   *
   * @return An exception is thrown.
   */
  @Override
  public GenericFieldElement getY() {
    throw new UnsupportedOperationException("There is no implementation for this operation!");
  }

  /**
   * Returns whether both points are scaled.
   *
   * @return True, if both points are scaled.
   */
  @Override
  public boolean isScaled() {

    // The pair counts as scaled only when both components are.
    return this.points.getFirst().isScaled() && this.points.getSecond().isScaled();
  }

  /**
   * Checks whether the given object refers to a {@link PairCoordinate} having the same entries.
   *
   * @param obj The object for which the equality is tested.
   * @return True, if the given object is a {@link PairCoordinate} consisting of the same two points.
   */
  @Override
  public boolean equals(final Object obj) {

    if (obj == this) {
      return true;
    } else if (obj == null || obj.getClass() != PairCoordinate.class) {
      return false;
    }

    final PairCoordinate cont = (PairCoordinate) obj;

    return this.points.equals(cont.points);
  }

  /**
   * Returns a hash code value for the {@link PairCoordinate}.
   *
   * @return The hash code for this {@link PairCoordinate}.
   */
  @Override
  public int hashCode() {

    return this.points.hashCode();
  }

  /**
   * Creates a new copy of this object.
   *
   * @return A clone of this {@link PairCoordinate}.
   */
  @Override
  public PairCoordinate clone() {

    // Both components are cloned so the copy shares no points with the original.
    final ECPoint p = this.points.getFirst().clone();
    final ECPoint q = this.points.getSecond().clone();

    return new PairCoordinate(p, q);
  }

  /**
   * Returns a textual representation of this Coordinate.
   *
   * @return A {@link String} representing the {@link PairCoordinate} in the form (p, q).
   */
  @Override
  public String toString() {

    return "(" + this.points.getFirst() + ", " + this.points.getSecond() + ")";
  }
}
