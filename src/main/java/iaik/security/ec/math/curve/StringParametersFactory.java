/*
 * Registers each standard BN parameter set that passes BigIntegerParametersFactory.isValid under
 * its name when the class loads, and serves lookups by that name.
 */
package iaik.security.ec.math.curve;

import java.util.concurrent.ConcurrentHashMap;

final class StringParametersFactory {

    private static final ConcurrentHashMap<String, BarretoNaehrigCurveParameters> parametersByName =
            new ConcurrentHashMap<>();

    static {
        for (final StandardBarretoNaehrigParameters param : StandardBarretoNaehrigParameters.ALL_CURVES) {
            register(param);
        }
    }

    private static void register(final StandardBarretoNaehrigParameters pStandardParam) {
        if (BigIntegerParametersFactory.isValid(pStandardParam)) {
            // Rejected sets are left out, so getByName returns null for them as for unknown names.
            parametersByName.put(pStandardParam.getName(), pStandardParam);
        }
    }

    static BarretoNaehrigCurveParameters getByName(final String pName) {
        return parametersByName.get(pName);
    }

}
