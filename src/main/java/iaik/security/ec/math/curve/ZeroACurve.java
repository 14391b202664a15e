/*
 * Specializes the extended Jacobian curve to a = 0 over a prime field or an extension field.
 * Doubling drops the aZ^4 term, so M is just 3X^2, and the on-curve test omits the aX term.
 * Addition and the scaled operations come from the parent class. Doubling keeps the Z^2 cached in
 * each coordinate equal to the square of the new Z.
 */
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

	ZeroACurve(PrimeField field, BigInteger b, BigInteger order,
			ExtendedJacobianCoordinate generator) {
		super(field, Constants.BIG_0, b, order, generator);
	}

	ZeroACurve(PrimeField field, PrimeFieldElement b, BigInteger order,
			ExtendedJacobianCoordinate generator) {
		super(field, field.getZero(), b, order, generator);
	}

	/**
	 * The extension-field form takes its Frobenius mapper from the caller and uses the extension
	 * field's zero as a.
	 */
	ZeroACurve(ExtensionField field, ExtensionFieldElement b, BigInteger order,
			ExtendedJacobianCoordinate generator, FrobeniusMapper frobeniusMapper) {
		super(field, field.getZero(), b, order, generator, frobeniusMapper);
	}

	@Override
	public ECPoint doublePoint(ECPoint p) {
		ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) p.coordinate;
		GenericFieldElement z1 = c.zCoord;
		// Z = 0 is the neutral point, which doubles to itself.
		if (z1.isZero()) {
			return p;
		}

		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c.xCoord;
		PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c.yCoord;
		GenericFieldElement z1sqr = c.zSquared;

		PrimeCharacteristicFieldElement x1sqr = x1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y1sqr = y1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y1quad = y1sqr.squareOutOfPlace();
		// W = 2((X + Y^2)^2 - X^2 - Y^4) = 4XY^2, e.g. X = 1 and Y = 1 give 2(4 - 1 - 1) = 4;
		// addOutOfPlace keeps X^2 intact for M.
		PrimeCharacteristicFieldElement W = x1.add(y1sqr).square()
				.subtract(x1sqr.addOutOfPlace(y1quad)).multiplyBy2();
		// With a = 0, M = 3X^2 needs no Z^4 term; multiplyBy3 changes x1sqr in place, after its
		// last other use.
		PrimeCharacteristicFieldElement M = x1sqr.multiplyBy3();
		c.xCoord = M.squareOutOfPlace().subtract(W.multiplyBy2OutOfPlace());
		c.yCoord = M.multiply(W.subtract(c.xCoord)).subtract(y1quad.multiplyByPowerOf2(3));
		// (Y + Z)^2 - (Y^2 + Z^2) = 2YZ; the in-place add on y1sqr comes after Y^4 has been taken
		// from it.
		c.zCoord = y1.add(z1).square().subtract(y1sqr.add(z1sqr));
		c.zSquared = c.zCoord.squareOutOfPlace();
		return p;
	}

	@Override
	boolean isOnCurve(Coordinate p) {
		ExtendedJacobianCoordinate dP = (ExtendedJacobianCoordinate) p;
		PrimeCharacteristicFieldElement zSquare = (PrimeCharacteristicFieldElement) dP.zSquared;
		// Z^2 = 0 marks the neutral point, which counts as on the curve.
		if (zSquare.isZero()) {
			return true;
		}

		GenericFieldElement x = dP.xCoord;
		GenericFieldElement y2 = dP.getY().square();
		GenericFieldElement calculated_y2 = x.squareOutOfPlace();

		// The right side is bZ^6 + X^3, which is the equation y^2 = x^3 + b scaled by Z^6.
		calculated_y2 = fieldOps.mulOutOfPlace(zSquare, this.coefficientB).multiply(zSquare)
				.multiply(zSquare).add(calculated_y2.multiply(x));
		return y2.equals(calculated_y2);
	}
}
