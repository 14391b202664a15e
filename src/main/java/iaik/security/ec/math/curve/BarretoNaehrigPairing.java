package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;

/**
 * An implementation of the Barreto-Naehrig Pairing type.
 * 
 */
final class BarretoNaehrigPairing extends Pairing {

  /**
   * An instance of a {@link GenericAtePairing} to compute Barreto-Naehrig
   * pairings.
   */
  private final GenericAtePairing engine;

  /**
   * Constructs a new pairing instance for Barreto-Naehrig Pairings.
   * 
   * @param a
   *          The BN curve for the first group.
   * @param b
   *          the BN curve for the second group.
   * @param params
   *          The BN curve parameters.
   * @param coordinate
   *          the desired coordinate type.
   */
  BarretoNaehrigPairing(EllipticCurve a, EllipticCurve b,
      BarretoNaehrigCurveParameters params, PrimeCurveTypes coordinate) {
    // The second group is the product of both curves, and pairing values live in the target
    // extension field of the parameters.
    super(PairingTypes.TYPE_2, a, ProductCurve.of(a, b), params.getTowerField(),
        params.getOrder());
    this.engine = new GenericAtePairing(a, b, params, coordinate);
  }

  /**
   * (non-Javadoc)
   * 
   * @see iaik.security.ec.math.curve.Pairing#pair(iaik.security.ec.math.curve.ECPoint,
   *      iaik.security.ec.math.curve.ECPoint)
   */
  @Override
  public ExtensionFieldElement pair(ECPoint px, ECPoint qx) {
    ECPoint p;
    if (px == null || qx == null) {
      throw new NullPointerException("At least one of p, q is null!");
    }

    // second point lives on curve2
    if (!group2.isOnCurve(qx.getCoordinate())) {
      throw new IllegalArgumentException("q not contained in second group.");
    }

    // first point lives on curve1
    if (group1.isOnCurve(px.getCoordinate())) {
      p = px;
    } else {
      throw new IllegalArgumentException("p not contained in first group.");
    }

    // resolve second point
    return engine.pair(p, ProductCurve.getSecondPoint(qx));
  }

  /**
   * (non-Javadoc)
   * 
   * @see iaik.security.ec.math.curve.Pairing#pair(iaik.security.ec.math.curve.ECPoint,
   *      iaik.security.ec.math.curve.ECPoint[])
   */
  @Override
  public ExtensionFieldElement[] pair(ECPoint px, ECPoint[] q) {
    ECPoint p;
    if (px == null || q == null) {
      throw new NullPointerException("At least one of p, qs is null!");
    }
    // first point lives on curve1
    if (group1.isOnCurve(px.getCoordinate())) {
      p = px;
    } else {
      throw new IllegalArgumentException("p not contained in first group.");
    }
    // check all q values
    for (ECPoint point : q) {
      if (point == null) {
        throw new NullPointerException("At least one element of qs is null!");
      }
      if (!group2.isOnCurve(point.getCoordinate())) {
        throw new IllegalArgumentException(
            "At least one point of qs not contained in second group.");
      }
    }
    ECPoint[] qs2 = new ECPoint[q.length];

    for (int i = 0; i < q.length; i++) {
      qs2[i] = ProductCurve.getSecondPoint(q[i]);
    }

    return engine.pair(p, qs2);
  }

  @Override
  public ECPoint applyIsomorphism(ECPoint p1) {
    if (p1 == null) {
      throw new NullPointerException("p is null!");
    }
    // Only points whose curve equals curve2, the product curve, are accepted.
    if (!p1.getCurve().equals(group2)) {
      throw new IllegalArgumentException("p is not a point on curve 2!");
    }
    return ProductCurve.getFirstPoint(p1);
  }
}
