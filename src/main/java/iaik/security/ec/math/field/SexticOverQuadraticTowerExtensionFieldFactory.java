package iaik.security.ec.math.field;

import iaik.security.ec.math.common.Pair;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shares one sextic tower field per quadratic field and non-residue.
 */
public final class SexticOverQuadraticTowerExtensionFieldFactory {
    /**
     * Lookups rely on equals and hashCode of the pair, and so of the quadratic field and the
     * non-residue.
     */
    private final static ConcurrentHashMap<Pair<QuadraticExtensionField, QuadraticExtensionFieldElement>, SexticOverQuadraticTowerExtensionField> fieldCache = new ConcurrentHashMap<Pair<QuadraticExtensionField, QuadraticExtensionFieldElement>, SexticOverQuadraticTowerExtensionField>();

    /**
     * Returns the sextic extension of the given quadratic field by the non-residue
     * SexticOverQuadraticTowerExtensionField.findNonResidue chooses.
     */
    public static SexticOverQuadraticTowerExtensionField getField(final QuadraticExtensionField quadraticField) {
        // The chosen non-residue goes through the same cache. Calls that find equal non-residues
        // share one field.
        return getField(quadraticField, SexticOverQuadraticTowerExtensionField.findNonResidue(quadraticField));
    }

    /**
     * Returns the sextic extension of the given quadratic field by X^6 = nonResidue, which must be
     * neither a square nor a cube.
     */
    public static SexticOverQuadraticTowerExtensionField getField(final QuadraticExtensionField quadraticField,
            final QuadraticExtensionFieldElement nonResidue) {
        if (quadraticField == null || nonResidue == null) {
            throw new NullPointerException("quadraticField and nonResidue must not be null!");
        }
        // Elements change in place, so the key and the field each get their own copy.
        final Pair<QuadraticExtensionField, QuadraticExtensionFieldElement> key =
                Pair.newInstance(quadraticField, nonResidue.clone());

        SexticOverQuadraticTowerExtensionField result = fieldCache.get(key);

        if (result == null) { // it does not matter if it is initialized twice. This does not have a negative impact
            // A second copy, so the field and the cache key never share a mutable element.
            final SexticOverQuadraticTowerExtensionField toCache =
                    new SexticOverQuadraticTowerExtensionField(quadraticField, nonResidue.clone());

            /* need to take care of race conditions */
            result = fieldCache.putIfAbsent(key, toCache);
            // putIfAbsent returns the earlier value. Null means this call's field was stored.
            if (result == null) {
                result = toCache; /* if initiated concurrently, the field cached first is used */
            }
        }

        return result;
    }

    private SexticOverQuadraticTowerExtensionFieldFactory() {
        // Never called
    }
}
