package iaik.security.ec.math.curve;

/**
 * Coordinate systems of curves over prime fields.
 */
public enum PrimeCurveTypes implements CurveTypes {
  /**
   * Each constant is a CurveTypes value, so these coordinate systems can be passed wherever a
   * CurveTypes is expected.
   */
  AFFINE, PROJECTIVE, JACOBIAN, EXTENDED_JACOBIAN
}
