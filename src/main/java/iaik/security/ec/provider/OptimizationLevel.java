package iaik.security.ec.provider;

/**
 * Trade-off between memory use and speed, from least memory to most speed.
 */
public enum OptimizationLevel {
  /**
   * Keep this order; it runs from least memory to most speed.
   */
  LIMITED_MEMORY, MEMORY, DEFAULT, SPEED, IMPROVED_SPEED, FULL_SPEED
}
