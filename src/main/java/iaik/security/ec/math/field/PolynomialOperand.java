package iaik.security.ec.math.field;

/**
 * Marker for the multi-word operands that a {@link Reducer} works on: {@link MultiWordInteger}
 * (prime fields) and {@link GF2Polynomial} (binary fields). Their arithmetic methods differ in
 * whether they work in place, so they are not declared here.
 */
interface PolynomialOperand extends Cloneable {
}
