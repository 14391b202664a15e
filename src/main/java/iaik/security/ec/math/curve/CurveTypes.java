/*
 * Declares the public interface CurveTypes, which has no members.
 */
package iaik.security.ec.math.curve;

public interface CurveTypes {
}
