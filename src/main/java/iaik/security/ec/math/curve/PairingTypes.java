package iaik.security.ec.math.curve;

/**
 * Types of pairings e: G1 x G2 -&gt; GT, after Galbraith, Paterson and Smart: for type 2 an efficiently computable
 * isomorphism from G2 to G1 is known, for type 3 none is.
 */
public enum PairingTypes {
    /**
     * Reordering the constants changes their ordinal values.
     */
    TYPE_2, TYPE_3
}
