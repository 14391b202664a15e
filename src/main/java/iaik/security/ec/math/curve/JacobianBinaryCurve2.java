package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/**
 * Binary-field curve y^2 + xy = x^3 + a*x^2 + b in Jacobian-style coordinates (X, Y, Z) standing
 * for the affine point (X/Z^2, Y/Z^3); a Z of zero marks the neutral point.
 */
class JacobianBinaryCurve2 extends BinaryCurve {

  JacobianBinaryCurve2(BinaryField field, BigInteger curveA, BigInteger curveB,
      BigInteger order, JacobianCoordinate basePoint)
      {
    this(field, field.newElement(curveA), field.newElement(curveB), order, basePoint);
  }

  JacobianBinaryCurve2(BinaryField field, BinaryFieldElement curveA, BinaryFieldElement curveB,
      BigInteger order, JacobianCoordinate basePoint)
      {
    super(field, curveA, curveB, order, basePoint);
  }

  @Override
  public ECPoint addPoint(ECPoint p, ECPoint q) {
    // Adding the neutral point changes nothing; p is returned as is, without a copy.
    if (q.isNeutralPoint()) {
      return p;
    }

    // p is neutral, so the sum is q: p takes q's coordinate and q is left unchanged.
    if (p.isNeutralPoint()) {
      return p.setCoordinate(q.getCoordinate());
    }

    // The result is written back into p's coordinate object, so p is mutated in place and
    // returned; q is only read.
    final JacobianCoordinate pCoord = (JacobianCoordinate) p.coordinate;
    final JacobianCoordinate qCoord = (JacobianCoordinate) q.coordinate;

    final BinaryFieldElement px = (BinaryFieldElement) pCoord.xCoord;
    final BinaryFieldElement py = (BinaryFieldElement) pCoord.yCoord;
    final BinaryFieldElement pz = (BinaryFieldElement) pCoord.zCoord;
    final BinaryFieldElement qx = (BinaryFieldElement) qCoord.xCoord;
    final BinaryFieldElement qy = (BinaryFieldElement) qCoord.yCoord;
    final BinaryFieldElement qz = (BinaryFieldElement) qCoord.zCoord;

    // bring both points to a common denominator (out of place multiplications!)
    final PrecomputationData z1Precomputation = pz.squareOutOfPlace().getPrecomputationData();
    final PrecomputationData z2Precomputation = qz.squareOutOfPlace().getPrecomputationData();
    // Out-of-place products keep px, qx, py and qy intact, because the later steps for T2 and h
    // read qx and qy again.
    final BinaryFieldElement a = px.multiplyOutOfPlace(z2Precomputation);
    final BinaryFieldElement b = qx.multiplyOutOfPlace(z1Precomputation);
    final BinaryFieldElement c =
      py.multiplyOutOfPlace(z2Precomputation).multiply(qz);
    final BinaryFieldElement d =
      qy.multiplyOutOfPlace(z1Precomputation).multiply(pz);

    // u = a + b
    final BinaryFieldElement u = a.add(b, false);

    // compute precomputation data for u^3 later
    final PrecomputationData uPrecomputation = u.getPrecomputationData();
    // T1 = c + d
    final BinaryFieldElement t1 = c.add(d, false);
    // s = pz * u
    final BinaryFieldElement s = pz.multiplyOutOfPlace(uPrecomputation);
    // compute precomputation data for T2 later
    final PrecomputationData sPrecomputation = s.getPrecomputationData();
    // T2 = qx * T1 + qy * s
    final BinaryFieldElement t2 = qx.multiplyOutOfPlace(t1).add(qy.multiplyOutOfPlace(sPrecomputation), false);

    // T3 = qz * s
    final BinaryFieldElement t3 = qz.multiplyOutOfPlace(sPrecomputation);
    // T4 = T1 + T3
    final BinaryFieldElement t4 = t1.clone().add(t3);
    // compute precomputation data for T4 later
    final PrecomputationData t4Precomputation = t4.getPrecomputationData();
    // h = a2 * T3^2 + T1 * T4 + u^3
    final BinaryFieldElement h = t3.squareOutOfPlace().multiplyOutOfPlace(this.aCoefficient).add(
        t1.multiply(t4Precomputation), false).add(u.squareOutOfPlace().multiply(uPrecomputation), false);

    // T5 = h * T4
    final BinaryFieldElement t5 = h.multiplyOutOfPlace(t4Precomputation);
    // new y coordinate = h * T4 + s^2 * T2
    final BinaryFieldElement yNew = t5.add(s.square().multiply(t2), false);

    // u is zero only when the two inputs share an affine x; the second test then tells p == q
    // (double) from p == -q (neutral).
    if (u.isZero()) {
      if (yNew.isZero()) {
        // p = q and so p = 2 * p
        return this.doublePoint(p);
      } else {
        // p = -q
        return getNeutralPoint();
      }
    } else {
      // The new z is qz * pz * u, which is not zero because u is not zero, so the result is never
      // mistaken for the neutral point.
      pCoord.xCoord = h;
      pCoord.yCoord = yNew;
      pCoord.zCoord = t3;
    }

    return p;
  }

  /**
   * Same as addPoint, except that q must have z = 1 (affine form); this removes the qz scaling and
   * saves several multiplications.
   */
  @Override
  public ECPoint mixedAddPoint(ECPoint p, ECPoint q) {
    if (q.isNeutralPoint()) {
      return p;
    }

    if (p.isNeutralPoint()) {
      return p.setCoordinate(q.getCoordinate());
    }

    final JacobianCoordinate pCoord = (JacobianCoordinate) p.coordinate;
    final JacobianCoordinate qCoord = (JacobianCoordinate) q.coordinate;

    final BinaryFieldElement px = (BinaryFieldElement) pCoord.xCoord;
    final BinaryFieldElement py = (BinaryFieldElement) pCoord.yCoord;
    final BinaryFieldElement pz = (BinaryFieldElement) pCoord.zCoord;
    final BinaryFieldElement qx = (BinaryFieldElement) qCoord.xCoord;
    final BinaryFieldElement qy = (BinaryFieldElement) qCoord.yCoord;

    // q has z = 1, so only q is scaled by pz (out of place multiplications!)
    final PrecomputationData z1Precomputation = pz.squareOutOfPlace().getPrecomputationData();
    // From here on, a and b are q's x and y scaled to p's denominator; u and t1 are computed in
    // place on them.
    final BinaryFieldElement a = qx.multiplyOutOfPlace(z1Precomputation);
    final BinaryFieldElement b = qy.multiplyOutOfPlace(z1Precomputation).multiply(pz);

    // u = a + px
    final BinaryFieldElement u = a.add(px);
    // compute precomputation data for u^3 later
    final PrecomputationData uPrecomputation = u.getPrecomputationData();
    // T1 = b + py
    final BinaryFieldElement t1 = b.add(py);
    // s = pz * u
    final BinaryFieldElement s = pz.multiplyOutOfPlace(uPrecomputation);
    // T2 = qx * T1 + qy * s
    final BinaryFieldElement t2 = qx.multiplyOutOfPlace(t1).add(qy.multiplyOutOfPlace(s), false);

    // T4 = T1 + s
    final BinaryFieldElement t4 = t1.clone().add(s);
    // compute precomputation data for T4 later
    final PrecomputationData t4Precomputation = t4.getPrecomputationData();
    final BinaryFieldElement sSquare = s.squareOutOfPlace();
    // h = a2 * s^2 + T1 * T4 + u^3
    final BinaryFieldElement h = sSquare.multiplyOutOfPlace(this.aCoefficient).add(
        t1.multiply(t4Precomputation), false).add(u.squareOutOfPlace().multiply(uPrecomputation), false);

    // T5 = h * T4
    final BinaryFieldElement t5 = h.multiplyOutOfPlace(t4Precomputation);
    // new y coordinate = h * T4 + s^2 * T2
    final BinaryFieldElement yNew = t5.add(sSquare.multiply(t2), false);

    // As in addPoint, a zero u means equal affine x; the doubling branch doubles a copy of q,
    // which has z = 1, so the cheaper scaled doubling applies and q itself is left unchanged.
    if (u.isZero()) {
      if (yNew.isZero()) {
        // p = q and so p = 2 * p
        return this.scaledDoublePoint(q.clone());
      } else {
        // p = -q
        return getNeutralPoint();
      }
    } else {
      pCoord.xCoord = h;
      pCoord.yCoord = yNew;
      pCoord.zCoord = s;
    }

    return p;
  }

  /**
   * Both p and q must have z = 1. The result gets z = w, so it is no longer affine, and the caller
   * has to rescale it before the next scaled operation.
   */
  @Override
  public ECPoint scaledAddPoint(ECPoint p, ECPoint q) {
    if (q.isNeutralPoint()) {
      return p;
    }

    if (p.isNeutralPoint()) {
      return p.setCoordinate(q.getCoordinate());
    }

    JacobianCoordinate pCoord = (JacobianCoordinate) p.coordinate;
    JacobianCoordinate qCoord = (JacobianCoordinate) q.coordinate;

    BinaryFieldElement qx = (BinaryFieldElement) qCoord.xCoord;
    BinaryFieldElement qy = (BinaryFieldElement) qCoord.yCoord;

    // Both points are affine here (z = 1), so equal x means q = p or q = -p; the general formula
    // would divide by w = 0 in that case.
    if (pCoord.xCoord.equals(qx)) {
      if (pCoord.yCoord.equals(qy)) {
        return this.scaledDoublePoint(p);
      } else {
        return p.setNeutralPoint();
      }
    }

    // getX and getY are read for p, while the x comparison above used the raw coordinates; the two
    // agree only because z = 1.
    BinaryFieldElement x = (BinaryFieldElement) pCoord.getX();
    BinaryFieldElement y = (BinaryFieldElement) pCoord.getY();

    BinaryFieldElement s = y.add(qy);
    BinaryFieldElement w = x.add(qx);

    // rho = qx * s + qy * w
    PrecomputationData wPrecomputation = w.getPrecomputationData();
    BinaryFieldElement rho = qx.multiplyOutOfPlace(s).add(qy.multiplyOutOfPlace(wPrecomputation), false);

    // h = a2 * w^2 + s * (s + w) + w^3
    PrecomputationData sPrecomputation = s.clone().add(w).getPrecomputationData();
    BinaryFieldElement wSquare = w.squareOutOfPlace();
    BinaryFieldElement h =
        wSquare.multiplyOutOfPlace(this.aCoefficient).add(
            s.multiply(sPrecomputation), false).add(wSquare.multiplyOutOfPlace(wPrecomputation), false);

    // x_new = h
    // y_new = h * (s + w) + w^2 * rho
    // z_new = w

    x = h;
    y = h.multiplyOutOfPlace(sPrecomputation).add(wSquare.multiply(rho), false);

    pCoord.xCoord = x;
    pCoord.yCoord = y;
    pCoord.zCoord = w;

    return p;
  }

  @Override
  public ECPoint doublePoint(ECPoint p) {
    JacobianCoordinate pCoord = (JacobianCoordinate) p.coordinate;

    final BinaryFieldElement z = (BinaryFieldElement) pCoord.zCoord;

    // Doubling the neutral point gives the neutral point again, which avoids writing a zero-z
    // result through the formulas.
    if (z.isZero()) {
      // p = 2p = p is the point at infinity -> return p
      return p;
    }

    BinaryFieldElement x = (BinaryFieldElement) pCoord.xCoord;
    BinaryFieldElement y = (BinaryFieldElement) pCoord.yCoord;

    final BinaryFieldElement xSquare = x.squareOutOfPlace();
    final BinaryFieldElement xPow4 = xSquare.squareOutOfPlace();
    final BinaryFieldElement zSquare = z.squareOutOfPlace();

    // compute x_new = b * z^8 + x^4
    final BinaryFieldElement x_new = zSquare.squareOutOfPlace().square().multiply(
        this.bCoefficient).add(xPow4);

    // z^2 is no longer needed, so it is overwritten with z_new = x * z^2
    final BinaryFieldElement z_new = zSquare.multiply(x);

    // compute y_new = x^4 * z_new + (y * z + x^2 + z_new) * x_new
    final BinaryFieldElement y_new = xPow4.multiply(z_new).add(
        y.multiply(z).add(xSquare, false).add(z_new).multiply(x_new), false);

    pCoord.xCoord = x_new;
    pCoord.yCoord = y_new;
    pCoord.zCoord = z_new;

    return p;
  }

  /**
   * Doubling for an input with z = 1. The stored triple is (x^4 + b, ..., x), so the result is
   * left unscaled with z_new = x.
   */
  @Override
  public ECPoint scaledDoublePoint(ECPoint p) {
    if (p.isNeutralPoint()) {
      return p;
    }

    JacobianCoordinate pCoord = (JacobianCoordinate) p.coordinate;

    BinaryFieldElement x = (BinaryFieldElement) pCoord.xCoord;
    BinaryFieldElement y = (BinaryFieldElement) pCoord.yCoord;

    final BinaryFieldElement xSquare = x.squareOutOfPlace();
    final BinaryFieldElement xPow4 = xSquare.squareOutOfPlace();
    // The clone keeps xPow4 intact for the later product w * x^4.
    final BinaryFieldElement x_new = xPow4.clone().add(this.bCoefficient);
    final BinaryFieldElement w = xSquare.add(y);
    // y_new = (w + x) * b + w * x^4

    pCoord.xCoord = x_new;
    // This clones w before adding x, because w itself is still needed unchanged for the term w *
    // x^4.
    pCoord.yCoord = w.clone().add(x).multiply(this.bCoefficient).add(w.multiply(xPow4), false);
    pCoord.zCoord = x;

    return p;
  }

  /**
   * For this curve form -(x, y) = (x, x + y); in Jacobian form the added term is scaled to x * z.
   * The point is negated in place.
   */
  @Override
  public ECPoint negatePoint(ECPoint p) {
    JacobianCoordinate q = (JacobianCoordinate) p.coordinate;
    // -p = (x, y + x * z)
    q.yCoord = q.yCoord.add(q.xCoord.multiplyByBaseOutOfPlace(q.zCoord));
    return p;
  }

  /**
   * Check if a point is the neutral point.
   * <p>
   * @param p the point that is checked.
   *          <p>
   * @return true if the point is the neutral element, false otherwise.
   */
  @Override
  public final boolean isNeutralPoint(ECPoint p) {
    // Only z is tested: any triple with z = 0 counts as neutral, whatever its x and y.
    return ((ProjectiveCoordinate) p.coordinate).zCoord.isZero();
  }

  /**
   * Sets z to one and scales x by zInv^2 and y by zInv^3, so the caller must pass the inverse of
   * the current z to keep the same affine point.
   */
  @Override
  ECPoint scalePoint2(ECPoint p, GenericFieldElement zInv) {
    JacobianCoordinate pCoord = (JacobianCoordinate) p.coordinate;

    BinaryFieldElement x = (BinaryFieldElement) pCoord.xCoord;
    BinaryFieldElement y = (BinaryFieldElement) pCoord.yCoord;
    BinaryFieldElement z = (BinaryFieldElement) zInv;
    PrecomputationData zPrecomputation = z.squareOutOfPlace().getPrecomputationData();
    x = x.multiply(zPrecomputation);
    y = y.multiply(z).multiply(zPrecomputation);
    pCoord.xCoord = x;
    pCoord.yCoord = y;
    pCoord.zCoord = this.field.getOne();

    return p;
  }

  @Override
  boolean isOnCurve(Coordinate coord) {
    JacobianCoordinate jacobian = (JacobianCoordinate) coord;
    BinaryFieldElement z = (BinaryFieldElement) jacobian.zCoord;
    if (z.isZero()) {
      return true;
    }
    BinaryFieldElement x = (BinaryFieldElement) jacobian.xCoord;
    BinaryFieldElement y = (BinaryFieldElement) jacobian.yCoord;
    PrecomputationData precomputation = x.getPrecomputationData();

    BinaryFieldElement lhs = y.multiplyOutOfPlace(precomputation).multiply(z).add(y.squareOutOfPlace(), false);
    BinaryFieldElement z2 = z.squareOutOfPlace();
    BinaryFieldElement x2 = x.squareOutOfPlace();
    BinaryFieldElement rhsPart = x2.multiplyOutOfPlace(this.aCoefficient).add(z2.squareOutOfPlace().multiply(
        this.bCoefficient), false).multiply(z2);
    BinaryFieldElement rhs = rhsPart.add(x2.multiply(precomputation), false);
    return lhs.equals(rhs);
  }

  JacobianCoordinate newNeutralCoordinate() {
    // (1, 1, 0) is used as the fixed form of the neutral point; only its zero z is ever tested.
    return new JacobianCoordinate(field.getOne(), field.getOne(), field.getZero());
  }

  JacobianCoordinate newCoordinate(GenericFieldElement x, GenericFieldElement y) {
    return new JacobianCoordinate(x, y);
  }

  @Override
  public String toString() {
    return "Jacobian " + super.toString();
  }

  @Override
  Coordinate createNeutralCoordinate() {
    return newNeutralCoordinate();
  }

}
