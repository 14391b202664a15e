package iaik.security.ec.math.curve;

import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;

/**
 * Factory class to generate an Ate Pairing on an Barreto-Naehrig curve.
 */
public final class AtePairingOverBarretoNaehrigCurveFactory {

    /**
     * Curve type to use for the curves.
     */
    private static final PrimeCurveTypes fixedCurveType = PrimeCurveTypes.PROJECTIVE;

    /**
     * Curve type to use if pairing is called w/o specifying the curve type explicitly.
     */
    private static PrimeCurveTypes defaultCurveType = null;

    static {
        // Memory-limited optimisation levels pick plain Jacobian as the default; all other levels
        // pick extended Jacobian.
        switch (ECCelerate.getOptimizationLevel()) {
            case LIMITED_MEMORY:
            case MEMORY:
                defaultCurveType = PrimeCurveTypes.JACOBIAN;
                break;
            default:
                defaultCurveType = PrimeCurveTypes.EXTENDED_JACOBIAN;
                break;
        }
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private AtePairingOverBarretoNaehrigCurveFactory() {
        // nothing to do
    }

    /**
     * Creates a pairing that supports several pairing types and parameterisations.
     *
     * @param curveType      type of the curve to be used
     * @param pairingType    type of the pairing
     * @param curveParameter the curve parameter {@link BarretoNaehrigCurveParameters}
     * @return the newly created pairing based on the given paramaterisation
     */
    private static Pairing createPairing(
            final PrimeCurveTypes curveType,
            final PairingTypes pairingType,
            final BarretoNaehrigCurveParameters curveParameter) {
        // Checked again here because the public overloads reach this with values they have already
        // checked, including the defaultCurveType.
        if (curveParameter == null || curveType == null || pairingType == null) {
            throw new NullPointerException("One of curveType, pairingTypes," +
                    " parameters is null!");
        }

        final PrimeCurveTypes type;
        switch (curveType) {
            // Affine is turned into projective because the G1 and G2 factories here are only given
            // projective, extended Jacobian or the default.
            case AFFINE:
            case PROJECTIVE:
                type = PrimeCurveTypes.PROJECTIVE;
                break;
            case EXTENDED_JACOBIAN:
                type = PrimeCurveTypes.EXTENDED_JACOBIAN;
                break;
            // Jacobian and unknown types take the optimisation-dependent default, which may be
            // extended Jacobian.
            case JACOBIAN:
            default:
                type = defaultCurveType;
                break;
        }
        // fixedCurveType is always set, so the pairing is always given PROJECTIVE while g1 and g2
        // use the mapped type.
        final PrimeCurveTypes cType =
                (fixedCurveType == null ? type : fixedCurveType);
        final AbstractWeierstrassCurve2 g1 =
                G1CurveFactory.createCurve(type, curveParameter);

        final AbstractWeierstrassCurve2 g2 =
                G2CurveFactory.createCurve(type, curveParameter);
        // TYPE_2 gives the Barreto-Naehrig specific pairing; every other type gives the generic
        // ate pairing.
        return pairingType == PairingTypes.TYPE_2 ?
                new BarretoNaehrigPairing(g1, g2, curveParameter, cType) :
                new GenericAtePairing(g1, g2, curveParameter, cType);
    }

    /**
     * Returns an Ate Pairing over a Barreto-Naehrig curve with the given parameter {@code x} and curves
     * of the given {@code curveType}.
     *
     * @param pairingType type of the pairing to generate
     * @param x           the curve parameter
     * @param curveType   the desired curve to be used
     * @return the pairing
     * @throws NullPointerException if any of the parameters is {@code null}.
     */
    public static Pairing getPairing(
            final PairingTypes pairingType,
            final BigInteger x, final PrimeCurveTypes curveType) {
        if (x == null || curveType == null || pairingType == null) {
            throw new NullPointerException("One of curveType, pairingTypes, x" +
                    " is null!");
        }

        final BarretoNaehrigCurveParameters parameters =
                BigIntegerParametersFactory.getParameters(x);
        return createPairing(curveType, pairingType, parameters);
    }

    /**
     * Returns an Ate Pairing over a Barreto-Naehrig curve with the given parameter {@code x} using the default
     * curve type.
     *
     * @param pairingType type of the pairing to generate
     * @param x           the curve parameter
     * @return the pairing
     * @throws NullPointerException if any of the parameters is {@code null}.
     */
    public static Pairing getPairing(
            final PairingTypes pairingType, final BigInteger x) {
        if (x == null || pairingType == null) {
            throw new NullPointerException("One of pairingTypes, x is null!");
        }
        // The default type is chosen when the class loads, so it follows the optimisation level in
        // force at that moment.
        return getPairing(pairingType, x, defaultCurveType);
    }

    /**
     * Returns an Ate Pairing over the Barreto-Naehrig curve with the given name and curves
     * of the given {@code curveType}.
     *
     * @param pairingType type of the pairing to generate
     * @param name        the name of the curve parameters
     * @param curveType   the desired curve to be used
     * @return the pairing
     * @throws NullPointerException if any of the parameters is {@code null}.
     */
    public static Pairing getPairing(
            final PairingTypes pairingType,
            final String name, final PrimeCurveTypes curveType) {
        if (name == null || curveType == null || pairingType == null) {
            throw new NullPointerException("One of curveType, pairingTypes," +
                    " name is null!");
        }

        final BarretoNaehrigCurveParameters parameters =
                StringParametersFactory.getByName(name);
        return createPairing(curveType, pairingType, parameters);
    }

    /**
     * Returns an Ate Pairing over the Barreto-Naehrig curve with the given name using the default
     * curve type.
     *
     * @param pairingType type of the pairing to generate
     * @param name        the name of the curve parameters
     * @return the pairing
     * @throws NullPointerException if any of the parameters is {@code null}.
     */
    public static Pairing getPairing(
            final PairingTypes pairingType, final String name) {
        if (name == null || pairingType == null) {
            throw new NullPointerException("One of pairingTypes, name is null!");
        }
        return getPairing(pairingType, name, defaultCurveType);
    }

    /**
     * Returns an Ate Pairing over a Barreto-Naehrig curve of the given bit length and curves of
     * the given {@code curveType}.
     *
     * @param pairingType the type of the pairing to generate
     * @param bitLength   the desired bit length
     * @param curveType   the desired curve to be used
     * @return the pairing
     * @throws IllegalArgumentException if bitLength is not positive
     * @throws NullPointerException     if any of the parameters is {@code null}.
     */
    public static Pairing getPairing(
            final PairingTypes pairingType,
            final int bitLength, final PrimeCurveTypes curveType) {
        if (curveType == null || pairingType == null) {
            throw new NullPointerException("One of curveType, pairingTypes is" +
                    " null!");
        }

        // bitLength is checked here because a null check cannot catch a bad int.
        if (bitLength <= 0) {
            throw new IllegalArgumentException("bitLength not positive!");
        }

        final BarretoNaehrigCurveParameters parameters =
                BitLengthParametersFactory.getParameters(bitLength);
        return createPairing(curveType, pairingType, parameters);
    }

    /**
     * Returns an Ate Pairing over a Barreto-Naehrig curve of the given bit length using the default
     * curve type.
     *
     * @param pairingType the type of the pairing to generate
     * @param bitLength   the desired bit length
     * @return the pairing
     * @throws IllegalArgumentException if bitLength is not positive
     * @throws NullPointerException     if {@code pairingTypes} is {@code null}.
     */
    public static Pairing getPairing(
            final PairingTypes pairingType, final int bitLength) {
        if (pairingType == null) {
            throw new NullPointerException("pairingTypes is null!");
        }
        if (bitLength <= 0) {
            throw new IllegalArgumentException("bitLength not positive!");
        }
        return getPairing(pairingType, bitLength, defaultCurveType);
    }
}
