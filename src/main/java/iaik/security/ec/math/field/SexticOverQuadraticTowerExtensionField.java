/*
 * Implements arithmetic in a degree-6 extension built over a quadratic extension field. An element
 * holds six quadratic coefficients a[0..5] of the powers of an adjoined root Y, where Y^6 equals
 * the chosen non-residue ξ, so any product term of degree 6 or more folds back into a lower
 * coefficient times ξ. The constructor takes or searches for ξ, validates it, picks a
 * MultiplierStrategy that multiplies a quadratic coefficient by ξ as cheaply as ξ's form allows,
 * and builds the Frobenius constants. The full and sparse multiplications and squarings send all
 * their wrap-around terms through that one strategy object. Plain operations write the result into
 * their first argument and return it, while the OutOfPlace forms allocate a new element. Inversion
 * and the norm are built from the p^2-power Frobenius (conjugate), and a compressed squaring plus
 * decompression lets exponentiateUni carry only four coefficients between squarings.
 */
package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

/**
 * This class implements a sextic extension field {@code GF((P^2)^6)} as a tower extension over a quadratic extension.
 * 
 */
public final class SexticOverQuadraticTowerExtensionField extends AbstractExtensionField {

    /**
     * Constants for Frobenius mapping.
     */
    private final FrobeniusSexticExtensionOverQuadraticConstants frobeniusConstants;

    /**
     * Object which encapsulates the strategy to multiply by the chosen cubic non residue.
     */
    private final MultiplierStrategy nonResidueMultiplier;

    /**
     * Construct a new sextic extension field {@code GF((P^2)^6)} as a tower extension over a quadratic extension.
     * <p>
     * A suitable cubic and quadratic non-residue is determined using a simple trial-and-error approach.
     * 
     * @param quadraticField The underlying quadratic extension field.
     */
    SexticOverQuadraticTowerExtensionField(QuadraticExtensionField quadraticField) {
        // The search runs before any field object exists, so it uses only the quadratic field; the
        // candidate it returns is then checked a second time by the two-argument constructor.
        this(quadraticField, findNonResidue(quadraticField));
    }

    /**
     * Construct a new sextic extension field {@code GF((P^2)^6)}.
     * 
     * @param quadraticField The underlying quadratic extension field.
     * @param nonResidue The chosen non residue.
     */
    SexticOverQuadraticTowerExtensionField(QuadraticExtensionField quadraticField, QuadraticExtensionFieldElement nonResidue) {
        // Java requires the super call first, so the base class receives the non-residue before it
        // is validated; the check can only follow it and turns a bad candidate into an exception.
        super(quadraticField, 6, nonResidue);

        // Builds a fresh ExtensionFieldNormChecker for the candidate's own field; anything
        // returned by findNonResidue has already passed this same test.
        if (!isValidNonResidue(nonResidue)) {
            throw new IllegalArgumentException("nonResidue must be a quadratic and cubic non residue!");
        }

        // a is the constant part and b the coefficient of the quadratic adjoint root u, so ξ = a +
        // b·u; the shift strategy and findNonResidue's stepping both rely on this order.
        PrimeFieldElement nRa = (PrimeFieldElement) nonResidue.a, nRb = (PrimeFieldElement) nonResidue.b;

        // A bit count of 1 means the coordinate's integer value is a power of two; for example a =
        // 4 has lowest set bit 2, so multiplying by it is a shift by 2.
        boolean useAdjoint = nRa.toBigInteger().bitCount() == 1 && nRb.toBigInteger().bitCount() == 1;

        boolean useAddition = nRa.isOne() && nRb.isOne();

        // Negating a clone tests whether b equals -1 without changing nonResidue.b, so this flag
        // marks ξ = 1 - u.
        boolean useSubtraction = nRa.isOne() && nRb.clone().negate().isOne();

        // The order of tests matters: ξ = 1 + u also has both bit counts equal to 1 and would
        // match useAdjoint with shifts 0 and 0, so the addition case must be tested first to claim
        // it.
        if (useAddition) {
            nonResidueMultiplier = new AddingAdjointMultiplier();
        } else if (useSubtraction) {
            nonResidueMultiplier = new SubtractingAdjointMultiplier();
        } else if (useAdjoint) {
            // For example ξ = 1 + 2u (from findNonResidue's third candidate) gives
            // ShiftedAdjointMultiplier(0, 1), which computes element + 2·(element·u).
            nonResidueMultiplier = new ShiftedAdjointMultiplier(nRa.toBigInteger().getLowestSetBit(), nRb.toBigInteger().getLowestSetBit());
        } else {
            // Any other form, such as 3 + u, falls back to a full quadratic multiplication by ξ.
            nonResidueMultiplier = new NonResidueMultiplier();
        }

        // The constants need p, the characteristic of the prime field under the quadratic field,
        // and ξ; they receive a clone rather than the field's own ξ instance.
        frobeniusConstants =
                        new FrobeniusSexticExtensionOverQuadraticConstants(quadraticField.getBaseField().getP(), nonResidue.clone());
    }

    /**
     * Choose a suitable non residue such that the sextic extension field is a tower extension over the quadratic
     * extension field.
     * 
     * @param field The underlying quadratic field.
     * @return A quadratic and cubic non-residue.
     */
    static QuadraticExtensionFieldElement findNonResidue(QuadraticExtensionField field) {
        // One checker is built and reused for every candidate tried below.
        final ExtensionFieldNormChecker residueChecker = new ExtensionFieldNormChecker(field);

        // Candidates are tried in the order 1 + u, 2 + u, 1 + 2u, then 3 + u, 4 + u and onward;
        // the first three all have power-of-two coordinates, so they get an add-based or
        // shift-based multiplier in the constructor.
        QuadraticExtensionFieldElement nonResidue = field.newElement(new BigInteger[] {Constants.BIG_1, Constants.BIG_1});

        if (isValidNonResidue(nonResidue, residueChecker)) {
            return nonResidue;
        }

        // one is used to step the constant coordinate a, and bOne to step b when a wraps around.
        final QuadraticExtensionFieldElement one = field.getOne();
        final PrimeFieldElement bOne = field.getBaseField().getOne();

        // Adding the quadratic one changes only the constant part, turning 1 + u into 2 + u.
        nonResidue = nonResidue.add(one);

        if (isValidNonResidue(nonResidue, residueChecker)) {
            return nonResidue;
        }

        nonResidue = field.newElement(new BigInteger[] {Constants.BIG_1, Constants.BIG_2});

        if (isValidNonResidue(nonResidue, residueChecker)) {
            return nonResidue;
        }

        // Linear search from 3 + u: each step adds one to a, and when a wraps modulo p to zero, b
        // is raised by one, so (p-1) + u steps to 0 + 2u. The loop stops only at a candidate that
        // passes the check.
        nonResidue = field.newElement(new BigInteger[] {Constants.BIG_3, Constants.BIG_1});
        while (!isValidNonResidue(nonResidue, residueChecker)) {
            nonResidue = nonResidue.add(one);
            if (nonResidue.a.isZero()) {
                nonResidue.b = nonResidue.b.add(bOne);
            }
        }

        return nonResidue;
    }

    /**
     * Check whether a given element is a valid non residue for cubic and quadratic equations.
     * 
     * @param nonResidue The element which should be checked.
     * @return {@code true}, if the given non residue is a cubic and quadratic non residue, else {@code false}.
     */
    private static boolean isValidNonResidue(QuadraticExtensionFieldElement nonResidue) {
        // Overload for callers without a checker at hand, such as the constructor; it builds a
        // checker over the element's own field.
        return isValidNonResidue(nonResidue, new ExtensionFieldNormChecker(nonResidue.getField()));
    }

    /**
     * Check whether a given element is a valid non residue for cubic and quadratic equations.
     * 
     * @param nonResidue The element which should be checked.
     * @param residueChecker The {@code ExtensionFieldNormChecker} object for non residue checking.
     * @return {@code true}, if the given non residue is a cubic and quadratic non residue, else {@code false}.
     */
    private static boolean isValidNonResidue(QuadraticExtensionFieldElement nonResidue, ExtensionFieldNormChecker residueChecker) {
        // Over a field, X^6 - c is irreducible exactly when c is neither a square nor a cube
        // there, which is why the prime factors 2 and 3 of the degree 6 are passed with it.
        return residueChecker.isSuitableRootDegree(6, new int[] {2, 3}, nonResidue);
    }

    @Override
    public SexticExtensionFieldElement negate(GenericFieldElement field) {
        // Negates all six coefficients and stores the results back into the argument, which is
        // returned.
        final SexticExtensionFieldElement x6 = (SexticExtensionFieldElement) field;
        x6.a[0] = x6.a[0].negate();
        x6.a[1] = x6.a[1].negate();
        x6.a[2] = x6.a[2].negate();
        x6.a[3] = x6.a[3].negate();
        x6.a[4] = x6.a[4].negate();
        x6.a[5] = x6.a[5].negate();
        return x6;
    }

    @Override
    public SexticExtensionFieldElement add(GenericFieldElement field, GenericFieldElement other) {
        // Writes the coordinatewise sum into field; other's coefficients are only read.
        final SexticExtensionFieldElement a = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement b = (SexticExtensionFieldElement) other;
        a.a[0] = a.a[0].add(b.a[0]);
        a.a[1] = a.a[1].add(b.a[1]);
        a.a[2] = a.a[2].add(b.a[2]);
        a.a[3] = a.a[3].add(b.a[3]);
        a.a[4] = a.a[4].add(b.a[4]);
        a.a[5] = a.a[5].add(b.a[5]);
        return a;
    }

    @Override
    public SexticExtensionFieldElement addOutOfPlace(PrimeCharacteristicFieldElement field,
                    PrimeCharacteristicFieldElement other) {
        final SexticExtensionFieldElement a = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement b = (SexticExtensionFieldElement) other;
        // Every coefficient of the new element comes from addOutOfPlace, so neither operand is
        // changed.
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        c.a[0] = a.a[0].addOutOfPlace(b.a[0]);
        c.a[1] = a.a[1].addOutOfPlace(b.a[1]);
        c.a[2] = a.a[2].addOutOfPlace(b.a[2]);
        c.a[3] = a.a[3].addOutOfPlace(b.a[3]);
        c.a[4] = a.a[4].addOutOfPlace(b.a[4]);
        c.a[5] = a.a[5].addOutOfPlace(b.a[5]);
        return c;
    }

    /**
     * A base-field element embeds as (b, 0, 0, 0, 0, 0), so only coefficient 0 takes part in the
     * addition.
     */
    public SexticExtensionFieldElement add(SexticExtensionFieldElement field, PrimeFieldElement other) {
        field.a[0] = field.a[0].addBase(other);
        return field;
    }

    @Override
    public SexticExtensionFieldElement subtract(GenericFieldElement field, GenericFieldElement other) {
        // Coordinatewise difference written into field; other is only read.
        final SexticExtensionFieldElement a = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement b = (SexticExtensionFieldElement) other;
        a.a[0] = a.a[0].subtract(b.a[0]);
        a.a[1] = a.a[1].subtract(b.a[1]);
        a.a[2] = a.a[2].subtract(b.a[2]);
        a.a[3] = a.a[3].subtract(b.a[3]);
        a.a[4] = a.a[4].subtract(b.a[4]);
        a.a[5] = a.a[5].subtract(b.a[5]);
        return a;
    }

    @Override
    public SexticExtensionFieldElement subtractOutOfPlace(GenericFieldElement field, GenericFieldElement other) {
        final SexticExtensionFieldElement a = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement b = (SexticExtensionFieldElement) other;
        // Fresh result element; both operands keep their coefficients.
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        c.a[0] = a.a[0].subtractOutOfPlace(b.a[0]);
        c.a[1] = a.a[1].subtractOutOfPlace(b.a[1]);
        c.a[2] = a.a[2].subtractOutOfPlace(b.a[2]);
        c.a[3] = a.a[3].subtractOutOfPlace(b.a[3]);
        c.a[4] = a.a[4].subtractOutOfPlace(b.a[4]);
        c.a[5] = a.a[5].subtractOutOfPlace(b.a[5]);
        return c;
    }

    /**
     * Multiply {@code SexticExtensionFieldElement a*b} and store the result in {@code a}.
     * 
     */
    @Override
    public SexticExtensionFieldElement multiply(GenericFieldElement field, GenericFieldElement other) {
        // Schoolbook multiplication needs 36 quadratic products; this Karatsuba-style scheme uses
        // 21. It forms six diagonal products v_i = a_i·b_i and fifteen pair products T =
        // (a_i+a_j)(b_i+b_j), so that each cross sum a_i·b_j + a_j·b_i equals T - v_i - v_j.
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement y = (SexticExtensionFieldElement) other;

        // These locals hold the original coefficient objects; the writes into x.a at the end
        // replace references, so every product below reads the inputs as they were.
        final PrimeCharacteristicFieldElement a0 = x.a[0];
        final PrimeCharacteristicFieldElement a1 = x.a[1];
        final PrimeCharacteristicFieldElement a2 = x.a[2];
        final PrimeCharacteristicFieldElement a3 = x.a[3];
        final PrimeCharacteristicFieldElement a4 = x.a[4];
        final PrimeCharacteristicFieldElement a5 = x.a[5];
        final PrimeCharacteristicFieldElement b0 = y.a[0];
        final PrimeCharacteristicFieldElement b1 = y.a[1];
        final PrimeCharacteristicFieldElement b2 = y.a[2];
        final PrimeCharacteristicFieldElement b3 = y.a[3];
        final PrimeCharacteristicFieldElement b4 = y.a[4];
        final PrimeCharacteristicFieldElement b5 = y.a[5];

        // Out of place because a_i and b_i are needed again for the pair sums below.
        PrimeCharacteristicFieldElement v0 = a0.multiplyOutOfPlace(b0); // a0*b0
        PrimeCharacteristicFieldElement v1 = a1.multiplyOutOfPlace(b1); // a1*b1
        PrimeCharacteristicFieldElement v2 = a2.multiplyOutOfPlace(b2); // a2*b2
        PrimeCharacteristicFieldElement v3 = a3.multiplyOutOfPlace(b3); // a3*b3
        PrimeCharacteristicFieldElement v4 = a4.multiplyOutOfPlace(b4); // a4*b4
        PrimeCharacteristicFieldElement v5 = a5.multiplyOutOfPlace(b5); // a5*b5

        PrimeCharacteristicFieldElement T1 = a0.addOutOfPlace(a1).multiply(b0.addOutOfPlace(b1)); // (a0+a1)*(b0+b1)
        PrimeCharacteristicFieldElement T2 = a0.addOutOfPlace(a2).multiply(b0.addOutOfPlace(b2)); // (a0+a2)*(b0+b2)
        PrimeCharacteristicFieldElement T3 = a1.addOutOfPlace(a2).multiply(b1.addOutOfPlace(b2)); // (a1+a2)*(b1+b2)
        PrimeCharacteristicFieldElement T4 = a0.addOutOfPlace(a3).multiply(b0.addOutOfPlace(b3)); // (a0+a3)*(b0+b3)
        PrimeCharacteristicFieldElement T5 = a1.addOutOfPlace(a3).multiply(b1.addOutOfPlace(b3)); // (a1+a3)*(b1+b3)
        PrimeCharacteristicFieldElement T6 = a0.addOutOfPlace(a4).multiply(b0.addOutOfPlace(b4)); // (a0+a4)*(b0+b4)
        PrimeCharacteristicFieldElement T7 = a2.addOutOfPlace(a3).multiply(b2.addOutOfPlace(b3)); // (a2+a3)*(b2+b3)
        PrimeCharacteristicFieldElement T8 = a1.addOutOfPlace(a4).multiply(b1.addOutOfPlace(b4)); // (a1+a4)*(b1+b4)
        // Here a0.add(a5) adds into a0 in place, which is x's own coefficient 0. This works only
        // because T9 is a0's last use; likewise T11, T13, T14 and T15 are the last uses of a1, a2,
        // a3 and a4, so moving a later product above one of these would read a changed
        // coefficient. The b side always uses addOutOfPlace.
        PrimeCharacteristicFieldElement T9 = a0.add(a5).multiply(b0.addOutOfPlace(b5)); // (a0+a5)*(b0+b5)
        PrimeCharacteristicFieldElement T10 = a2.addOutOfPlace(a4).multiply(b2.addOutOfPlace(b4)); // (a2+a4)*(b2+b4)
        PrimeCharacteristicFieldElement T11 = a1.add(a5).multiply(b1.addOutOfPlace(b5)); // (a1+a5)*(b1+b5)
        PrimeCharacteristicFieldElement T12 = a3.addOutOfPlace(a4).multiply(b3.addOutOfPlace(b4)); // (a3+a4)*(b3+b4)
        PrimeCharacteristicFieldElement T13 = a2.add(a5).multiply(b2.addOutOfPlace(b5)); // (a2+a5)*(b2+b5)
        PrimeCharacteristicFieldElement T14 = a3.add(a5).multiply(b3.addOutOfPlace(b5)); // (a3+a5)*(b3+b5)
        PrimeCharacteristicFieldElement T15 = a4.add(a5).multiply(b4.addOutOfPlace(b5)); // (a4+a5)*(b4+b5)

        // compute result

        // c2
        PrimeCharacteristicFieldElement T27 = T14.add(v4).subtract(v3).subtract(v5);
        final PrimeCharacteristicFieldElement c2 =
                        nonResidueMultiplier.multiplyByNonResidue(T27).add(T2).add(v1).subtract(v0).subtract(v2);
        // c3
        PrimeCharacteristicFieldElement T31 = T15.subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c3 = nonResidueMultiplier.multiplyByNonResidue(T31).add(T4).add(T3)
                        .subtract(v0).subtract(v1).subtract(v2).subtract(v3);
        // c0
        PrimeCharacteristicFieldElement T26 = T11.add(T10).add(v3).subtract(v1).subtract(v2).subtract(v4)
                        .subtract(v5);
        final PrimeCharacteristicFieldElement c0 = nonResidueMultiplier.multiplyByNonResidue(T26).add(v0);
        // c1
        PrimeCharacteristicFieldElement T29 = T13.add(T12).subtract(v2).subtract(v3).subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c1 =
                        nonResidueMultiplier.multiplyByNonResidue(T29).add(T1).subtract(v0).subtract(v1);
        // c5
        final PrimeCharacteristicFieldElement c5 = T9.add(T8).add(T7).subtract(v0).subtract(v1).subtract(v2)
                        .subtract(v3).subtract(v4).subtract(v5);
        // c4
        final PrimeCharacteristicFieldElement c4 = nonResidueMultiplier.multiplyByNonResidue(v5).add(T6).add(T5)
                        .add(v2).subtract(v0).subtract(v1)
                        .subtract(v3)
                        .subtract(v4);

        // Results are stored only after all six are computed, since each one reads inputs from all
        // positions.
        x.a[0] = c0;
        x.a[1] = c1;
        x.a[2] = c2;
        x.a[3] = c3;
        x.a[4] = c4;
        x.a[5] = c5;
        return x;
    }

    @Override
    public SexticExtensionFieldElement multiplyOutOfPlace(GenericFieldElement field, GenericFieldElement other) {
        // Same formulas as multiply, but every sum uses addOutOfPlace, so neither operand's
        // coefficients change, and the result goes into this new element.
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement y = (SexticExtensionFieldElement) other;

        final PrimeCharacteristicFieldElement a0 = x.a[0];
        final PrimeCharacteristicFieldElement a1 = x.a[1];
        final PrimeCharacteristicFieldElement a2 = x.a[2];
        final PrimeCharacteristicFieldElement a3 = x.a[3];
        final PrimeCharacteristicFieldElement a4 = x.a[4];
        final PrimeCharacteristicFieldElement a5 = x.a[5];
        final PrimeCharacteristicFieldElement b0 = y.a[0];
        final PrimeCharacteristicFieldElement b1 = y.a[1];
        final PrimeCharacteristicFieldElement b2 = y.a[2];
        final PrimeCharacteristicFieldElement b3 = y.a[3];
        final PrimeCharacteristicFieldElement b4 = y.a[4];
        final PrimeCharacteristicFieldElement b5 = y.a[5];

        PrimeCharacteristicFieldElement v0 = a0.multiplyOutOfPlace(b0); // a0*b0
        PrimeCharacteristicFieldElement v1 = a1.multiplyOutOfPlace(b1); // a1*b1
        PrimeCharacteristicFieldElement v2 = a2.multiplyOutOfPlace(b2); // a2*b2
        PrimeCharacteristicFieldElement v3 = a3.multiplyOutOfPlace(b3); // a3*b3
        PrimeCharacteristicFieldElement v4 = a4.multiplyOutOfPlace(b4); // a4*b4
        PrimeCharacteristicFieldElement v5 = a5.multiplyOutOfPlace(b5); // a5*b5

        PrimeCharacteristicFieldElement T1 = a0.addOutOfPlace(a1).multiply(b0.addOutOfPlace(b1)); // (a0+a1)*(b0+b1)
        PrimeCharacteristicFieldElement T2 = a0.addOutOfPlace(a2).multiply(b0.addOutOfPlace(b2)); // (a0+a2)*(b0+b2)
        PrimeCharacteristicFieldElement T3 = a1.addOutOfPlace(a2).multiply(b1.addOutOfPlace(b2)); // (a1+a2)*(b1+b2)
        PrimeCharacteristicFieldElement T4 = a0.addOutOfPlace(a3).multiply(b0.addOutOfPlace(b3)); // (a0+a3)*(b0+b3)
        PrimeCharacteristicFieldElement T5 = a1.addOutOfPlace(a3).multiply(b1.addOutOfPlace(b3)); // (a1+a3)*(b1+b3)
        PrimeCharacteristicFieldElement T6 = a0.addOutOfPlace(a4).multiply(b0.addOutOfPlace(b4)); // (a0+a4)*(b0+b4)
        PrimeCharacteristicFieldElement T7 = a2.addOutOfPlace(a3).multiply(b2.addOutOfPlace(b3)); // (a2+a3)*(b2+b3)
        PrimeCharacteristicFieldElement T8 = a1.addOutOfPlace(a4).multiply(b1.addOutOfPlace(b4)); // (a1+a4)*(b1+b4)
        PrimeCharacteristicFieldElement T9 = a0.addOutOfPlace(a5).multiply(b0.addOutOfPlace(b5)); // (a0+a5)*(b0+b5)
        PrimeCharacteristicFieldElement T10 = a2.addOutOfPlace(a4).multiply(b2.addOutOfPlace(b4)); // (a2+a4)*(b2+b4)
        PrimeCharacteristicFieldElement T11 = a1.addOutOfPlace(a5).multiply(b1.addOutOfPlace(b5)); // (a1+a5)*(b1+b5)
        PrimeCharacteristicFieldElement T12 = a3.addOutOfPlace(a4).multiply(b3.addOutOfPlace(b4)); // (a3+a4)*(b3+b4)
        PrimeCharacteristicFieldElement T13 = a2.addOutOfPlace(a5).multiply(b2.addOutOfPlace(b5)); // (a2+a5)*(b2+b5)
        PrimeCharacteristicFieldElement T14 = a3.addOutOfPlace(a5).multiply(b3.addOutOfPlace(b5)); // (a3+a5)*(b3+b5)
        PrimeCharacteristicFieldElement T15 = a4.addOutOfPlace(a5).multiply(b4.addOutOfPlace(b5)); // (a4+a5)*(b4+b5)

        // compute result

        // c2
        PrimeCharacteristicFieldElement T27 = T14.add(v4).subtract(v3).subtract(v5);
        final PrimeCharacteristicFieldElement c2 =
                        nonResidueMultiplier.multiplyByNonResidue(T27).add(T2).add(v1).subtract(v0).subtract(v2);
        // c3
        PrimeCharacteristicFieldElement T31 = T15.subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c3 = nonResidueMultiplier.multiplyByNonResidue(T31).add(T4).add(T3)
                        .subtract(v0).subtract(v1).subtract(v2).subtract(v3);
        // c0
        PrimeCharacteristicFieldElement T26 = T11.add(T10).add(v3).subtract(v1).subtract(v2).subtract(v4)
                        .subtract(v5);
        final PrimeCharacteristicFieldElement c0 = nonResidueMultiplier.multiplyByNonResidue(T26).add(v0);
        // c1
        PrimeCharacteristicFieldElement T29 = T13.add(T12).subtract(v2).subtract(v3).subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c1 =
                        nonResidueMultiplier.multiplyByNonResidue(T29).add(T1).subtract(v0).subtract(v1);
        // c5
        final PrimeCharacteristicFieldElement c5 = T9.add(T8).add(T7).subtract(v0).subtract(v1).subtract(v2)
                        .subtract(v3).subtract(v4).subtract(v5);
        // c4
        final PrimeCharacteristicFieldElement c4 = nonResidueMultiplier.multiplyByNonResidue(v5).add(T6).add(T5)
                        .add(v2).subtract(v0).subtract(v1)
                        .subtract(v3)
                        .subtract(v4);

        c.a[0] = c0;
        c.a[1] = c1;
        c.a[2] = c2;
        c.a[3] = c3;
        c.a[4] = c4;
        c.a[5] = c5;
        return c;
    }

    /**
     * The BigInteger scalar is turned into a base-field element once. Each coefficient is cloned
     * before scaling, so when result is a new element x keeps its values, and when result is x
     * itself its coefficients are simply replaced.
     */
    private SexticExtensionFieldElement multiplyByScalarInto(SexticExtensionFieldElement result,
                    SexticExtensionFieldElement x, BigInteger other) {
        final PrimeFieldElement scalar = this.getBaseField().newElement(other);
        result.a[0] = x.a[0].clone().multiply(scalar);
        result.a[1] = x.a[1].clone().multiply(scalar);
        result.a[2] = x.a[2].clone().multiply(scalar);
        result.a[3] = x.a[3].clone().multiply(scalar);
        result.a[4] = x.a[4].clone().multiply(scalar);
        result.a[5] = x.a[5].clone().multiply(scalar);
        return result;
    }

    @Override
    public SexticExtensionFieldElement multiply(GenericFieldElement field, BigInteger other) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        // In-place form: the result and the source are the same element.
        return multiplyByScalarInto(x, x, other);
    }

    @Override
    public SexticExtensionFieldElement multiplyOutOfPlace(GenericFieldElement field, BigInteger other) {
        // Out-of-place form: the scaled copy goes into a fresh element and field is left as it
        // was.
        return multiplyByScalarInto(new SexticExtensionFieldElement(this),
                        (SexticExtensionFieldElement) field,
                        other);
    }

    @Override
    public SexticExtensionFieldElement multiplyBy2(PrimeCharacteristicFieldElement field) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        // Doubles each coefficient in place.
        x.a[0] = x.a[0].multiplyBy2();
        x.a[1] = x.a[1].multiplyBy2();
        x.a[2] = x.a[2].multiplyBy2();
        x.a[3] = x.a[3].multiplyBy2();
        x.a[4] = x.a[4].multiplyBy2();
        x.a[5] = x.a[5].multiplyBy2();
        return x;
    }

    @Override
    public SexticExtensionFieldElement multiplyBy2OutOfPlace(PrimeCharacteristicFieldElement field) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        // Doubles into new coefficient objects held by a fresh element.
        c.a[0] = x.a[0].multiplyBy2OutOfPlace();
        c.a[1] = x.a[1].multiplyBy2OutOfPlace();
        c.a[2] = x.a[2].multiplyBy2OutOfPlace();
        c.a[3] = x.a[3].multiplyBy2OutOfPlace();
        c.a[4] = x.a[4].multiplyBy2OutOfPlace();
        c.a[5] = x.a[5].multiplyBy2OutOfPlace();
        return c;
    }

    @Override
    public SexticExtensionFieldElement multiplyBy3(PrimeCharacteristicFieldElement field) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        // Triples each coefficient in place.
        x.a[0] = x.a[0].multiplyBy3();
        x.a[1] = x.a[1].multiplyBy3();
        x.a[2] = x.a[2].multiplyBy3();
        x.a[3] = x.a[3].multiplyBy3();
        x.a[4] = x.a[4].multiplyBy3();
        x.a[5] = x.a[5].multiplyBy3();
        return x;
    }

    @Override
    public SexticExtensionFieldElement multiplyBy3OutOfPlace(PrimeCharacteristicFieldElement field) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        // Triples into a fresh element.
        c.a[0] = x.a[0].multiplyBy3OutOfPlace();
        c.a[1] = x.a[1].multiplyBy3OutOfPlace();
        c.a[2] = x.a[2].multiplyBy3OutOfPlace();
        c.a[3] = x.a[3].multiplyBy3OutOfPlace();
        c.a[4] = x.a[4].multiplyBy3OutOfPlace();
        c.a[5] = x.a[5].multiplyBy3OutOfPlace();
        return c;
    }

    @Override
    public SexticExtensionFieldElement multiplyByPowerOf2(PrimeCharacteristicFieldElement field, int power) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        // Scales each coefficient by 2^power in place; power is passed through unchanged to the
        // quadratic coefficients.
        x.a[0] = x.a[0].multiplyByPowerOf2(power);
        x.a[1] = x.a[1].multiplyByPowerOf2(power);
        x.a[2] = x.a[2].multiplyByPowerOf2(power);
        x.a[3] = x.a[3].multiplyByPowerOf2(power);
        x.a[4] = x.a[4].multiplyByPowerOf2(power);
        x.a[5] = x.a[5].multiplyByPowerOf2(power);
        return x;
    }

    @Override
    public SexticExtensionFieldElement multiplyByPowerOf2OutOfPlace(PrimeCharacteristicFieldElement field,
                    int power) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        // Same scaling into a fresh element, leaving field untouched.
        c.a[0] = x.a[0].multiplyByPowerOf2OutOfPlace(power);
        c.a[1] = x.a[1].multiplyByPowerOf2OutOfPlace(power);
        c.a[2] = x.a[2].multiplyByPowerOf2OutOfPlace(power);
        c.a[3] = x.a[3].multiplyByPowerOf2OutOfPlace(power);
        c.a[4] = x.a[4].multiplyByPowerOf2OutOfPlace(power);
        c.a[5] = x.a[5].multiplyByPowerOf2OutOfPlace(power);
        return c;
    }

    @Override
    public SexticExtensionFieldElement divide(GenericFieldElement field, GenericFieldElement other) {
        // A zero divisor is rejected before any inversion is attempted.
        if (other.isZero()) {
            throw new IllegalArgumentException("Divison by zero.");
        }

        // The divisor is cloned before inversion because this class's invert overwrites its
        // argument; the product is written into field.
        return multiply(field, other.clone().invert());
    }

    @Override
    public SexticExtensionFieldElement divideBy2(PrimeCharacteristicFieldElement field) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        // Halves each coefficient in place.
        x.a[0] = x.a[0].divideBy2();
        x.a[1] = x.a[1].divideBy2();
        x.a[2] = x.a[2].divideBy2();
        x.a[3] = x.a[3].divideBy2();
        x.a[4] = x.a[4].divideBy2();
        x.a[5] = x.a[5].divideBy2();
        return x;
    }

    @Override
    public SexticExtensionFieldElement conjugate(ExtensionFieldElement field) {
        // One conjugation is one p^2-power Frobenius, which leaves the quadratic field fixed; see
        // conjugate(field, times).
        return conjugate(field, 1);
    }

    /** {@inheritDoc} */
    @Override
    public SexticExtensionFieldElement invert(GenericFieldElement field) {
        // Zero has no inverse, so it is rejected before the norm is formed.
        if (field.isZero()) {
            throw new IllegalArgumentException("Divison by zero.");
        }

        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;

        // With q = p^2, the norm N = x·x^q·x^(q^2)·...·x^(q^5) lies in the quadratic field, so
        // x^-1 = (x^q·...·x^(q^5))·N^-1 and only a quadratic inversion is needed. The norm is
        // taken first, from clones of x, before the conjugate chain below.
        final QuadraticExtensionFieldElement normInverted = normToQuadratic(x).invert();

        // conjugateProduct collects conjugate^1 through conjugate^5 of x. Each t.conjugate()
        // advances the chain by one more p^2-power Frobenius.
        SexticExtensionFieldElement t = x.conjugate();

        // The first conjugate is cloned so that the running product and the chain variable t are
        // separate objects.
        SexticExtensionFieldElement conjugateProduct = t.clone();

        t = t.conjugate();

        conjugateProduct = conjugateProduct.multiply(t);

        t = t.conjugate();

        conjugateProduct = conjugateProduct.multiply(t);

        t = t.conjugate();

        // conjugateProduct.multiply(t) runs before the argument t.conjugate() is evaluated, so
        // this one line multiplies in both the fourth and the fifth conjugate.
        conjugateProduct = conjugateProduct.multiply(t).multiply(t.conjugate());

        // Scaling every coefficient by the quadratic element N^-1 finishes the inverse; the
        // results replace x's coefficients, so invert works in place and returns x.
        x.a[0] = conjugateProduct.a[0].multiply(normInverted);
        x.a[1] = conjugateProduct.a[1].multiply(normInverted);
        x.a[2] = conjugateProduct.a[2].multiply(normInverted);
        x.a[3] = conjugateProduct.a[3].multiply(normInverted);
        x.a[4] = conjugateProduct.a[4].multiply(normInverted);
        x.a[5] = conjugateProduct.a[5].multiply(normInverted);
        return x;
    }

    /**
     * Compute the squaring {@code a*a} of a {@code SexticExtensionFieldElement} and store the result in {@code a}.
     * 
     */
    @Override
    public SexticExtensionFieldElement square(GenericFieldElement field) {
        // Uses the multiply scheme with b = a: the six v_i are squares a_i^2, and each pair
        // product is (a_i + a_j)^2, so 2·a_i·a_j = (a_i + a_j)^2 - a_i^2 - a_j^2.
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;

        final PrimeCharacteristicFieldElement a0 = x.a[0];
        final PrimeCharacteristicFieldElement a1 = x.a[1];
        final PrimeCharacteristicFieldElement a2 = x.a[2];
        final PrimeCharacteristicFieldElement a3 = x.a[3];
        final PrimeCharacteristicFieldElement a4 = x.a[4];
        final PrimeCharacteristicFieldElement a5 = x.a[5];

        // Out of place so the a_i survive for the pair sums below.
        PrimeCharacteristicFieldElement v0 = a0.squareOutOfPlace(); // a0*a0
        PrimeCharacteristicFieldElement v1 = a1.squareOutOfPlace(); // a1*a1
        PrimeCharacteristicFieldElement v2 = a2.squareOutOfPlace(); // a2*a2
        PrimeCharacteristicFieldElement v3 = a3.squareOutOfPlace(); // a3*a3
        PrimeCharacteristicFieldElement v4 = a4.squareOutOfPlace(); // a4*a4
        PrimeCharacteristicFieldElement v5 = a5.squareOutOfPlace(); // a5*a5

        PrimeCharacteristicFieldElement T1 = a0.addOutOfPlace(a1).square(); // (a0+a1)*(a0+a1)
        PrimeCharacteristicFieldElement T2 = a0.addOutOfPlace(a2).square(); // (a0+a2)*(a0+a2)
        PrimeCharacteristicFieldElement T3 = a1.addOutOfPlace(a2).square(); // (a1+a2)*(a1+a2)
        PrimeCharacteristicFieldElement T4 = a0.addOutOfPlace(a3).square(); // (a0+a3)*(a0+a3)
        PrimeCharacteristicFieldElement T5 = a1.addOutOfPlace(a3).square(); // (a1+a3)*(a1+a3)
        PrimeCharacteristicFieldElement T6 = a0.addOutOfPlace(a4).square(); // (a0+a4)*(a0+a4)
        PrimeCharacteristicFieldElement T7 = a2.addOutOfPlace(a3).square(); // (a2+a3)*(a2+a3)
        PrimeCharacteristicFieldElement T8 = a1.addOutOfPlace(a4).square(); // (a1+a4)*(a1+a4)
        // As in multiply, the in-place adds here and at T11, T13, T14 and T15 come after the last
        // use of the coefficient being changed.
        PrimeCharacteristicFieldElement T9 = a0.add(a5).square(); // (a0+a5)*(a0+a5)
        PrimeCharacteristicFieldElement T10 = a2.addOutOfPlace(a4).square(); // (a2+a4)*(a2+a4)
        PrimeCharacteristicFieldElement T11 = a1.add(a5).square(); // (a1+a5)*(a1+a5)
        PrimeCharacteristicFieldElement T12 = a3.addOutOfPlace(a4).square(); // (a3+a4)*(a3+a4)
        PrimeCharacteristicFieldElement T13 = a2.add(a5).square(); // (a2+a5)*(a2+a5)
        PrimeCharacteristicFieldElement T14 = a3.add(a5).square(); // (a3+a5)*(a3+a5)
        PrimeCharacteristicFieldElement T15 = a4.add(a5).square(); // (a4+a5)*(a4+a5)

        // compute result

        // c2
        PrimeCharacteristicFieldElement T27 = T14.add(v4).subtract(v3).subtract(v5);
        // The six coefficient formulas match multiply's, with each b_j equal to a_j.
        final PrimeCharacteristicFieldElement c2 =
                        nonResidueMultiplier.multiplyByNonResidue(T27).add(T2).add(v1).subtract(v0).subtract(v2);
        // c3
        PrimeCharacteristicFieldElement T31 = T15.subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c3 = nonResidueMultiplier.multiplyByNonResidue(T31).add(T4).add(T3)
                        .subtract(v0).subtract(v1).subtract(v2).subtract(v3);
        // c0
        PrimeCharacteristicFieldElement T26 = T11.add(T10).add(v3).subtract(v1).subtract(v2).subtract(v4)
                        .subtract(v5);
        final PrimeCharacteristicFieldElement c0 = nonResidueMultiplier.multiplyByNonResidue(T26).add(v0);
        // c1
        PrimeCharacteristicFieldElement T29 = T13.add(T12).subtract(v2).subtract(v3).subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c1 =
                        nonResidueMultiplier.multiplyByNonResidue(T29).add(T1).subtract(v0).subtract(v1);
        // c5
        final PrimeCharacteristicFieldElement c5 = T9.add(T8).add(T7).subtract(v0).subtract(v1).subtract(v2)
                        .subtract(v3).subtract(v4).subtract(v5);
        // c4
        final PrimeCharacteristicFieldElement c4 = nonResidueMultiplier.multiplyByNonResidue(v5).add(T6).add(T5)
                        .add(v2).subtract(v0).subtract(v1)
                        .subtract(v3)
                        .subtract(v4);

        x.a[0] = c0;
        x.a[1] = c1;
        x.a[2] = c2;
        x.a[3] = c3;
        x.a[4] = c4;
        x.a[5] = c5;
        return x;
    }

    @Override
    public SexticExtensionFieldElement squareOutOfPlace(GenericFieldElement field) {
        // Out-of-place squaring: every sum uses addOutOfPlace, so field's coefficients stay as
        // they were.
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;

        final PrimeCharacteristicFieldElement a0 = x.a[0];
        final PrimeCharacteristicFieldElement a1 = x.a[1];
        final PrimeCharacteristicFieldElement a2 = x.a[2];
        final PrimeCharacteristicFieldElement a3 = x.a[3];
        final PrimeCharacteristicFieldElement a4 = x.a[4];
        final PrimeCharacteristicFieldElement a5 = x.a[5];

        PrimeCharacteristicFieldElement v0 = a0.squareOutOfPlace(); // a0*a0
        PrimeCharacteristicFieldElement v1 = a1.squareOutOfPlace(); // a1*a1
        PrimeCharacteristicFieldElement v2 = a2.squareOutOfPlace(); // a2*a2
        PrimeCharacteristicFieldElement v3 = a3.squareOutOfPlace(); // a3*a3
        PrimeCharacteristicFieldElement v4 = a4.squareOutOfPlace(); // a4*a4
        PrimeCharacteristicFieldElement v5 = a5.squareOutOfPlace(); // a5*a5

        PrimeCharacteristicFieldElement T1 = a0.addOutOfPlace(a1).square(); // (a0+a1)*(a0+a1)
        PrimeCharacteristicFieldElement T2 = a0.addOutOfPlace(a2).square(); // (a0+a2)*(a0+a2)
        PrimeCharacteristicFieldElement T3 = a1.addOutOfPlace(a2).square(); // (a1+a2)*(a1+a2)
        PrimeCharacteristicFieldElement T4 = a0.addOutOfPlace(a3).square(); // (a0+a3)*(a0+a3)
        PrimeCharacteristicFieldElement T5 = a1.addOutOfPlace(a3).square(); // (a1+a3)*(a1+a3)
        PrimeCharacteristicFieldElement T6 = a0.addOutOfPlace(a4).square(); // (a0+a4)*(a0+a4)
        PrimeCharacteristicFieldElement T7 = a2.addOutOfPlace(a3).square(); // (a2+a3)*(a2+a3)
        PrimeCharacteristicFieldElement T8 = a1.addOutOfPlace(a4).square(); // (a1+a4)*(a1+a4)
        PrimeCharacteristicFieldElement T9 = a0.addOutOfPlace(a5).square(); // (a0+a5)*(a0+a5)
        PrimeCharacteristicFieldElement T10 = a2.addOutOfPlace(a4).square(); // (a2+a4)*(a2+a4)
        PrimeCharacteristicFieldElement T11 = a1.addOutOfPlace(a5).square(); // (a1+a5)*(a1+a5)
        PrimeCharacteristicFieldElement T12 = a3.addOutOfPlace(a4).square(); // (a3+a4)*(a3+a4)
        PrimeCharacteristicFieldElement T13 = a2.addOutOfPlace(a5).square(); // (a2+a5)*(a2+a5)
        PrimeCharacteristicFieldElement T14 = a3.addOutOfPlace(a5).square(); // (a3+a5)*(a3+a5)
        PrimeCharacteristicFieldElement T15 = a4.addOutOfPlace(a5).square(); // (a4+a5)*(a4+a5)

        // compute result

        // c2
        PrimeCharacteristicFieldElement T27 = T14.add(v4).subtract(v3).subtract(v5);
        final PrimeCharacteristicFieldElement c2 =
                        nonResidueMultiplier.multiplyByNonResidue(T27).add(T2).add(v1).subtract(v0).subtract(v2);
        // c3
        PrimeCharacteristicFieldElement T31 = T15.subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c3 = nonResidueMultiplier.multiplyByNonResidue(T31).add(T4).add(T3)
                        .subtract(v0).subtract(v1).subtract(v2).subtract(v3);
        // c0
        PrimeCharacteristicFieldElement T26 = T11.add(T10).add(v3).subtract(v1).subtract(v2).subtract(v4)
                        .subtract(v5);
        final PrimeCharacteristicFieldElement c0 = nonResidueMultiplier.multiplyByNonResidue(T26).add(v0);
        // c1
        PrimeCharacteristicFieldElement T29 = T13.add(T12).subtract(v2).subtract(v3).subtract(v4).subtract(v5);
        final PrimeCharacteristicFieldElement c1 =
                        nonResidueMultiplier.multiplyByNonResidue(T29).add(T1).subtract(v0).subtract(v1);
        // c5
        final PrimeCharacteristicFieldElement c5 = T9.add(T8).add(T7).subtract(v0).subtract(v1).subtract(v2)
                        .subtract(v3).subtract(v4).subtract(v5);
        // c4
        final PrimeCharacteristicFieldElement c4 = nonResidueMultiplier.multiplyByNonResidue(v5).add(T6).add(T5)
                        .add(v2).subtract(v0).subtract(v1)
                        .subtract(v3)
                        .subtract(v4);

        // The result element is created only after all six coefficients exist, and field is not
        // touched.
        final SexticExtensionFieldElement c = new SexticExtensionFieldElement(this);
        c.a[0] = c0;
        c.a[1] = c1;
        c.a[2] = c2;
        c.a[3] = c3;
        c.a[4] = c4;
        c.a[5] = c5;
        return c;
    }

    @Override
    public SexticExtensionFieldElement squareRoot(ExtensionFieldElement field, boolean checkCharacter) {
        // Square roots are not provided; both overloads throw UnsupportedOperationException.
        throw new UnsupportedOperationException("No implementation, yet!");
    }

    @Override
    public SexticExtensionFieldElement squareRoot(ExtensionFieldElement field) {
        throw new UnsupportedOperationException("No implementation, yet!");
    }

    /**
     * Compute the norm of the given element to a quadratic element.
     * 
     * @param x The element to compute the norm for.
     * @return The norm, which is an quadratic field element.
     */
    private QuadraticExtensionFieldElement normToQuadratic(SexticExtensionFieldElement x) {
        // Works only on clones, so the caller's element is never conjugated: t1 starts as x and
        // picks up five successive conjugates, while x is rebound to a separate clone that walks
        // the chain.
        final SexticExtensionFieldElement t1 = x.clone();
        x = x.clone();
        x = x.conjugate();
        // x*conjugate(x)
        t1.multiply(x);
        // multiply by the remaining conjugates
        x = x.conjugate();
        t1.multiply(x);
        x = x.conjugate();
        t1.multiply(x);
        x = x.conjugate();
        t1.multiply(x);
        x = x.conjugate();
        t1.multiply(x);

        // The norm lies in the quadratic field, which sits in coefficient 0, so a[0] alone is
        // returned and the other five coefficients are zero.
        return (QuadraticExtensionFieldElement) t1.a[0];
    }

    @Override
    public PrimeFieldElement getNorm(ExtensionFieldElement field) {
        // Norms compose in a tower: the norm to the prime field is the quadratic norm of the norm
        // to the quadratic field.
        return normToQuadratic((SexticExtensionFieldElement) field).getNorm();
    }

    @Override
    public SexticExtensionFieldElement getOne() {
        // Each call builds a new array and element, with the quadratic one in coefficient 0.
        return new SexticExtensionFieldElement(this,
                        new PrimeCharacteristicFieldElement[] {
                            subField.getOne(), subField.getZero(), subField.getZero(), subField.getZero(),
                            subField.getZero(),
                            subField.getZero()});
    }

    @Override
    public SexticExtensionFieldElement getZero() {
        // Six zero coefficients, each requested separately from the quadratic field.
        return new SexticExtensionFieldElement(this,
                        new PrimeCharacteristicFieldElement[] {
                            subField.getZero(), subField.getZero(), subField.getZero(), subField.getZero(),
                            subField.getZero(),
                            subField.getZero()});
    }

    @Override
    public SexticExtensionFieldElement newElement(Object bigInts) {
        // Expects an Object[] of six entries, each in a form the quadratic field accepts; entry k
        // becomes coefficient k. Null throws NullPointerException, and anything that
        // containsElement rejects throws IllegalArgumentException.
        if (bigInts == null) {
            throw new NullPointerException("b most not be null!");
        } else if (!containsElement(bigInts)) {
            throw new IllegalArgumentException("Not a valid field element!");
        } else {
            final Object[] bigIntsArray = (Object[]) bigInts;
            final QuadraticExtensionField base = (QuadraticExtensionField) subField;

            return new SexticExtensionFieldElement(this,
                            new PrimeCharacteristicFieldElement[] {
                                base.newElement(bigIntsArray[0]), base.newElement(bigIntsArray[1]),
                                base.newElement(bigIntsArray[2]), base.newElement(bigIntsArray[3]),
                                base.newElement(bigIntsArray[4]), base.newElement(bigIntsArray[5])});
        }
    }

    public SexticExtensionFieldElement newElement(PrimeCharacteristicFieldElement a0, PrimeCharacteristicFieldElement a1,
                    PrimeCharacteristicFieldElement a2, PrimeCharacteristicFieldElement a3,
                    PrimeCharacteristicFieldElement a4, PrimeCharacteristicFieldElement a5) {
        // Every coefficient must be non-null and come from exactly this field's quadratic
        // subfield. The inputs are cloned before being stored, so later changes to the caller's
        // objects do not reach the new element.
        if (a0 == null || a1 == null || a2 == null || a3 == null || a4 == null || a5 == null) {
            throw new NullPointerException("at least one parameter was null!");
        } else {
            final QuadraticExtensionField base = (QuadraticExtensionField) subField;

            if (!base.equals(a0.getField()) || !base.equals(a1.getField()) || !base.equals(a2.getField())
                            || !base.equals(a3.getField()) || !base.equals(a4.getField()) || !base.equals(a5.getField())) {
                throw new IllegalArgumentException("Not a valid field element!");
            } else {
                return new SexticExtensionFieldElement(this,
                                new PrimeCharacteristicFieldElement[] {a0.clone(), a1.clone(), a2.clone(), a3.clone(),
                                    a4.clone(), a5.clone()});
            }
        }
    }

    @Override
    public SexticExtensionFieldElement newElement(byte[] bytes) {
        // The encoding is six equal-length slices, coefficient 0 first; for example 96 bytes give
        // six 16-byte slices, and 95 bytes are rejected. Each slice is decoded by the quadratic
        // field and then passed through the six-argument newElement.
        if (bytes == null) {
            throw new NullPointerException("bytes must not be null!");
        } else if (bytes.length % 6 != 0) {
            throw new IllegalArgumentException("Not a valid field element!");
        } else {
            final int length = bytes.length / 6;

            final byte[] result1 = new byte[length];
            final byte[] result2 = new byte[length];
            final byte[] result3 = new byte[length];
            final byte[] result4 = new byte[length];
            final byte[] result5 = new byte[length];
            final byte[] result6 = new byte[length];

            System.arraycopy(bytes, length * 0, result1, 0, length);
            System.arraycopy(bytes, length * 1, result2, 0, length);
            System.arraycopy(bytes, length * 2, result3, 0, length);
            System.arraycopy(bytes, length * 3, result4, 0, length);
            System.arraycopy(bytes, length * 4, result5, 0, length);
            System.arraycopy(bytes, length * 5, result6, 0, length);
            return newElement(subField.newElement(result1),
                            subField.newElement(result2),
                            subField.newElement(result3),
                            subField.newElement(result4),
                            subField.newElement(result5),
                            subField.newElement(result6));
        }
    }

    @Override
    public SexticExtensionFieldElement toElement(byte[] bytes) {
        // Same slicing as newElement(byte[]), but each slice is decoded with the quadratic field's
        // toElement instead of its newElement.
        if (bytes == null) {
            throw new NullPointerException("bytes must not be null!");
        } else if (bytes.length % 6 != 0) {
            throw new IllegalArgumentException("Not a valid field element!");
        } else {
            final int length = bytes.length / 6;

            final byte[] result1 = new byte[length];
            final byte[] result2 = new byte[length];
            final byte[] result3 = new byte[length];
            final byte[] result4 = new byte[length];
            final byte[] result5 = new byte[length];
            final byte[] result6 = new byte[length];

            System.arraycopy(bytes, length * 0, result1, 0, length);
            System.arraycopy(bytes, length * 1, result2, 0, length);
            System.arraycopy(bytes, length * 2, result3, 0, length);
            System.arraycopy(bytes, length * 3, result4, 0, length);
            System.arraycopy(bytes, length * 4, result5, 0, length);
            System.arraycopy(bytes, length * 5, result6, 0, length);
            return newElement(subField.toElement(result1),
                            subField.toElement(result2),
                            subField.toElement(result3),
                            subField.toElement(result4),
                            subField.toElement(result5),
                            subField.toElement(result6));
        }
    }

    @Override
    public PrimeCharacteristicFieldElement getUniformlyRandomElement() {
        // Six independent random quadratic coefficients, combined through the six-argument
        // newElement.
        return newElement(subField.getUniformlyRandomElement(), subField.getUniformlyRandomElement(),
                        subField.getUniformlyRandomElement(),
                        subField.getUniformlyRandomElement(), subField.getUniformlyRandomElement(),
                        subField.getUniformlyRandomElement());
    }

    @Override
    public PrimeCharacteristicFieldElement getUniformlyRandomNonZeroElement() {
        // Coefficient 0 comes from the quadratic field's non-zero generator, and an element with a
        // non-zero coefficient is non-zero. Elements whose coefficient 0 is zero are never
        // produced by this method.
        return newElement(subField.getUniformlyRandomNonZeroElement(),
                        subField.getUniformlyRandomElement(), subField.getUniformlyRandomElement(),
                        subField.getUniformlyRandomElement(), subField.getUniformlyRandomElement(),
                        subField.getUniformlyRandomElement());
    }

    @Override
    public boolean containsElement(Object value) {
        // Null, non-arrays and arrays of any length other than 6 give false; otherwise all six
        // entries must be accepted by the quadratic field.
        if (value != null && value instanceof Object[]) {
            final Object[] bigIntsArray = (Object[]) value;

            if (bigIntsArray.length != 6) {
                return false;
            } else {
                final QuadraticExtensionField base = (QuadraticExtensionField) subField;

                return base.containsElement(bigIntsArray[0]) && base.containsElement(bigIntsArray[1])
                                && base.containsElement(bigIntsArray[2]) && base.containsElement(bigIntsArray[3])
                                && base.containsElement(bigIntsArray[4]) && base.containsElement(bigIntsArray[5]);
            }
        } else {
            return false;
        }
    }

    @Override
    public BigInteger[][] toBigIntegers(ExtensionFieldElement field) {
        // Coefficient k is viewed as a quadratic element, and its BigInteger form becomes row k of
        // the result.
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final QuadraticExtensionFieldElement[] bigIntFields =
                        new QuadraticExtensionFieldElement[] {(QuadraticExtensionFieldElement) x.a[0],
                            (QuadraticExtensionFieldElement) x.a[1], (QuadraticExtensionFieldElement) x.a[2],
                            (QuadraticExtensionFieldElement) x.a[3], (QuadraticExtensionFieldElement) x.a[4],
                            (QuadraticExtensionFieldElement) x.a[5]};
        return new BigInteger[][] {
            (BigInteger[]) bigIntFields[0].toBigIntegers(),
            (BigInteger[]) bigIntFields[1].toBigIntegers(),
            (BigInteger[]) bigIntFields[2].toBigIntegers(),
            (BigInteger[]) bigIntFields[3].toBigIntegers(),
            (BigInteger[]) bigIntFields[4].toBigIntegers(),
            (BigInteger[]) bigIntFields[5].toBigIntegers()};
    }

    @Override
    public String toString() {
        // Describes the field as the quadratic field's polynomial ring reduced modulo X^6 minus
        // the inherited non-residue.
        return "(" + this.subField + ")" + "/(X^6-(" + nonResidue + "))";
    }

    @Override
    public SexticExtensionFieldElement newElementFromBaseField(PrimeFieldElement element) {
        // A base element is first lifted into the quadratic field, then placed into coefficient 0.
        return newElementFromSubField(((QuadraticExtensionField) subField).newElementFromBaseField(element));
    }

    @Override
    public SexticExtensionFieldElement newElementFromSubField(PrimeCharacteristicFieldElement element) {
        // Coefficient 1 takes this zero and coefficients 2 to 5 take clones, so no two zero
        // coefficients are the same object and an in-place update to one cannot change another.
        // element itself is stored as given, without a clone.
        final QuadraticExtensionFieldElement zero = (QuadraticExtensionFieldElement) subField.getZero();

        return new SexticExtensionFieldElement(this,
                        new PrimeCharacteristicFieldElement[] {element, zero, zero.clone(), zero.clone(), zero.clone(),
                            zero.clone()});
    }

    @Override
    public SexticExtensionFieldElement multiply(ExtensionFieldElement field, PrimeFieldElement scalar) {
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;

        // Scales each coefficient in place by a prime-field scalar through the quadratic field's
        // multiplyByBase.
        x.a[0] = x.a[0].multiplyByBase(scalar);
        x.a[1] = x.a[1].multiplyByBase(scalar);
        x.a[2] = x.a[2].multiplyByBase(scalar);
        x.a[3] = x.a[3].multiplyByBase(scalar);
        x.a[4] = x.a[4].multiplyByBase(scalar);
        x.a[5] = x.a[5].multiplyByBase(scalar);
        return x;
    }

    @Override
    public QuadraticExtensionFieldElement getNonResidue() {
        // The inherited non-residue, narrowed to the quadratic element type the constructors
        // require.
        return (QuadraticExtensionFieldElement) super.getNonResidue();
    }

    @Override
    public int getQuadraticCharacter(PrimeCharacteristicFieldElement field) {
        // Quadratic characters are not provided and always throw.
        throw new UnsupportedOperationException("No implementation, yet!");
    }

    public SexticExtensionFieldElement multiplyByAdjointRoot(ExtensionFieldElement field) {
        // Multiplies by the adjoined root Y: each coefficient moves up one place, and the top one
        // wraps into coefficient 0 times ξ because Y^6 = ξ; for example (a0, a1, a2, a3, a4, a5)
        // becomes (ξ·a5, a0, a1, a2, a3, a4). The wrapped value must be computed before the shifts
        // overwrite a[5].
        final SexticExtensionFieldElement x = (SexticExtensionFieldElement) field;
        final PrimeCharacteristicFieldElement result = nonResidueMultiplier.multiplyByNonResidue(x.a[5]);

        x.a[5] = x.a[4];
        x.a[4] = x.a[3];
        x.a[3] = x.a[2];
        x.a[2] = x.a[1];
        x.a[1] = x.a[0];
        x.a[0] = result;
        return x;
    }

    public SexticExtensionFieldElement multiplyDenseSparse023(SexticExtensionFieldElement field, ExtensionFieldElement other) {
        // Reads only coefficients 0, 2 and 3 of other; the result is other's true product only
        // when its coefficients 1, 4 and 5 are zero.
        final SexticExtensionFieldElement y = (SexticExtensionFieldElement) other;
        return multiplyDenseSparse023(field, y.a[0], y.a[2], y.a[3]);
    }

    /**
     * Multiply a dense sextic extension field element with a sparse operand {@code (B0,0,B2,B3,0,0)}, which means that
     * only the the first, third and fourth coordinate are non zero.
     * 
     * @param field The first operand of the multiplication.
     * @param B0 The zero-th coordinate of the sparse element to multiplied.
     * @param B2 The second coordinate of the sparse element to multiplied.
     * @param B3 The third coordinate of the sparse element to multiplied.
     * @return The product of both operand.
     */
    public SexticExtensionFieldElement multiplyDenseSparse023(SexticExtensionFieldElement field,
                    PrimeCharacteristicFieldElement B0,
                    PrimeCharacteristicFieldElement B2, PrimeCharacteristicFieldElement B3) {
        // With b = (B0, 0, B2, B3, 0, 0), 18 of the 36 schoolbook products are non-zero; this
        // scheme gets them with 15 quadratic multiplications. Products against a single B
        // coordinate need no diagonal correction on the b side: (a0 + a1)·B0 - a0·B0 leaves a1·B0.
        final PrimeCharacteristicFieldElement a0 = field.a[0];
        final PrimeCharacteristicFieldElement a1 = field.a[1];
        final PrimeCharacteristicFieldElement a2 = field.a[2];
        final PrimeCharacteristicFieldElement a3 = field.a[3];
        final PrimeCharacteristicFieldElement a4 = field.a[4];
        final PrimeCharacteristicFieldElement a5 = field.a[5];

        PrimeCharacteristicFieldElement T0 = a0.multiplyOutOfPlace(B0);
        PrimeCharacteristicFieldElement T2 = a2.multiplyOutOfPlace(B2);
        PrimeCharacteristicFieldElement T3 = a3.multiplyOutOfPlace(B3);

        PrimeCharacteristicFieldElement T1 = a0.addOutOfPlace(a1).multiply(B0);
        PrimeCharacteristicFieldElement T6 = a0.addOutOfPlace(a2).multiply(B0.addOutOfPlace(B2));
        PrimeCharacteristicFieldElement T7 = a1.addOutOfPlace(a2).multiply(B2);
        PrimeCharacteristicFieldElement T9 = a0.addOutOfPlace(a3).multiply(B0.addOutOfPlace(B3));
        PrimeCharacteristicFieldElement T11 = a1.addOutOfPlace(a3).multiply(B3);
        PrimeCharacteristicFieldElement T25 = a0.addOutOfPlace(a4).multiply(B0);
        PrimeCharacteristicFieldElement T15 = a2.addOutOfPlace(a3).multiply(B2.addOutOfPlace(B3));
        // a0.add(a5) changes field's coefficient 0 in place after its last read in T25; the later
        // a2.add(a5) and a3.add(a5) likewise follow the last reads of a2 and a3. The B coordinates
        // are only read here.
        PrimeCharacteristicFieldElement T26 = a0.add(a5).multiply(B0);
        PrimeCharacteristicFieldElement T18 = a2.addOutOfPlace(a4).multiply(B2);
        PrimeCharacteristicFieldElement T21 = a3.addOutOfPlace(a4).multiply(B3);
        PrimeCharacteristicFieldElement T24 = a2.add(a5).multiply(B2);

        // compute result

        // c2
        PrimeCharacteristicFieldElement t = a3.add(a5).multiply(B3).subtract(T3);
        // Writing into field.a while other coefficients are still pending is fine, because the
        // locals a0 to a5 keep the original objects. c2 = a0B2 + a2B0 + ξ·a5B3.
        field.a[2] = nonResidueMultiplier.multiplyByNonResidue(t).add(T6).subtract(T0).subtract(T2);

        // c3
        field.a[3] = T9.add(T7).subtract(T0).subtract(T2).subtract(T3);

        // c0
        t = T18.add(T3).subtract(T2);
        field.a[0] = nonResidueMultiplier.multiplyByNonResidue(t).add(T0);

        // c1
        t = T24.add(T21).subtract(T2).subtract(T3);
        field.a[1] = nonResidueMultiplier.multiplyByNonResidue(t).add(T1).subtract(T0);

        // c5
        field.a[5] = T26.add(T15).subtract(T0).subtract(T2).subtract(T3);

        // c4
        field.a[4] = T25.add(T11).add(T2).subtract(T0).subtract(T3);

        return field;
    }

    public SexticExtensionFieldElement multiplySparse023(SexticExtensionFieldElement field,
                    ExtensionFieldElement other) {
        // Reads only coefficients 0, 2 and 3 of other, as in multiplyDenseSparse023.
        final SexticExtensionFieldElement y = (SexticExtensionFieldElement) other;
        return multiplySparse023(field, y.a[0], y.a[2], y.a[3]);
    }

    /**
     * Multiply a sparse sextic extension field element {@code A=(A0,0,A2,A3,0,0)} with a sparse operand
     * {@code (B0,0,B2,B3,0,0)}, which means that only the the first, third and fourth coordinate are non zero.
     * 
     * @param field The first operand of the multiplication.
     * @param B0 The zero-th coordinate of the sparse element to multiplied.
     * @param B2 The second coordinate of the sparse element to multiplied.
     * @param B3 The third coordinate of the sparse element to multiplied.
     * @return The product of both operand.
     */
    public SexticExtensionFieldElement multiplySparse023(SexticExtensionFieldElement field,
                    PrimeCharacteristicFieldElement B0,
                    PrimeCharacteristicFieldElement B2, PrimeCharacteristicFieldElement B3) {
        // field is also treated as (a0, 0, a2, a3, 0, 0): its coefficients 1, 4 and 5 are never
        // read and are overwritten. The product needs six quadratic multiplications in all.
        final PrimeCharacteristicFieldElement a0 = field.a[0];
        final PrimeCharacteristicFieldElement a2 = field.a[2];
        final PrimeCharacteristicFieldElement a3 = field.a[3];

        PrimeCharacteristicFieldElement T0 = a0.multiplyOutOfPlace(B0);
        PrimeCharacteristicFieldElement T2 = a2.multiplyOutOfPlace(B2);
        PrimeCharacteristicFieldElement T3 = a3.multiplyOutOfPlace(B3);

        PrimeCharacteristicFieldElement T6 = a0.addOutOfPlace(a2).multiply(B0.addOutOfPlace(B2));
        // a0.add(a3) and B0.add(B3) change a0 and B0 in place after their last other use in T6,
        // and the next line does the same to a2 and B2. So the caller's B0 and B2 objects are
        // modified by this method.
        PrimeCharacteristicFieldElement T9 = a0.add(a3).multiply(B0.add(B3));
        PrimeCharacteristicFieldElement T15 = a2.add(a3).multiply(B2.add(B3));

        // compute result

        // c2
        field.a[2] = T6.subtract(T0).subtract(T2);
        // c0
        field.a[0] = nonResidueMultiplier.multiplyByNonResidueOutOfPlace(T3).add(T0);
        // c1
        field.a[1] = subField.getZero();
        // c4
        field.a[4] = T2;
        // c5
        field.a[5] = T15.subtract(T2).subtract(T3);
        // c3
        field.a[3] = T9.subtract(T0).subtract(T3);

        return field;
    }

    public SexticExtensionFieldElement multiplyDenseSparse034(SexticExtensionFieldElement field, ExtensionFieldElement other) {
        final SexticExtensionFieldElement y = (SexticExtensionFieldElement) other;
        // Reads only coefficients 0, 3 and 4 of other; coefficients 1, 2 and 5 must be zero for
        // the result to be other's true product.
        return multiplyDenseSparse034(field, y.a[0], y.a[3], y.a[4]);
    }

    /**
     * Multiply a dense sextic extension field element with a sparse operand {@code (b0,0,0,b3,b4,0)}, which means that
     * only the the first, fourth and fifth coordinate are non zero.
     * 
     * @param field The first operand of the multiplication.
     * @param b0 The zero-th coordinate of the sparse element to multiplied.
     * @param b3 The third coordinate of the sparse element to multiplied.
     * @param b4 The fourth coordinate of the sparse element to multiplied.
     * @return The product of both operand.
     */
    public SexticExtensionFieldElement multiplyDenseSparse034(SexticExtensionFieldElement field,
                    final PrimeCharacteristicFieldElement b0, final PrimeCharacteristicFieldElement b3,
                    final PrimeCharacteristicFieldElement b4) {

        // With b = (b0, 0, 0, b3, b4, 0) this takes 15 quadratic multiplications: three diagonal
        // ones and twelve sums against one or two b coordinates. The trailing comments show the
        // dense formulas, in which b1, b2 and b5 are zero.
        final PrimeCharacteristicFieldElement a0 = field.a[0];
        final PrimeCharacteristicFieldElement a1 = field.a[1];
        final PrimeCharacteristicFieldElement a2 = field.a[2];
        final PrimeCharacteristicFieldElement a3 = field.a[3];
        final PrimeCharacteristicFieldElement a4 = field.a[4];
        final PrimeCharacteristicFieldElement a5 = field.a[5];

        PrimeCharacteristicFieldElement v0 = a0.multiplyOutOfPlace(b0); // a0*b0
        PrimeCharacteristicFieldElement v3 = a3.multiplyOutOfPlace(b3); // a3*b3
        PrimeCharacteristicFieldElement v4 = a4.multiplyOutOfPlace(b4); // a4*b4

        PrimeCharacteristicFieldElement T0 = a0.addOutOfPlace(a1).multiply(b0); // (a0+a1)*(b0+b1)
        PrimeCharacteristicFieldElement T1 = a0.addOutOfPlace(a2).multiply(b0); // (a0+a2)*(b0+b2)
        PrimeCharacteristicFieldElement T4 = a0.addOutOfPlace(a3).multiply(b0.addOutOfPlace(b3)); // (a0+a3)*(b0+b3)
        PrimeCharacteristicFieldElement T7 = a1.addOutOfPlace(a3).multiply(b3); // (a1+a3)*(b1+b3)
        PrimeCharacteristicFieldElement T8 = a0.addOutOfPlace(a4).multiply(b0.addOutOfPlace(b4)); // (a0+a4)*(b0+b4)
        PrimeCharacteristicFieldElement T9 = a2.addOutOfPlace(a3).multiply(b3); // (a2+a3)*(b2+b3)
        // From here on, in-place adds change a1, a0, a2, a3 and a4, each after its last read
        // above; the b coordinates are only added out of place, so they stay unchanged.
        PrimeCharacteristicFieldElement T10 = a1.add(a4).multiply(b4); // (a1+a4)*(b1+b4)
        PrimeCharacteristicFieldElement T5 = a0.add(a5).multiply(b0); // (a0+a5)*(b0+b5)
        PrimeCharacteristicFieldElement T11 = a2.add(a4).multiply(b4); // (a2+a4)*(b2+b4)
        PrimeCharacteristicFieldElement T14 = a3.addOutOfPlace(a4).multiply(b3.addOutOfPlace(b4)); // (a3+a4)*(b3+b4)
        PrimeCharacteristicFieldElement T17 = a3.add(a5).multiply(b3); // (a3+a5)*(b3+b5)
        PrimeCharacteristicFieldElement T26 = a4.add(a5).multiply(b4); // (a4+a5)*(b4+b5)

        // compute result

        // c2
        PrimeCharacteristicFieldElement T20 = T17.add(v4).subtract(v3);
        field.a[2] = nonResidueMultiplier.multiplyByNonResidue(T20).add(T1).subtract(v0);
        // c3
        PrimeCharacteristicFieldElement T24 = T26.subtract(v4);
        field.a[3] = nonResidueMultiplier.multiplyByNonResidue(T24).add(T4).subtract(v0).subtract(v3);
        // c0
        PrimeCharacteristicFieldElement T19 = T11.add(v3).subtract(v4);
        field.a[0] = nonResidueMultiplier.multiplyByNonResidue(T19).add(v0);
        // c1
        PrimeCharacteristicFieldElement T22 = T14.subtract(v3).subtract(v4);
        field.a[1] = nonResidueMultiplier.multiplyByNonResidue(T22).add(T0).subtract(v0);
        // c5
        field.a[5] = T5.add(T10).add(T9).subtract(v0).subtract(v3).subtract(v4);
        // c4
        field.a[4] = T8.add(T7).subtract(v0).subtract(v3).subtract(v4);

        return field;
    }

    public SexticExtensionFieldElement multiplySparse034(SexticExtensionFieldElement field, ExtensionFieldElement other) {

        final SexticExtensionFieldElement y = (SexticExtensionFieldElement) other;
        return multiplySparse034(field, y.a[0], y.a[3], y.a[4]);
    }

    /**
     * Multiply a sparse sextic extension field element {@code A=(A0,0,0,A3,A4,0)} with a sparse operand
     * {@code (b0,0,0,b3,b4,0)}, which means that only the the first, fourth and fifth coordinate are non zero.
     * 
     * @param field The first operand of the multiplication.
     * @param b0 The zero-th coordinate of the sparse element to multiplied.
     * @param b3 The third coordinate of the sparse element to multiplied.
     * @param b4 The fourth coordinate of the sparse element to multiplied.
     * @return The product of both operand.
     */
    public SexticExtensionFieldElement multiplySparse034(SexticExtensionFieldElement field,
                    final PrimeCharacteristicFieldElement b0, final PrimeCharacteristicFieldElement b3,
                    final PrimeCharacteristicFieldElement b4) {

        // field is treated as (a0, 0, 0, a3, a4, 0). Index sums from {0, 3, 4} are 0, 3, 4, 6, 7
        // and 8, so c0 = a0b0 + ξ·a3b3, c1 = ξ(a3b4 + a4b3), c2 = ξ·a4b4, c3 = a0b3 + a3b0, c4 =
        // a0b4 + a4b0 and c5 = 0.
        final PrimeCharacteristicFieldElement a0 = field.a[0];
        final PrimeCharacteristicFieldElement a3 = field.a[3];
        final PrimeCharacteristicFieldElement a4 = field.a[4];

        PrimeCharacteristicFieldElement v0 = a0.multiplyOutOfPlace(b0); // a0*b0
        PrimeCharacteristicFieldElement v3 = a3.multiplyOutOfPlace(b3); // a3*b3
        PrimeCharacteristicFieldElement v4 = a4.multiplyOutOfPlace(b4); // a4*b4

        PrimeCharacteristicFieldElement T4 = a0.addOutOfPlace(a3).multiply(b0.addOutOfPlace(b3)); // (a0+a3)*(b0+b3)
        // The in-place adds change a0 and b0 after T4 has already used them.
        PrimeCharacteristicFieldElement T8 = a0.add(a4).multiply(b0.add(b4)); // (a0+a4)*(b0+b4)
        // a3.add(a4) and b3.add(b4) change a3 and b3 in place after T4 and v3 have read them, so
        // the caller's b0 and b3 objects are modified by this method.
        PrimeCharacteristicFieldElement T14 = a3.add(a4).multiply(b3.add(b4)); // (a3+a4)*(b3+b4)

        // compute result

        // c2
        field.a[2] = nonResidueMultiplier.multiplyByNonResidueOutOfPlace(v4);
        // c0
        PrimeCharacteristicFieldElement T20 = T4.subtract(v0).subtract(v3);
        // a3*b3 has degree 6 and wraps into c0 times ξ.
        field.a[0] = nonResidueMultiplier.multiplyByNonResidueOutOfPlace(v3).add(v0);
        // c1
        PrimeCharacteristicFieldElement T22 = T14.subtract(v3).subtract(v4);
        // a3*b4 + a4*b3 has degree 7 and wraps into c1 times ξ.
        field.a[1] = nonResidueMultiplier.multiplyByNonResidue(T22);
        // c5
        field.a[5] = subField.getZero();
        // c4
        field.a[4] = T8.subtract(v0).subtract(v4);
        // c3
        field.a[3] = T20;
        return field;
    }

    @Override
    public SexticExtensionFieldElement conjugate(ExtensionFieldElement field, int times) {
        // Each conjugation is a p^2 power, so times is doubled into a p-power count; for example
        // times = 3 becomes applyFrobenius with 6, which negates the odd coefficients.
        return applyFrobenius(field, times << 1);
    }

    /**
     * Applies the p-th power Frobenius i times. Since the field has degree 12 over GF(p), the map
     * has order 12 and i is reduced mod 12, so 13 acts like 1. Only the cases 1, 2, 3 and 6 have
     * direct formulas. The other exponents are built by composing them: 4 = 3+1, 5 = 3+2, 7 = 6+1,
     * 8 = 6+2, 9 = 6+3, 10 = 6+3+1 and 11 = 6+3+2. The input element is
     * overwritten and returned.
     */
    @Override
    public SexticExtensionFieldElement applyFrobenius(ExtensionFieldElement element, final int i) {
        // Reduces large exponents with a single recursive call; for example 25 becomes 1.
        if (i >= 12) {
            return applyFrobenius(element, i % 12);
        } else {
            SexticExtensionFieldElement result = (SexticExtensionFieldElement) element;
            // Exponents 0 to 3 and 6 are handled directly on the six coefficients; 4, 5 and 7 to
            // 11 are composed in the else branch.
            if (i < 4 || i == 6) {
                ExtensionFieldElement a0 = (ExtensionFieldElement) result.a[0];
                ExtensionFieldElement a2 = (ExtensionFieldElement) result.a[2];
                ExtensionFieldElement a4 = (ExtensionFieldElement) result.a[4];
                ExtensionFieldElement a1 = (ExtensionFieldElement) result.a[1];
                ExtensionFieldElement a3 = (ExtensionFieldElement) result.a[3];
                ExtensionFieldElement a5 = (ExtensionFieldElement) result.a[5];

                // A1 to A5 are declared in case 1 but stay in scope for the later cases of the
                // same switch, which is why cases 2 and 3 assign them without declaring them.
                switch (i) {
                case 1:
                    // The p-power Frobenius acts on each quadratic coefficient, and then
                    // coefficient k (k from 1 to 5) is multiplied by the stored constant for
                    // exponent 1 and index k; coefficient 0 needs no constant because it
                    // multiplies Y^0.
                    a0 = a0.applyFrobenius(1);
                    ExtensionFieldElement A1 = a1.applyFrobenius(1);
                    ExtensionFieldElement A2 = a2.applyFrobenius(1);
                    ExtensionFieldElement A3 = a3.applyFrobenius(1);
                    ExtensionFieldElement A4 = a4.applyFrobenius(1);
                    ExtensionFieldElement A5 = a5.applyFrobenius(1);
                    a1 = frobeniusConstants.multiplyWithConstant(A1, 1, 1);
                    a2 = frobeniusConstants.multiplyWithConstant(A2, 1, 2);
                    a3 = frobeniusConstants.multiplyWithConstant(A3, 1, 3);
                    a4 = frobeniusConstants.multiplyWithConstant(A4, 1, 4);
                    a5 = frobeniusConstants.multiplyWithConstant(A5, 1, 5);
                    break;
                case 2:
                    // The p^2 power fixes every element of the quadratic field, so no
                    // applyFrobenius is needed. Coefficients 4 and 5 reuse the constants at
                    // indices 1 and 2 and are then negated; A4 is computed from the old a4 before
                    // a4 is reassigned, and A5 likewise.
                    A4 = frobeniusConstants.multiplyWithConstant(a4, 2, 1);
                    a2 = frobeniusConstants.multiplyWithConstant(a2, 2, 2);
                    a4 = A4.negate();
                    a1 = frobeniusConstants.multiplyWithConstant(a1, 2, 1);
                    A5 = frobeniusConstants.multiplyWithConstant(a5, 2, 2);
                    a3 = frobeniusConstants.multiplyWithConstant(a3, 2, 3);
                    a5 = A5.negate();
                    break;
                case 3:
                    // An odd power of p acts on the quadratic field like p itself, so each
                    // coefficient gets one applyFrobenius. They are then scaled by the constants
                    // for exponent 3, with coefficients 4 and 5 negated.
                    a0 = a0.applyFrobenius(1);
                    A1 = a1.applyFrobenius(1);
                    A2 = a2.applyFrobenius(1);
                    A3 = a3.applyFrobenius(1);
                    A4 = a4.applyFrobenius(1);
                    A5 = a5.applyFrobenius(1);
                    a2 = frobeniusConstants.multiplyWithConstant(A2, 3, 2);
                    a4 = frobeniusConstants.multiplyWithConstant(A4, 3, 4).negate();
                    a1 = frobeniusConstants.multiplyWithConstant(A1, 3, 1);
                    a3 = frobeniusConstants.multiplyWithConstant(A3, 3, 3);
                    a5 = frobeniusConstants.multiplyWithConstant(A5, 3, 5).negate();
                    break;
                case 6:
                    // The sixth power only negates the odd coefficients; a0, a2 and a4 are written
                    // back unchanged.
                    a1 = a1.negate();
                    a3 = a3.negate();
                    a5 = a5.negate();
                    break;
                // Exponent 0 reaches here and keeps every coefficient.
                default:
                    // no-op
                }
                // All six coefficients go back into the same element, so the argument is
                // overwritten and returned.
                result.a[0] = a0;
                result.a[2] = a2;
                result.a[4] = a4;
                result.a[1] = a1;
                result.a[3] = a3;
                result.a[5] = a5;
                return result;
            } else {
                switch (i) {
                // Compositions apply the smaller maps one after another to the same element; for
                // example i = 10 runs 6, then 3, then 1, since 6 + 3 + 1 = 10.
                case 4:
                    result = applyFrobenius(result, 3);
                    result = applyFrobenius(result, 1);
                    break;
                case 5:
                    result = applyFrobenius(result, 3);
                    result = applyFrobenius(result, 2);
                    break;
                case 7:
                    result = applyFrobenius(result, 6);
                    result = applyFrobenius(result, 1);
                    break;
                case 8:
                    result = applyFrobenius(result, 6);
                    result = applyFrobenius(result, 2);
                    break;
                case 9:
                    result = applyFrobenius(result, 6);
                    result = applyFrobenius(result, 3);
                    break;
                case 10:
                    result = applyFrobenius(result, 6);
                    result = applyFrobenius(result, 3);
                    result = applyFrobenius(result, 1);
                    break;
                case 11:
                    result = applyFrobenius(result, 6);
                    result = applyFrobenius(result, 3);
                    result = applyFrobenius(result, 2);
                    break;
                default:
                    // no-op
                }

                return result;
            }
        }
    }

    /**
     * Returns the constants object held by this field, not a copy.
     */
    public FrobeniusSexticExtensionOverQuadraticConstants getFrobeniusConstants() {
        return frobeniusConstants;
    }

    /**
     * Computes six new coefficients in the pairs (0,3), (1,4) and (2,5): c0 = 3(a0^2 + ξ·a3^2) -
     * 2a0, c3 = 6·a0·a3 + 2a3, c1 = 6ξ·a2·a5 + 2a1, c4 = 3(a2^2 + ξ·a5^2) - 2a4, c2 = 3(a1^2 +
     * ξ·a4^2) - 2a2 and c5 = 6·a1·a4 + 2a5. Each product a_i·a_j is found as (a_i + a_j)^2 - a_i^2
     * - a_j^2.
     */
    public SexticExtensionFieldElement squareUni(SexticExtensionFieldElement element) {
        final PrimeCharacteristicFieldElement a0 = element.a[0];
        final PrimeCharacteristicFieldElement a1 = element.a[1];
        final PrimeCharacteristicFieldElement a2 = element.a[2];
        final PrimeCharacteristicFieldElement a3 = element.a[3];
        final PrimeCharacteristicFieldElement a4 = element.a[4];
        final PrimeCharacteristicFieldElement a5 = element.a[5];

        // Squares and doublings of the inputs are taken out of place first, because later in-place
        // calls (a0.add, a2.add, a1.add, a4.square, a3.multiplyBy2, a5.multiplyBy2) overwrite the
        // input coefficients.
        final PrimeCharacteristicFieldElement t0 = a0.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t1 = a1.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t2 = a2.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t3 = a3.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t18 = a5.squareOutOfPlace();
        final PrimeCharacteristicFieldElement n0 = a0.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement n1 = a1.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement n4 = a4.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement n2 = a2.multiplyBy2OutOfPlace();
        final PrimeCharacteristicFieldElement c3 = a0.add(a3);
        // The chain updates c3, the former a0 object, in place and its return value is dropped;
        // a3.multiplyBy2() doubles a3 in place, after t3 has already captured a3 squared.
        c3.square().subtract(t0).subtract(t3).multiplyBy3().add(a3.multiplyBy2());

        // t3 goes to multiplyByNonResidue, which may change it in place, only after the c3 step
        // has subtracted it; t18 at the m4 step and tA4 at the m2 step follow the same order.
        final PrimeCharacteristicFieldElement m0 = nonResidueMultiplier.multiplyByNonResidue(t3);
        // m0.add and m0.multiplyBy3 update m0 in place, giving 3(ξ·a3^2 + a0^2) before 2a0 is
        // subtracted.
        m0.add(t0);
        m0.multiplyBy3();
        PrimeCharacteristicFieldElement c0 = m0.subtract(n0);

        // p18 is the former a2 object; a2 has already been squared into t2 and doubled into n2.
        final PrimeCharacteristicFieldElement p18 = a2.add(a5);
        p18.square();
        p18.subtract(t2).subtract(t18).multiplyBy3();
        final PrimeCharacteristicFieldElement m1 = nonResidueMultiplier.multiplyByNonResidue(p18);
        PrimeCharacteristicFieldElement c1 = m1.add(n1);
        final PrimeCharacteristicFieldElement m4 = nonResidueMultiplier.multiplyByNonResidue(t18);
        m4.add(t2).multiplyBy3();
        PrimeCharacteristicFieldElement c4 = m4.subtract(n4);

        // p21 is the former a1 object and becomes c5 = 3((a1 + a4)^2 - a1^2 - a4^2) + 2a5.
        final PrimeCharacteristicFieldElement p21 = a1.add(a4);
        p21.square().subtract(t1);
        // Squares a4 in place; a4 has already been doubled into n4 and added into p21.
        final PrimeCharacteristicFieldElement tA4 = a4.square();
        p21.subtract(tA4).multiplyBy3().add(a5.multiplyBy2());
        final PrimeCharacteristicFieldElement m2 = nonResidueMultiplier.multiplyByNonResidue(tA4);
        m2.add(t1).multiplyBy3();

        PrimeCharacteristicFieldElement c2 = m2.subtract(n2);
        // The input's coefficient slots are refilled; c3 and p21 are the former a0 and a1 objects,
        // updated in place.
        element.a[0] = c0;
        element.a[1] = c1;
        element.a[2] = c2;
        element.a[3] = c3;
        element.a[4] = c4;
        element.a[5] = p21;
        return element;
    }

    /**
     * Left-to-right square-and-multiply: starting from element covers the top bit of e, and each
     * lower bit costs one compressed squaring plus, for a one bit, a decompression and a
     * multiplication by base. For example e = 5 (binary 101): j = 1 squares to x^2, then j = 0
     * squares to x^4 and multiplies by x to give x^5. For e = 1 the loop never runs and element is
     * returned as given.
     */
    public SexticExtensionFieldElement exponentiateUni(SexticExtensionFieldElement element, BigInteger e) {
        // base is a clone because the loop overwrites element in place while base must stay equal
        // to the starting value.
        SexticExtensionFieldElement base = element.clone();

        int loopBound = e.bitLength() - 1;

        for (int j = loopBound - 1; j >= 0; --j) {
            // compressedSquare rewrites only coefficients 1, 2, 4 and 5; decompress rebuilds 0 and
            // 3 from them just before a full multiplication needs all six.
            element = compressedSquare(element);
            if (e.testBit(j)) {
                element = decompress(element);
                element = element.multiply(base);
            }
        }

        return element;
    }

    /**
     * Rebuilds coefficients 0 and 3 from 1, 2, 4 and 5. When g1 is not zero, g3 = (ξ·g5^2 + 3·g2^2
     * - 2·g4)/(4·g1) and g0 = ξ(2·g3^2 + g1·g5 - 3·g2·g4) + 1. Otherwise g3 = 2·g2·g5/g4 and g0 =
     * ξ(2·g3^2 - 3·g2·g4) + 1. Both results are written into g, which is returned.
     */
    private SexticExtensionFieldElement decompress(SexticExtensionFieldElement g) {
        PrimeCharacteristicFieldElement g0 = null;
        PrimeCharacteristicFieldElement g3 = null;
        PrimeCharacteristicFieldElement g1 = g.a[1];
        PrimeCharacteristicFieldElement g4 = g.a[4];
        PrimeCharacteristicFieldElement g2 = g.a[2];
        PrimeCharacteristicFieldElement g5 = g.a[5];

        if (!g1.isZero()) {
            // The squares and the doubling are taken out of place, so g2, g4 and g5 keep their
            // values; tripling then works on the new object.
            final PrimeCharacteristicFieldElement t1 = g2.squareOutOfPlace().multiplyBy3();
            final PrimeCharacteristicFieldElement t2 = g4.multiplyBy2OutOfPlace();
            final PrimeCharacteristicFieldElement t3 = g5.squareOutOfPlace();
            // compute g3
            final PrimeCharacteristicFieldElement t4 = nonResidueMultiplier.multiplyByNonResidue(t3).add(t1)
                            .subtract(t2);
            // 4·g1 as a multiplication by 2^2 into a new object, so g1 is kept for g1g5 below.
            final PrimeCharacteristicFieldElement t5 = g1.multiplyByPowerOf2OutOfPlace(2);
            g3 = t4.divide(t5);

            // t2 + g4 = 3·g4, so threeG2G4 is 3·g2·g4. This add mutates t2, which has already
            // been used.
            final PrimeCharacteristicFieldElement threeG2G4 = t2.add(g4).multiply(g2);
            final PrimeCharacteristicFieldElement g1g5 = g1.multiplyOutOfPlace(g5);
            final PrimeCharacteristicFieldElement sum =
                            g3.squareOutOfPlace().multiplyBy2().add(g1g5).subtract(threeG2G4);

            // The sum is scaled by ξ, then the base-field one is added to give g0.
            g0 = nonResidueMultiplier.multiplyByNonResidue(sum).addBase(getBaseField().getOne());
        } else {
            // With g1 zero the first formula's divisor vanishes, so g3 is taken from g2, g5 and g4
            // instead.
            g3 = g2.multiplyOutOfPlace(g5).multiplyBy2().divide(g4);
            final PrimeCharacteristicFieldElement t5 = g4.multiplyOutOfPlace(g2).multiplyBy3();
            final PrimeCharacteristicFieldElement sum = g3.squareOutOfPlace().multiplyBy2().subtract(t5);
            g0 = nonResidueMultiplier.multiplyByNonResidue(sum).addBase(getBaseField().getOne());
        }

        g.a[0] = g0;
        g.a[3] = g3;
        return g;
    }

    /**
     * Replaces coefficients 1, 2, 4 and 5 of g with the values squareUni gives for them: g1
     * becomes 2·g1 + 6ξ·g2·g5, g4 becomes 3(g2^2 + ξ·g5^2) - 2·g4, g2 becomes 3(g1^2 + ξ·g4^2) -
     * 2·g2, and g5 becomes 2·g5 + 6·g1·g4. Coefficients 0 and 3 are left as they were.
     */
    private SexticExtensionFieldElement compressedSquare(SexticExtensionFieldElement g) {
        PrimeCharacteristicFieldElement g1 = g.a[1];
        PrimeCharacteristicFieldElement g4 = g.a[4];
        PrimeCharacteristicFieldElement g2 = g.a[2];
        PrimeCharacteristicFieldElement g5 = g.a[5];

        final PrimeCharacteristicFieldElement t1 = g2.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t3 = g5.squareOutOfPlace();
        final PrimeCharacteristicFieldElement l2 = g2.addOutOfPlace(g5).square();
        final PrimeCharacteristicFieldElement t0 = g1.squareOutOfPlace();
        final PrimeCharacteristicFieldElement t2 = g4.squareOutOfPlace();
        PrimeCharacteristicFieldElement l1 = g1.addOutOfPlace(g4).square();
        // The subtractions change l2 in place and leave 2·g2·g5.
        PrimeCharacteristicFieldElement l0 = l2.subtract(t1).subtract(t3);
        // compute g1
        PrimeCharacteristicFieldElement T3 = nonResidueMultiplier.multiplyByNonResidue(l0).multiplyBy3();
        // t3 reaches multiplyByNonResidue, which may change it, only after its use in l0 above; l0
        // is then reused for 3(ξ·g5^2 + g2^2).
        l0 = nonResidueMultiplier.multiplyByNonResidue(t3).add(t1).multiplyBy3();
        // l1 becomes 6·g1·g4, for the new g5.
        l1 = l1.subtract(t0).subtract(t2).multiplyBy3();
        PrimeCharacteristicFieldElement T2 = nonResidueMultiplier.multiplyByNonResidue(t2).add(t0).multiplyBy3();
        // The doublings change the input coefficient objects in place; they run only after every
        // square that reads them has been taken.
        g1 = g1.multiplyBy2().add(T3);
        g4 = l0.subtract(g4.multiplyBy2());
        g2 = T2.subtract(g2.multiplyBy2());
        g5 = g5.multiplyBy2().add(l1);

        g.a[1] = g1;
        g.a[2] = g2;
        g.a[4] = g4;
        g.a[5] = g5;
        return g;
    }

    /**
     * This multiplication strategy implements the multiplication by the cubic non residue, using that the non residue c
     * was chosen as {@code 2^shiftA + 2^shiftB * u}, so that multiplying by it only needs a multiplication by the
     * adjoint root, shifts and one addition.
     */
    private static final class ShiftedAdjointMultiplier implements MultiplierStrategy {
        /**
         * Exponents of the two power-of-two coordinates of ξ; a shift of 0 means a factor of 1,
         * and for example a = 4 gives shiftA = 2.
         */
        final int shiftA, shiftB;

        ShiftedAdjointMultiplier(int shiftForA, int shiftForB) {
            this.shiftA = shiftForA;
            this.shiftB = shiftForB;
        }

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement element) {
            // element·(2^shiftA + 2^shiftB·u) = 2^shiftA·element + 2^shiftB·(element·u); the
            // u-multiple is formed out of place.
            QuadraticExtensionFieldElement t0 = ((QuadraticExtensionFieldElement) element).multiplyByAdjointRootOutOfPlace();

            if (shiftB > 0) {
                t0 = t0.multiplyByPowerOf2(shiftB);
            }

            // In this in-place form element itself is shifted and then receives the sum, so the
            // argument is overwritten.
            element = shiftA > 0 ? element.multiplyByPowerOf2(shiftA) : element;
            return (QuadraticExtensionFieldElement) element.add(t0);
        }

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement element) {
            QuadraticExtensionFieldElement t0 = ((QuadraticExtensionFieldElement) element).multiplyByAdjointRootOutOfPlace();

            if (shiftB > 0) {
                t0 = t0.multiplyByPowerOf2(shiftB);
            }

            // When shiftA is 0, element is still the caller's object, but the sum is built in t0,
            // so the argument stays unchanged.
            element = shiftA > 0 ? element.multiplyByPowerOf2OutOfPlace(shiftA) : element;
            return t0.add(element);
        }
    }

    /**
     * This multiplication strategy implements the multiplication by the cubic non residue, using that the non residue c
     * was chosen in such a form that multiplying by that is the same than multiplying by subtracting the adjoint root
     * from the input.
     */
    private static final class SubtractingAdjointMultiplier implements MultiplierStrategy {
        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement element) {
            // For ξ = 1 - u, multiplying by ξ is element - element·u; the difference is written
            // into element.
            return (QuadraticExtensionFieldElement) element
                            .subtract(((QuadraticExtensionFieldElement) element).multiplyByAdjointRootOutOfPlace());
        }

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement element) {
            // Same difference, built in a new object so element is unchanged.
            return (QuadraticExtensionFieldElement) element
                            .subtractOutOfPlace(((QuadraticExtensionFieldElement) element).multiplyByAdjointRootOutOfPlace());
        }
    }

    /**
     * This multiplication strategy implements the multiplication by the cubic non residue, using that the non residue c
     * was chosen in such a form that multiplying by that is the same than multiplying by adding the adjoint root to the
     * input.
     */
    private static final class AddingAdjointMultiplier implements MultiplierStrategy {

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement element) {
            // For ξ = 1 + u, multiplying by ξ is element + element·u; the sum is written into
            // element.
            return (QuadraticExtensionFieldElement) element
                            .add(((QuadraticExtensionFieldElement) element).multiplyByAdjointRootOutOfPlace());
        }

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement element) {
            // The sum is built in the new u-product, so element is left unchanged.
            return ((QuadraticExtensionFieldElement) element).multiplyByAdjointRootOutOfPlace().add(element);
        }
    }

    /**
     * This multiplication strategy implements the multiplication by the cubic non residue, using general multiplication
     * in the underlying quadratic field.
     */
    private final class NonResidueMultiplier implements MultiplierStrategy {

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement element) {
            // A full quadratic multiplication by ξ. This class is not static because it reads the
            // enclosing field's inherited non-residue.
            return (QuadraticExtensionFieldElement) element.multiply(SexticOverQuadraticTowerExtensionField.this.nonResidue);
        }

        @Override
        public QuadraticExtensionFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement element) {
            return (QuadraticExtensionFieldElement) element
                            .multiplyOutOfPlace(SexticOverQuadraticTowerExtensionField.this.nonResidue);
        }
    }

    /**
     * This interface abstracts the strategy to multiply a field element by the cubic non residue to be able to have
     * different implementation of that.
     */
    private static interface MultiplierStrategy {
        /**
         * In-place contract: the argument may be overwritten, so callers pass only values they no
         * longer need, which is why c4 uses v5 last.
         */
        public QuadraticExtensionFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement element);

        /**
         * Out-of-place contract: the argument is left unchanged and the product is returned in a
         * new object.
         */
        public QuadraticExtensionFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement element);
    }
}
