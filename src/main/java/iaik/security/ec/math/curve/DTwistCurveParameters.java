/*
 * Defines the D-type twist parameters: the twist coefficient is the curve coefficient element
 * scaled by the inverse of the sextic field's non-residue, and the twist type is TYPE_D.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;

import java.math.BigInteger;

final class DTwistCurveParameters extends AbstractCurveParameters {

    DTwistCurveParameters(BigInteger seed, BigInteger curveB) {
        super(seed, curveB);
    }

    @Override
    public ExtensionFieldElement getTwistCoefficient() {
        return getSexticField().getNonResidue().invert().multiplyByBase(getCoefficientElement());
    }

    @Override
    public TwistTypes getTwistType() {
        return TwistTypes.TYPE_D;
    }
}
