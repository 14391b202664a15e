package iaik.security.ec.math.curve;

/**
 * Coordinate systems of curves over binary fields.
 */
public enum BinaryCurveTypes implements CurveTypes {
  /**
   * Reordering the constants changes their ordinal values.
   */
  AFFINE, PROJECTIVE, JACOBIAN, LOPEZ_DAHAB
}
