package iaik.security.ec.math.common;

/**
 * Data precomputed for one value.
 */
public interface PrecomputationData {

  int getDataSize();

  /**
   * Returns the value the precomputed data was derived from.
   */
  Object getOriginalValue();

  Object getData();
}
