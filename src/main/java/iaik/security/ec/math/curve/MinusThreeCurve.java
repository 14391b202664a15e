/*
 * Specializes the extended Jacobian curve to a = -3. The constructors fix a as the field's
 * negation of 3. Doubling replaces the generic 3X^2 + aZ^4 term with a product that uses only the
 * cached Z^2. The on-curve test substitutes -3X for aX. Addition and the scaled operations are
 * inherited unchanged.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

final class MinusThreeCurve extends ExtendedCurve {

	MinusThreeCurve(PrimeField field, PrimeFieldElement b, BigInteger order,
			ExtendedJacobianCoordinate generator) {
		super(field, minusThree(field), b, order, generator);
	}

	MinusThreeCurve(PrimeField field, BigInteger b, BigInteger order,
			ExtendedJacobianCoordinate generator) {
		this(field, field.newElement(b), order, generator);
	}

	/**
	 * Computed in the field, so for the prime 7 the value is 7 - 3 = 4.
	 */
	private static PrimeFieldElement minusThree(PrimeField field) {
		return field.newElement(Constants.BIG_3).negate();
	}

	/**
	 * This version is optimized for curves in which the parameter a = -3.
	 */
	@Override
	public ECPoint doublePoint(ECPoint p) {
		ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) p.coordinate;
		PrimeFieldElement z1 = (PrimeFieldElement) c.zCoord;
		if (z1.isZero()) {
			return p;
		}

		PrimeFieldElement y1 = (PrimeFieldElement) c.yCoord;
		PrimeFieldElement x1 = (PrimeFieldElement) c.xCoord;
		PrimeFieldElement z1sqr = (PrimeFieldElement) c.zSquared;

		PrimeFieldElement y1sqr = y1.squareOutOfPlace();
		// s = X*Y^2 must be taken before the next line, whose x1.add turns X into X + Z^2 in
		// place.
		PrimeFieldElement s = x1.multiplyOutOfPlace(y1sqr);
		// m = 3(X - Z^2)(X + Z^2) = 3X^2 - 3Z^4, which equals 3X^2 + aZ^4 when a = -3; e.g. X = 2
		// and Z^2 = 1 give 3*1*3 = 9 = 12 - 3.
		PrimeFieldElement m = x1.subtractOutOfPlace(z1sqr).multiply(
				x1.add(z1sqr)).multiplyBy3();
		// W = m^2 - 8XY^2 becomes the new X.
		PrimeFieldElement W = m.squareOutOfPlace().subtract(
				s.multiplyByPowerOf2OutOfPlace(3));
		// (Y + Z)^2 - Y^2 - Z^2 = 2YZ gives the new Z without a separate multiplication; y1.add
		// alters only the old Y object, which c no longer needs.
		PrimeFieldElement H = y1.add(z1).square().subtract(y1sqr)
				.subtract(z1sqr);
		// New Y is m(4XY^2 - X3) - 8Y^4; multiplyByPowerOf2 turns s into 4s in place, after its
		// last other use.
		PrimeFieldElement S = s.multiplyByPowerOf2(2).subtract(W).multiply(m);
		PrimeFieldElement S2 = y1sqr.square().multiplyByPowerOf2(3);
		PrimeFieldElement newX = W;
		PrimeFieldElement newY = S.subtract(S2);
		PrimeFieldElement newZ = H;
		PrimeFieldElement newZSqr = newZ.squareOutOfPlace();

		c.xCoord = newX;
		c.yCoord = newY;
		c.zCoord = newZ;
		c.zSquared = newZSqr;

		return p;
	}

	@Override
	boolean isOnCurve(Coordinate coord) {
		ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) coord;
		FieldElement zSquare = (FieldElement) c.zSquared;
		// Z^2 = 0 marks the neutral point, which counts as on the curve.
		if (zSquare.isZero()) {
			return true;
		}
		FieldElement x = (FieldElement) c.xCoord;
		FieldElement y = (FieldElement) c.yCoord;
		FieldElement y2 = y.squareOutOfPlace();
		FieldElement x2 = x.squareOutOfPlace();
		// Checks Y^2 = X^3 + (-3X + bZ^2)Z^4, which is y^2 = x^3 - 3x + b with x = X/Z^2 and y =
		// Y/Z^3.
		FieldElement d = ((PrimeFieldElement) x).multiplyBy3OutOfPlace().negate()
				.add(zSquare.multiplyOutOfPlace(coefficientB));
		FieldElement v = d.multiply(zSquare).multiply(zSquare);

		return y2.equals(v.add(x2.multiply(x)));
	}
}
