/*
 * Defines the M-type twist parameters: the twist coefficient is the curve coefficient element
 * scaled by the sextic field's non-residue itself, not its inverse, and the twist type is TYPE_M.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;

import java.math.BigInteger;

final class MTwistCurveParameters extends AbstractCurveParameters {

    MTwistCurveParameters(BigInteger seed, BigInteger curveB) {
        super(seed, curveB);
    }

    @Override
    public ExtensionFieldElement getTwistCoefficient() {
        return getSexticField().getNonResidue().multiplyByBase(getCoefficientElement());
    }

    @Override
    public TwistTypes getTwistType() {
        return TwistTypes.TYPE_M;
    }
}
