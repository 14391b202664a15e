package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Extended Jacobian curve whose parameter a is zero.
 */
final class ZeroACurve extends ExtendedCurve {

	ZeroACurve(PrimeField field, BigInteger b, BigInteger h,
			ExtendedJacobianCoordinate n) {
		super(field, Constants.BIG_0, b, h, n);
	}

	ZeroACurve(PrimeField field, PrimeFieldElement element, BigInteger h,
			ExtendedJacobianCoordinate n) {
		super(field, field.getZero(), element, h, n);
	}

	ZeroACurve(ExtensionField field, ExtensionFieldElement element, BigInteger h,
			ExtendedJacobianCoordinate n, FrobeniusMapper frobeniusMapper) {
		super(field, field.getZero(), element, h, n, frobeniusMapper);
	}

	/**
	 * With a = 0 the term a*Z^4 vanishes, so M = 3*X^2, and the cached Z^2 is read only for the
	 * new Z = 2*Y*Z. Z = 0 is the neutral point and is returned as is.
	 */
	@Override
	public ECPoint doublePoint(ECPoint x) {
		ExtendedJacobianCoordinate dX = (ExtendedJacobianCoordinate) x.coordinate;
		GenericFieldElement y1 = dX.zCoord;
		if (y1.isZero()) {
			return x;
		}

		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) dX.xCoord;
		PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) dX.yCoord;
		GenericFieldElement y1sqr = dX.zSquared;

		PrimeCharacteristicFieldElement x1sqr = x1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y2sqr = y2.squareOutOfPlace();
		PrimeCharacteristicFieldElement y2qa = y2sqr.squareOutOfPlace();
		// addOutOfPlace keeps x1sqr intact for M on the next line.
		PrimeCharacteristicFieldElement W = x1.add(y2sqr).square()
				.subtract(x1sqr.addOutOfPlace(y2qa)).multiplyBy2();
		PrimeCharacteristicFieldElement M = x1sqr.multiplyBy3();
		dX.xCoord = M.squareOutOfPlace().subtract(W.multiplyBy2OutOfPlace());
		dX.yCoord = M.multiply(W.subtract(dX.xCoord)).subtract(y2qa.multiplyByPowerOf2(3));
		dX.zCoord = y2.add(y1).square().subtract(y2sqr.add(y1sqr));
		dX.zSquared = dX.zCoord.squareOutOfPlace();
		return x;
	}

	/**
	 * Checks Y^2 = X^3 + b*Z^6; Z^2 = 0 is the neutral point and passes. For example Z^2 = 4 makes
	 * the b term 64*b.
	 */
	@Override
	boolean isOnCurve(Coordinate p) {
		ExtendedJacobianCoordinate dP = (ExtendedJacobianCoordinate) p;
		PrimeCharacteristicFieldElement zSquare = (PrimeCharacteristicFieldElement) dP.zSquared;
		if (zSquare.isZero()) {
			return true;
		}

		GenericFieldElement x = dP.xCoord;
		GenericFieldElement y2 = dP.getY().square();
		GenericFieldElement calculated_y2 = x.squareOutOfPlace();

		calculated_y2 = fieldOps.mulOutOfPlace(zSquare, this.coefficientB).multiply(zSquare)
				.multiply(zSquare).add(calculated_y2.multiply(x));
		return y2.equals(calculated_y2);
	}
}
