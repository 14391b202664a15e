package iaik.security.ec.math.field;

/**
 * Interface for reducing operands.
 * 
 * @param <R> The type of the operand to reduce.
 */
interface Reducer<R extends PolynomialOperand> {

  /**
   * Reduces the given operand.
   * 
   * @param toReduce The operand to reduce.
   * 
   * @return The reduced operand.
   */
  public R apply(R toReduce);
  
}
