package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Curve over a field of prime characteristic whose points are kept in Jacobian
 * coordinates extended by Z^2.
 */
class ExtendedCurve extends JacobianCurve2 {

	ExtendedCurve(PrimeField field, PrimeFieldElement a, PrimeFieldElement b,
			BigInteger order, ExtendedJacobianCoordinate generator) {
		super(field, a, b, order, generator);
	}

	ExtendedCurve(PrimeField field, BigInteger a, BigInteger b, BigInteger order,
			ExtendedJacobianCoordinate generator) {
		this(field, field.newElement(a), field.newElement(b), order, generator);
	}

	ExtendedCurve(ExtensionField field, ExtensionFieldElement a,
			ExtensionFieldElement b, BigInteger order, ExtendedJacobianCoordinate generator) {
		super(field, a, b, order, generator);
	}

	ExtendedCurve(ExtensionField field, PrimeFieldElement a,
			PrimeFieldElement b, BigInteger order, ExtendedJacobianCoordinate generator) {
		super(field, a, b, order, generator, ExtendedJacobianFrobeniusMapper.getInstance2());
	}

	ExtendedCurve(ExtensionField field, ExtensionFieldElement a,
			ExtensionFieldElement b, BigInteger order,
			ExtendedJacobianCoordinate generator, FrobeniusMapper frobeniusMapper) {
		super(field, a, b, order, generator, frobeniusMapper);
	}

	/**
	 * Adds p2 into p1: the sum is written into p1's coordinate and p1 is returned, while p2's
	 * coordinate is only read. Both points must carry a Z^2 that matches their Z.
	 */
	@Override
	public ECPoint addPoint(ECPoint p1, ECPoint p2) {
		if (p2.isNeutralPoint()) {
			return p1;
		} else if (p1.isNeutralPoint()) {
			return p1.setCoordinate(p2.getCoordinate());
		}
		ExtendedJacobianCoordinate c1 = (ExtendedJacobianCoordinate) p1.coordinate;
		ExtendedJacobianCoordinate c2 = (ExtendedJacobianCoordinate) p2.coordinate;
		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c1.xCoord;
		PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c1.yCoord;
		PrimeCharacteristicFieldElement z1 = (PrimeCharacteristicFieldElement) c1.zCoord;
		GenericFieldElement z1sqr = c1.zSquared;

		PrimeCharacteristicFieldElement x2 = (PrimeCharacteristicFieldElement) c2.xCoord;
		PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) c2.yCoord;
		GenericFieldElement z2 = c2.zCoord;
		GenericFieldElement z2sqr = c2.zSquared;

		// U1 = X1*Z2^2, U2 = X2*Z1^2, S1 = Y1*Z2^3 and S2 = Y2*Z1^3; the cached squares save two
		// squarings.
		PrimeCharacteristicFieldElement u1 = x1.multiplyOutOfPlace(z2sqr);
		PrimeCharacteristicFieldElement u2 = x2.multiplyOutOfPlace(z1sqr);
		PrimeCharacteristicFieldElement s1 = y1.multiplyOutOfPlace(z2)
				.multiply(z2sqr);
		PrimeCharacteristicFieldElement s2 = y2.multiplyOutOfPlace(z1).multiply(z1sqr);

		PrimeCharacteristicFieldElement h = u2.subtract(u1);
		// h2 is (2h)^2 = 4h^2 and h3 is h*4h^2, e.g. h = 3 gives 36 and 108; r carries the
		// matching factor 2.
		PrimeCharacteristicFieldElement h2 = h.multiplyBy2OutOfPlace().square();
		PrimeCharacteristicFieldElement h3 = h.multiplyOutOfPlace(h2);
		PrimeCharacteristicFieldElement r = s2.subtract(s1).multiplyBy2();
		// Calls without OutOfPlace change their receiver: u1 becomes U1*h2 here, and x3 must be
		// computed before the next statement reduces u1h2 by it.
		PrimeCharacteristicFieldElement u1h2 = u1.multiply(h2);

		PrimeCharacteristicFieldElement x3 = r.squareOutOfPlace().subtract(h3)
				.subtract(u1h2.multiplyBy2OutOfPlace());
		PrimeCharacteristicFieldElement y3 = u1h2.subtract(x3).multiply(r)
				.subtract(s1.multiply(h3).multiplyBy2());
		// h == 0 means equal x values: r == 0 is the doubling case, otherwise the result is neutral
		if (h.isZero()) {
			if (r.isZero()) {
				return doublePoint(p1);
			} else {
				return getNeutralPoint();
			}
		}

		// new Z and Z^2
		PrimeCharacteristicFieldElement z3 = z1.add(z2).square().subtract(z1sqr)
				.subtract(z2sqr).multiply(h);
		// z3 is ((Z1+Z2)^2 - Z1^2 - Z2^2)*h = 2*Z1*Z2*h, found from the cached squares; z1.add
		// changes only the old Z of p1, which is replaced below.
		PrimeCharacteristicFieldElement z3sqr = z3.squareOutOfPlace();
		c1.xCoord = x3;
		c1.yCoord = y3;
		c1.zCoord = z3;

		// Z^2 is always replaced together with Z, since the curve check and the additions read the
		// cached value.
		c1.zSquared = z3sqr;
		return p1;
	}

	/**
	 * The formula treats p2's Z as one: U1 = X1 and S1 = Y1, and neither Z nor Z^2 of p2 is read.
	 * The sum is written into p1.
	 */
	@Override
	public ECPoint mixedAddPoint(ECPoint p1, ECPoint p2) {
		if (p2.isNeutralPoint()) {
			return p1;
		} else if (p1.isNeutralPoint()) {
			return p1.setCoordinate(p2.getCoordinate());
		}
		ExtendedJacobianCoordinate c1 = (ExtendedJacobianCoordinate) p1.coordinate;
		ExtendedJacobianCoordinate c2 = (ExtendedJacobianCoordinate) p2.coordinate;
		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c1.xCoord;
		PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c1.yCoord;
		GenericFieldElement z1 = c1.zCoord;
		PrimeCharacteristicFieldElement z1sqr = (PrimeCharacteristicFieldElement) c1.zSquared;

		PrimeCharacteristicFieldElement x2 = (PrimeCharacteristicFieldElement) c2.xCoord;
		PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) c2.yCoord;

		PrimeCharacteristicFieldElement u2 = x2.multiplyOutOfPlace(z1sqr);
		PrimeCharacteristicFieldElement s2 = y2.multiplyOutOfPlace(z1).multiply(z1sqr);

		PrimeCharacteristicFieldElement h = u2.subtract(x1);
		PrimeCharacteristicFieldElement hs = h.squareOutOfPlace();
		// h2 is 4*h^2 built from hs, which is kept for the new Z below.
		PrimeCharacteristicFieldElement h2 = hs.multiplyByPowerOf2OutOfPlace(2);
		PrimeCharacteristicFieldElement h3 = h.multiplyOutOfPlace(h2);
		PrimeCharacteristicFieldElement r = s2.subtract(y1).multiplyBy2();
		PrimeCharacteristicFieldElement xh2 = x1.multiply(h2);

		PrimeCharacteristicFieldElement x3 = r.squareOutOfPlace().subtract(h3)
				.subtract(xh2.multiplyBy2OutOfPlace());
		PrimeCharacteristicFieldElement y3 = xh2.subtract(x3).multiply(r)
				.subtract(y1.multiply(h3).multiplyBy2());

		// h == 0 means equal x values: r == 0 is the doubling case, otherwise the result is neutral
		if (h.isZero()) {
			if (r.isZero()) {
				// p2 is cloned so the doubling leaves p2 unchanged.
				return scaledDoublePoint(p2.clone());
			} else {
				return getNeutralPoint();
			}
		}

		// new Z and Z^2
		PrimeCharacteristicFieldElement z3 = h.add(z1).square().subtract(z1sqr.add(hs));
		// z3 is (h+Z1)^2 - Z1^2 - h^2 = 2*Z1*h, e.g. Z1 = 1 and h = 3 give 16 - 1 - 9 = 6; the
		// in-place add alters h and the old Z1^2 after their last use.
		PrimeCharacteristicFieldElement z3sqr = z3.squareOutOfPlace();

		c1.xCoord = x3;
		c1.yCoord = y3;
		c1.zCoord = z3;

		c1.zSquared = z3sqr;
		return p1;
	}

	/**
	 * Both points are taken with Z = 1, so X and Y are compared and combined directly. Equal X
	 * with equal Y doubles p1; equal X with different Y means p2 = -p1, and p1 becomes neutral.
	 */
	@Override
	public ECPoint scaledAddPoint(ECPoint p1, ECPoint p2) {
		if (p2.isNeutralPoint()) {
			return p1;
		} else if (p1.isNeutralPoint()) {
			return p1.setCoordinate(p2.getCoordinate());
		}

		ExtendedJacobianCoordinate c1 = (ExtendedJacobianCoordinate) p1.coordinate;
		ExtendedJacobianCoordinate c2 = (ExtendedJacobianCoordinate) p2.coordinate;
		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c1.xCoord;
		PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c1.yCoord;

		if (x1.equals(c2.xCoord)) {
			if (y1.equals(c2.yCoord)) {
				return scaledDoublePoint(p1);
			}
			return p1.setNeutralPoint();
		}

		PrimeCharacteristicFieldElement x2 = (PrimeCharacteristicFieldElement) c2.getX();
		PrimeCharacteristicFieldElement y2 = (PrimeCharacteristicFieldElement) c2.getY();

		PrimeCharacteristicFieldElement h = x2.subtract(x1);
		PrimeCharacteristicFieldElement hh = h.squareOutOfPlace().multiplyByPowerOf2(2);
		PrimeCharacteristicFieldElement i = h.multiplyOutOfPlace(hh);
		PrimeCharacteristicFieldElement r = y2.subtract(y1).multiplyBy2();
		PrimeCharacteristicFieldElement xh2 = x1.multiply(hh);

		PrimeCharacteristicFieldElement x3 = r.squareOutOfPlace()
				.subtract(i).subtract(xh2.multiplyBy2OutOfPlace());
		PrimeCharacteristicFieldElement y3 = xh2.subtract(x3).multiply(r)
				.subtract(y1.multiply(i).multiplyBy2());
		// With both Z = 1 the new Z is 2h, and its square 4h^2 is already hh, e.g. h = 5 gives Z =
		// 10 and Z^2 = 100.
		PrimeCharacteristicFieldElement z3 = h.multiplyBy2();

		c1.xCoord = x3;
		c1.yCoord = y3;
		c1.zCoord = z3;
		c1.zSquared = hh;
		return p1;
	}

	/**
	 * Doubles p in place. Z = 0 marks the neutral point, which doubles to itself.
	 */
	@Override
	public ECPoint doublePoint(ECPoint p) {
		ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) p.coordinate;
		GenericFieldElement z1 = c.zCoord;
		if (z1.isZero()) {
			return p;
		}

		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c.xCoord;
		PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c.yCoord;
		PrimeCharacteristicFieldElement z1sqr = (PrimeCharacteristicFieldElement) c.zSquared;

		PrimeCharacteristicFieldElement x1sqr = x1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y1sqr = y1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y1quad = y1sqr.squareOutOfPlace();
		// W = 2*((X1+Y^2)^2 - X1^2 - Y^4) = 4*X1*Y^2, computed with squarings only.
		PrimeCharacteristicFieldElement W = x1.add(y1sqr).square().subtract(x1sqr)
				.subtract(y1quad).multiplyBy2();
		// M = 3*X1^2 + a*Z^4, with Z^4 taken from the cached Z^2.
		PrimeCharacteristicFieldElement M = x1sqr.multiplyBy3().add(
				fieldOps.mul(z1sqr.squareOutOfPlace(), this.coefficientA));
		// X3 must be set before the next line, which subtracts it from W in place.
		c.xCoord = M.squareOutOfPlace().subtract(W.multiplyBy2OutOfPlace());
		c.yCoord = M.multiply(W.subtract(c.xCoord)).subtract(y1quad.multiplyByPowerOf2(3));
		// (Y+Z)^2 - Y^2 - Z^2 = 2*Y*Z; y1.add changes only the old Y object, which c no longer
		// holds.
		c.zCoord = y1.add(z1).square().subtract(y1sqr).subtract(z1sqr);
		c.zSquared = c.zCoord.squareOutOfPlace();
		return p;
	}

	/**
	 * p must have Z = 1, so Z^4 = 1 and M = 3*X^2 + a. The new Z is 2Y and its square 4Y^2 comes
	 * from Y^2, e.g. Y = 3 gives Z = 6 and Z^2 = 36.
	 */
	@Override
	public ECPoint scaledDoublePoint(ECPoint p) {
		if (p.isNeutralPoint()) {
			return p;
		}
		ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) p.coordinate;
		PrimeCharacteristicFieldElement x1 = (PrimeCharacteristicFieldElement) c.xCoord;
		PrimeCharacteristicFieldElement y1 = (PrimeCharacteristicFieldElement) c.yCoord;
		PrimeCharacteristicFieldElement x1sqr = x1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y1sqr = y1.squareOutOfPlace();
		PrimeCharacteristicFieldElement y1quad = y1sqr.squareOutOfPlace();
		PrimeCharacteristicFieldElement W = x1.add(y1sqr).square().subtract(x1sqr)
				.subtract(y1quad).multiplyBy2();
		PrimeCharacteristicFieldElement M = fieldOps.add2(x1sqr.multiplyBy3(),
				this.coefficientA);
		c.xCoord = M.squareOutOfPlace().subtract(W.multiplyBy2OutOfPlace());
		c.yCoord = M.multiply(W.subtract(c.xCoord)).subtract(y1quad.multiplyByPowerOf2(3));
		c.zCoord = y1.multiplyBy2();
		c.zSquared = y1sqr.multiplyByPowerOf2(2);
		return p;
	}

	/**
	 * The cached Z^2 is set to one, which matches only a Z of one, so the parent rescaling must
	 * leave Z at one.
	 */
	@Override
	ECPoint scalePoint2(ECPoint p, GenericFieldElement zInv) {
		super.scalePoint2(p, zInv);
		((ExtendedJacobianCoordinate) p.coordinate).zSquared = getPrimeField()
				.getOne();
		return p;
	}

	/**
	 * Checks Y^2 = X^3 + a*X*Z^4 + b*Z^6, the form of y^2 = x^3 + a*x + b with x = X/Z^2 and y =
	 * Y/Z^3. Z^2 = 0 is the neutral point and passes.
	 */
	@Override
	boolean isOnCurve(Coordinate p) {
		ExtendedJacobianCoordinate dP = (ExtendedJacobianCoordinate) p;
		PrimeCharacteristicFieldElement zSquare = (PrimeCharacteristicFieldElement) dP.zSquared;
		if (zSquare.isZero()) {
			return true;
		}

		PrimeCharacteristicFieldElement x = (PrimeCharacteristicFieldElement) dP.xCoord;
		GenericFieldElement y2 = dP.yCoord.squareOutOfPlace();
		GenericFieldElement x2 = x.squareOutOfPlace();

		// (a*X + b*Z^2)*Z^2*Z^2 gives a*X*Z^4 + b*Z^6 from the cached square.
		return y2.equals(fieldOps.mulOutOfPlace(x, this.coefficientA)
				.add(fieldOps.mulOutOfPlace(zSquare, this.coefficientB))
				.multiply(zSquare).multiply(zSquare)
				.add(x2.multiply(x)));
	}

	/**
	 * The neutral point has X = Y = 1 and both Z and Z^2 zero; the neutral checks above test these
	 * zeros.
	 */
	ExtendedJacobianCoordinate newNeutralJacobian() {
		return new ExtendedJacobianCoordinate(getPrimeField().getOne(),
				getPrimeField().getOne(), getPrimeField().getZero(), getPrimeField().getZero());
	}

	ExtendedJacobianCoordinate newJacobian(GenericFieldElement x,
			GenericFieldElement y) {
		return new ExtendedJacobianCoordinate(x, y);
	}

	@Override
	public String toString() {
		return "ext. " + super.toString();
	}

	@Override
	JacobianCoordinate createJacobianCoordinate(GenericFieldElement x,
			GenericFieldElement y) {
		return newJacobian(x, y);
	}

	@Override
	JacobianCoordinate createNeutralCoordinate() {
		return newNeutralJacobian();
	}

	@Override
	Coordinate newCoordinate(GenericFieldElement x, GenericFieldElement y) {
		return newJacobian(x, y);
	}

	@Override
	Coordinate newNeutralCoordinate() {
		return newNeutralJacobian();
	}

}
