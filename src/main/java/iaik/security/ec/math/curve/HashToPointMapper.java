package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.PrimeCharacteristicField;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;

import java.security.MessageDigest;

/**
 * Maps byte strings to points of a curve y^2 = x^3 + b by hashing them to a field element and choosing one of three
 * candidate x-coordinates.
 *
 */
final class HashToPointMapper implements PointDecoder {

    /** The curve into which to encode the hash values. */
    private final AbstractWeierstrassCurve2 curve;
    /** The curve's field. */
    private final PrimeCharacteristicField field;
    /** The digest used to hash the input. */
    private final MessageDigest digest;
    /** sqrt(-3) and (sqrt(-3) - 1) / 2. */
    private final PrimeCharacteristicFieldElement sqrtNegThree, halfShift;

    /**
     * Creates a hash-to-point mapper.
     *
     * @param aCurve curve into which to map values
     * @param hash hash function to digest
     */
    public HashToPointMapper(final AbstractWeierstrassCurve2 aCurve, final MessageDigest hash) {
        this.curve = aCurve;
        this.field = aCurve.getPrimeField();
        this.digest = hash;

        // -3 must be a square in the field. Both constants depend only on the field and are
        // computed once per mapper.
        this.sqrtNegThree = this.field.getOne().multiplyBy3().negate().squareRoot(false);
        this.halfShift = this.sqrtNegThree.subtractOutOfPlace(this.field.getOne()).divideBy2();
    }

    /** {@inheritDoc} */
    @Override
    public ECPoint decode(final byte[] input) {
        // With t the hashed element: g = sqrt(-3)*t / (t^2 + b + 1), x1 = (sqrt(-3) - 1)/2 - t*g,
        // x2 = -1 - x1, and x3 = 1 + 1/g^2.
        final PrimeCharacteristicFieldElement t = this.field.toElement(this.digest.digest(input));
        final PrimeCharacteristicFieldElement g = t.squareOutOfPlace().add(this.curve.getCoefficientB()).add(this.field.getOne()).invert()
                .multiply(t).multiply(this.sqrtNegThree);
        final PrimeCharacteristicFieldElement x1 = g.multiplyOutOfPlace(t).negate().add(this.halfShift);
        final PrimeCharacteristicFieldElement x2 = this.field.getOne().add(x1).negate();
        // Each character test multiplies its input by the square of a random nonzero value. A
        // nonzero square does not change the character, so the returned point does not depend on
        // y1, y2 or y3.
        final PrimeCharacteristicFieldElement y1 = this.field.getUniformlyRandomNonZeroElement();
        final PrimeCharacteristicFieldElement y2 = this.field.getUniformlyRandomNonZeroElement();
        final PrimeCharacteristicFieldElement y3 = this.field.getUniformlyRandomNonZeroElement();
        final PrimeCharacteristicFieldElement y1Sqr = y1.square();
        final PrimeCharacteristicFieldElement y2Sqr = y2.square();
        final PrimeCharacteristicFieldElement y3Sqr = y3.square();
        // x1^3+b
        final PrimeCharacteristicFieldElement x1Cube = x1.clone().exponentiate(3);
        // addOutOfPlace leaves x1Cube as the bare cube, because b is added again when the chosen
        // cube is used below.
        final int chi1 = x1Cube.addOutOfPlace(this.curve.getCoefficientB()).multiply(y1Sqr).getQuadraticCharacter();

        // x2^3+b
        PrimeCharacteristicFieldElement x2Cube = x2.clone().exponentiate(3);
        final int chi2 = x2Cube.addOutOfPlace(this.curve.getCoefficientB()).multiply(y2Sqr).getQuadraticCharacter();

        // With chi1 and chi2 in {-1, 1}: chi1 = 1 gives 0 (x1), chi1 = -1 with chi2 = 1 gives -2,
        // which is 1 mod 3 (x2), and both -1 give 2 (x3).
        int index = (chi1 - 1) * chi2;
        // non-negative remainder modulo 3
        index = (index % 3 + 3) % 3;

        PrimeCharacteristicFieldElement x3 = null;
        PrimeCharacteristicFieldElement x3Cube = null;
        // x3 and its cube are built only when picked. Otherwise their array slots stay null and
        // are never read.
        if (index == 2) {
            x3 = g.square().invert().add(this.field.getOne());
            x3Cube = x3.clone().exponentiate(3);
        }

        final PrimeCharacteristicFieldElement[] x = new PrimeCharacteristicFieldElement[] { x1, x2, x3 };
        final PrimeCharacteristicFieldElement[] xCube = new PrimeCharacteristicFieldElement[] { x1Cube, x2Cube, x3Cube };

        final PrimeCharacteristicFieldElement tSqrY3 = y3Sqr.multiply(t);
        final PrimeCharacteristicFieldElement sqrtXCubeB = xCube[index].add(this.curve.getCoefficientB()).squareRoot(false);
        // y takes the sign of t's character. t = 0 has character 0 and keeps the unnegated root.
        final PrimeCharacteristicFieldElement y = tSqrY3.getQuadraticCharacter() < 0 ? sqrtXCubeB.negate() : sqrtXCubeB;

        return this.curve.newPoint(x[index], y);
    }

}
