/*
 * Implements arithmetic in a degree-two extension of a prime field. Each element is a pair of base
 * coordinates (a, b) read as a + u·b, where u² equals a fixed quadratic non-residue n. The
 * constructor picks a NonResidueStrategy once, and every product, square and norm is routed
 * through it. When n equals Constants.BIG_M1 or Constants.BIG_M2, a strategy that multiplies by n
 * through negation or doubling is used. Inversion, square roots and the quadratic character all
 * build on the norm a² − n·b² that the strategy returns. Arithmetic methods without the OutOfPlace
 * suffix, such as multiply, square and the small-constant multipliers, overwrite their argument's
 * coordinates and return it.
 */
package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;
import iaik.security.ec.common.Util;

import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Combines the inherited degree, stored non-residue, getNonResidue and conjugate with the strategy
 * chosen here.
 */
public final class QuadraticExtensionField extends QuadraticExtensionField2 {
    /**
     * Base field F_p: both coordinates of every element live here, and all conversions, random
     * draws and base-field square roots go through it.
     */
    private final PrimeField primeField;
    /**
     * Inverse of n, computed once in the constructor; squareRoot uses it to form a/n when a
     * base-field value has no root in F_p.
     */
    private final PrimeFieldElement nonResidueInverse;
    /**
     * True when p ≡ 3 (mod 4). It is read from the low two bits of intValue, which keeps the
     * lowest 32 bits, so the test holds for p of any size. getQuadraticCharacter uses it for an
     * extra sign flip.
     */
    private final boolean pIsThreeModFour;
    /**
     * Chosen once from the non-residue and never replaced; all products, squares and norms are
     * delegated to it.
     */
    private final NonResidueStrategy strategy;
    
    /**
     * Creates a new quadratic extension field ({@code b = a + u*v}) with the specified {@link PrimeField} of {@code a} and {@code v} and the given
     * quadratic non-residue as {@code u}.
     * 
     * @param prField The {@link PrimeField} of {@code a} and {@code v}.
     * @param nonResidue The quadratic non-residue {@code u}.
     * @throws IllegalArgumentException If the given quadratic non-residue is not a non-residue modulo the prime field.
     */
    QuadraticExtensionField(PrimeField prField, BigInteger nonResidue) {
        // The non-residue is brought to a non-negative value before the superclass stores it, and
        // Java requires this super call to precede the Legendre check below. For example, with p =
        // 7 the value −1 is stored as 6.
        super(prField, prField.newElement(normalizeModulo(prField.getP(), nonResidue)));
        // A non-residue has Legendre symbol −1, so a symbol of 0 or +1 rejects the argument as
        // passed.
        if (prField.getLegendreSymbol(nonResidue) != -1)
            throw new IllegalArgumentException("quadraticNonResidue is not a quadratic non-residue modulo the prime");
        primeField = prField;
        pIsThreeModFour = (prField.getP().intValue() & 3) == 3;
        // Matching uses the raw argument. The two special strategies multiply by n with a
        // negation, or with a doubling plus a negation, while the general one multiplies by the
        // stored element.
        if(nonResidue.equals(Constants.BIG_M1)) {
            strategy = new MinusOneNonResidueStrategy();
        } else if(nonResidue.equals(Constants.BIG_M2)) {
            strategy = new MinusTwoNonResidueStrategy();
        } else {
            strategy = new GeneralNonResidueStrategy();
        }
        // A non-residue is never zero, so this inverse always exists.
        nonResidueInverse = (PrimeFieldElement) getNonResidue().invert();
    }
    
    /**
     * Lets findNonResidue choose u from p alone, then runs the full constructor with its check.
     */
    QuadraticExtensionField(PrimeField primeField) {
        this(primeField, findNonResidue(primeField));
    }

    /**
     * Adjusts negative values of the given {@code nonResidue} so they
     * fit the constraints imposed by the modulo representation used in {@link PrimeCharacteristicFieldElement}s.
     * In other words, the given value is modified to obey the condition {@code 0 <= nonResidue < modulo}.
     *
     * @param modulo The modulo.
     * @param quadraticNonResidue The value of {@code u}.
     * @return The adjusted value of {@code u}.
     */
    private static BigInteger normalizeModulo(final BigInteger modulo, BigInteger quadraticNonResidue) {
        // Only negative inputs change, by adding the modulo until the sign turns; a non-negative
        // value is returned as is. Example: modulo 13 and −2 give 11 after one addition.
        while (quadraticNonResidue.signum() < 0) {
            quadraticNonResidue = modulo.add(quadraticNonResidue);
        }
        return quadraticNonResidue;
    }
    
    /**
     * The first two branches return the constants that select the strategies treating u² as −1 and
     * as −2. It is well known that −1 is a non-residue for p ≡ 3 (mod 4). For p ≡ 5 (mod 8), −1 is
     * a residue and 2 is not, so −2 is a non-residue. Any other p falls through to a search over
     * small primes.
     */
    static BigInteger findNonResidue(PrimeField prField) {
        // intValue keeps the low 32 bits of p, which is enough for the tests mod 4 and mod 8.
        int intP = prField.getP().intValue();
        if((intP&3)==3) {
            return Constants.BIG_M1;
        } else if((intP&7)==5) {
            return Constants.BIG_M2;
        } else {
            // The search bound is ceil(√p) + 1. For example, p = 17 gives √17 ≈ 4.12, ceiling 5
            // and bound 6, so the candidates 3 and 5 are tried.
            BigInteger sqrt = Util.sqrt(prField.getP()).setScale(0, RoundingMode.CEILING).toBigInteger().add(Constants.BIG_1);
            // Candidates start at 3 and step through probable primes (3, 5, 7, 11, ...). Only
            // primes are needed, because a product of residues is a residue, so the smallest
            // non-residue is prime. For odd p this branch means p ≡ 1 (mod 8), where 2 is a
            // residue, so skipping 2 loses nothing. For p = 17 the first candidate, 3, has symbol
            // −1 and is returned.
            BigInteger candidate = Constants.BIG_3;
            while (candidate.compareTo(sqrt) < 0) {
                if(prField.getLegendreSymbol(candidate) == -1) {
                    return candidate;
                }
                candidate = candidate.nextProbablePrime();
            }
        }
        // Reached when no candidate below the bound is a non-residue.
        throw new IllegalArgumentException("Unable to find quadratic non-residue for given prime field.");
    }
    
    /**
     * Get the quadratic character of a field element.
     *
     * @param a The element to get the quadratic character for.
     * @return 0 if a = 0, +1 if there's an element {@code s} such that {@code s² == a}, -1 otherwise.
     */
    public int getQuadraticCharacter(PrimeCharacteristicFieldElement a) {
        // Treats a as a polynomial in u of degree below m, and b as the defining polynomial u^m −
        // n, then runs a Euclid-style reduction. Each round makes the remainder monic, folds the
        // character of its leading coefficient into sign when m is odd, flips the sign when p ≡ 3
        // (mod 4) and both degrees are 1, and swaps the two polynomials. It returns sign once a
        // constant is left and 0 if the remainder vanishes. A non-zero base-field value returns +1
        // after one round, since m is still even when it reaches 0.
        int m = degree;
        //need to clone since values are modified
        PrimeFieldElement[] aValues = ((AbstractExtensionFieldElement) a.clone()).getValuesRecursive();
        // b holds u^m − n with the lowest coefficient first; for m = 2 that is [−n, 0, 1].
        PrimeFieldElement[] bValues = new PrimeFieldElement[m+1];
        bValues[m] = primeField.getOne();
        for (int i = 1; i < m; i++) {
            bValues[i] = primeField.getZero();
        }
        bValues[0] = (PrimeFieldElement) getNonResidue().negate();
        // Trailing zero coefficients are dropped so aValues[l] is the true leading term; for b = 0
        // the array shrinks to [a]. A zero element becomes [0], so the loop never runs and 0 is
        // returned.
        int l = degree(aValues);
        if(l!=aValues.length-1) {
            //clipping is necessary
            PrimeFieldElement[] clippedValues = new PrimeFieldElement[l+1];
            System.arraycopy(aValues, 0, clippedValues, 0, clippedValues.length);
            aValues = clippedValues;
        }
        // Worked trace for p = 7 and n = 6, with b-array [1, 0, 1] and a = 1 + u as [1, 1]. Round
        // 1: lead 1, m = 2 so no sign change; m becomes 1, the reduction gives [1, 6] and b
        // becomes [1, 1]. Round 2: lead 6 has character −1, so sign = −1, and the flip restores
        // +1; the reduction gives [2]. Round 3: lead 2 has character +1 and m reaches 0, so +1 is
        // returned. This matches the norm 1 + 1 = 2 = 3² mod 7.
        int sign = 1;
        while (!isAllZero(aValues)) {
            // Lower coefficients are divided by lead before aValues[l] is replaced by one, so lead
            // keeps its old value.
            PrimeFieldElement lead = aValues[l];
            for (int i = 0; i < l; i++) {
                aValues[i] = aValues[i].divide(lead);
            }
            if((m&1)==1) { //update sign only for odd m
                sign *= lead.getQuadraticCharacter();
            }
            aValues[l] = primeField.getOne();
            if(pIsThreeModFour && m==1 && l==1) {
                //additional sign flip
                sign = -sign;
            }
            // The current remainder's degree becomes the divisor degree for the next round.
            m = aValues.length-1;
            if (m == 0) {
                //no rest remaining
                return sign;
            }
            // reduceStep reduces the old divisor by the current monic polynomial, which then
            // becomes the divisor.
            PrimeFieldElement[] temp = aValues;
            aValues = reduceStep(bValues, aValues);
            bValues = temp;
            l = aValues.length-1;
        }
        // Reached when the reduction leaves an all-zero or empty remainder.
        return 0;
    }

    /**
     * One subtraction step b − u^k·a for a monic linear a (two coefficients, the leading one being
     * 1), with k = b.length − 2. The leading terms cancel, so only a[0] is subtracted from b's
     * second-highest coefficient. The step then drops b's top coefficient and any zeros below it,
     * possibly down to an empty array. Example over F_7: b = [1, 0, 1] and a = [1, 1] set b[1] = 6
     * and return [1, 6]. Other lengths of a are only trimmed, and b is modified in place.
     */
    private static PrimeFieldElement[] reduceStep(PrimeFieldElement[] bValues, PrimeFieldElement[] aValues) {
        if(aValues.length == 2) {
            bValues[bValues.length-2] = bValues[bValues.length-2].subtract(aValues[aValues.length-2]);
        }
        int i = bValues.length-1;
        while(i>0 && bValues[i-1].isZero()) {
            --i;
        }
        PrimeFieldElement[] bValues2 = new PrimeFieldElement[i];
        System.arraycopy(bValues, 0, bValues2, 0, i);
        return bValues2;
    }

    /**
     * An empty array counts as all zero.
     */
    private static boolean isAllZero(PrimeFieldElement[] values) {
        for (int i = 0; i < values.length; i++) {
            if(!values[i].isZero()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index of the highest non-zero coefficient, or 0 when all are zero; the array
     * must not be empty.
     */
    private static int degree(PrimeFieldElement[] values) {
        int i = values.length-1;
        while (values[i].isZero() && i>0) {
            --i;
        }
        return i;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiply(ExtensionFieldElement a, PrimeFieldElement b) {
        // The cast element's coordinates are rescaled in place and the same object is returned.
        QuadraticExtensionFieldElement result = (QuadraticExtensionFieldElement)a;
        result.a = result.a.multiplyByBase(b);
        result.b = result.b.multiplyByBase(b);
        return result;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyOutOfPlace(ExtensionFieldElement a, PrimeFieldElement b) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // Both coordinates are scaled into fresh values and placed in a new element.
        PrimeCharacteristicFieldElement resA = arg.a.multiplyByBaseOutOfPlace(b);
        PrimeCharacteristicFieldElement resB = arg.b.multiplyByBaseOutOfPlace(b);
        return new QuadraticExtensionFieldElement(this, resA, resB);
    }
    
    @Override
    public QuadraticExtensionFieldElement multiply(GenericFieldElement a, GenericFieldElement b) {
        QuadraticExtensionFieldElement arg1 =(QuadraticExtensionFieldElement)a;
        QuadraticExtensionFieldElement arg2 = (QuadraticExtensionFieldElement)b;
        // Dispatches to the strategy's in-place product, which overwrites arg1.
        return strategy.multiply2(arg1, arg2);
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyOutOfPlace(GenericFieldElement a, GenericFieldElement b) {
        QuadraticExtensionFieldElement arg1 =(QuadraticExtensionFieldElement)a;
        QuadraticExtensionFieldElement arg2 = (QuadraticExtensionFieldElement)b;
        // The strategy builds a new element from the products.
        return strategy.multiplyOutOfPlace2(arg1, arg2);
    }

    @Override
    public QuadraticExtensionFieldElement multiply(GenericFieldElement a, BigInteger b) {
        final QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement) a;
        // b is converted into a base-field element through MultiWordInteger, then scales both
        // coordinates in place.
        PrimeFieldElement element = primeField.elementFromInteger(new MultiWordInteger(b));
        arg.a = arg.a.multiply(element);
        arg.b = arg.b.multiply(element);
        return arg;
    }

    @Override
    public QuadraticExtensionFieldElement multiplyOutOfPlace(GenericFieldElement a, BigInteger b) {
        final QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement) a;
        final PrimeFieldElement element = primeField.elementFromInteger(new MultiWordInteger(b));
        final PrimeCharacteristicFieldElement val1 = arg.a.multiplyOutOfPlace(element);
        final PrimeCharacteristicFieldElement val2 = arg.b.multiplyOutOfPlace(element);
        return new QuadraticExtensionFieldElement(this, val1, val2);
    }
    
    @Override
    public QuadraticExtensionFieldElement square(GenericFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // The strategy overwrites arg with its square.
        return strategy.square2(arg);
    }
    
    @Override
    public QuadraticExtensionFieldElement squareOutOfPlace(GenericFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // The strategy returns the square as a new element.
        return strategy.squareOutOfPlace2(arg);
    }
    
    @Override
    public QuadraticExtensionFieldElement squareRoot(ExtensionFieldElement a) {
        // Checks the quadratic character first, so a non-square returns null and zero returns the
        // field's zero.
        return squareRoot(a, true);
    }

    @Override
    public QuadraticExtensionFieldElement squareRoot(final ExtensionFieldElement a,
            final boolean checkCharacter) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // With checkCharacter false, the caller must already know that arg is a square.
        if(checkCharacter) {
            int legendre = getQuadraticCharacter(arg);
            if (legendre == 0) {
                return getZero();
            } else if (legendre == -1) {
                return null;
            }
        }
        // For a base-field input, a root t of a in F_p gives the answer t with b still zero.
        // Otherwise a is a non-residue, so a/n is a residue (the quotient of two non-residues).
        // With t² = a/n, the element u·t squares to n·t² = a.
        if (arg.b.isZero()) {
            // Works on a copy so arg.a is still intact for the fallback branch if no root exists.
            PrimeFieldElement sqrt = ((PrimeFieldElement) arg.a.clone()).squareRoot();
            if(sqrt!=null) {
                arg.a = sqrt;
                return arg;
            } else {
                // Forms a·n⁻¹ out of place with the inverse cached at construction.
                PrimeFieldElement aBar = (PrimeFieldElement) arg.a.multiplyOutOfPlace(nonResidueInverse);
                PrimeFieldElement b = primeField.computeSquareRoot(aBar, false);
                // arg.b is zero here, so the first coordinate becomes zero before b receives t.
                arg.a = arg.b;
                arg.b = b;
                return arg;
            }
        } else {
            // General case: solves (x + u·y)² = a + u·b through x² + n·y² = a and 2xy = b. With s
            // = √N, where N = a² − n·b², x² is (a + s)/2 or (a − s)/2, and y = b/(2x). Example for
            // p = 7 and u² = −1, input 2u (a = 0, b = 2): N = 4; taking s = 2 gives (0 + 2)/2 = 1
            // with root x = 1, then y = 2/1/2 = 1. The result is 1 + u, and indeed (1 + u)² = 2u.
            PrimeFieldElement norm = arg.getNorm();
            // The norm of a square is the square of a norm, so it has a root in F_p.
            PrimeFieldElement normRoot = primeField.computeSquareRoot(norm, false);
            PrimeFieldElement aNew= ((PrimeFieldElement) arg.a).addOutOfPlace(normRoot).divideBy2().squareRoot();
            // (a + s)/2 and (a − s)/2 multiply to n·b²/4, a non-residue times a non-zero square,
            // so exactly one of them is a square. The second one is rooted with computeSquareRoot
            // and the false flag.
            if (aNew == null) {
                aNew = primeField.computeSquareRoot(((PrimeFieldElement) arg.a).subtractOutOfPlace(normRoot).divideBy2(),false);
            }
            arg.a = aNew;
            // aNew is non-zero, because 2xy = b ≠ 0, so the division is defined.
            arg.b = arg.b.divide(aNew).divideBy2();
            return arg;
        }
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyBy2(PrimeCharacteristicFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // Doubling each coordinate doubles a + u·b; the argument is overwritten and returned.
        arg.a = arg.a.multiplyBy2();
        arg.b = arg.b.multiplyBy2();
        return arg;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyBy2OutOfPlace(PrimeCharacteristicFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // The new element's coordinates are filled directly after the one-argument constructor.
        QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(this);
        result.a = arg.a.multiplyBy2OutOfPlace();
        result.b = arg.b.multiplyBy2OutOfPlace();
        return result;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyBy3(PrimeCharacteristicFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // Each coordinate is tripled in place.
        arg.a = arg.a.multiplyBy3();
        arg.b = arg.b.multiplyBy3();
        return arg;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyBy3OutOfPlace(PrimeCharacteristicFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(this);
        result.a = arg.a.multiplyBy3OutOfPlace();
        result.b = arg.b.multiplyBy3OutOfPlace();
        return result;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyByPowerOf2(PrimeCharacteristicFieldElement a, int powerOf2) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // Each coordinate is scaled by 2^powerOf2 in place.
        arg.a = arg.a.multiplyByPowerOf2(powerOf2);
        arg.b = arg.b.multiplyByPowerOf2(powerOf2);
        return arg;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyByPowerOf2OutOfPlace(PrimeCharacteristicFieldElement a, int powerOf2) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(this);
        // The scaled coordinates go into a fresh element.
        result.a = arg.a.multiplyByPowerOf2OutOfPlace(powerOf2);
        result.b = arg.b.multiplyByPowerOf2OutOfPlace(powerOf2);
        return result;
    }
    
    @Override
    public QuadraticExtensionFieldElement invert(GenericFieldElement a) {
        // Zero has norm zero, so it is rejected before the norm is inverted.
        if(a.isZero()) {
            throw new IllegalArgumentException("Division by zero.");
        }
        
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        // Uses (a + u·b)(a − u·b) = a² − n·b² = N, so the inverse is the conjugate scaled by N⁻¹.
        // N is non-zero for a non-zero input because n is a non-residue. Example for p = 7 and u²
        // = −1: 1 + u has N = 2 and N⁻¹ = 4, giving 4 − 4u = 4 + 3u, and (1 + u)(4 + 3u) = 4 + 7u
        // + 3u² = 1.
        final PrimeFieldElement norm = getNorm(arg);
        // multiply here is the in-place base-field scaling defined above, applied to the
        // conjugate.
        return multiply(conjugate(arg), norm.invert());
    }
    
    public PrimeFieldElement getNorm(ExtensionFieldElement a) {
        // The strategy computes a² − n·b², which lands in the base field.
        return strategy.getNorm2((QuadraticExtensionFieldElement) a);
    }

    public QuadraticExtensionFieldElement newElement(Object val) {
        // Rejects null, then anything containsElement refuses, so the cast below only sees a
        // two-entry BigInteger array of valid base-field values.
        if(val == null) {
            throw new NullPointerException("b must not be null!");
        } else if (!containsElement(val)) {
            throw new IllegalArgumentException("Not a valid field element!");
        }
        final BigInteger[] vals = (BigInteger[]) val;
        return new QuadraticExtensionFieldElement(this, primeField.newElement(vals[0]), primeField.newElement(vals[1]));
    }

    public QuadraticExtensionFieldElement newElement(byte[] bytes) {
        if(bytes == null) {
            throw new NullPointerException("bytes must not be null!");
        } else if((bytes.length&1)!=0) {
            throw new IllegalArgumentException("Not a valid field element!");
        }
        // Even-length input is split in half: the first half encodes a and the second half b, so
        // 64 bytes give 32 bytes each. Odd lengths cannot split evenly and are refused above.
        final int l = bytes.length>>>1;
        final byte[] lower = new byte[l];
        final byte[] upper = new byte[l];
        System.arraycopy(bytes, 0, lower, 0, l);
        System.arraycopy(bytes, l, upper, 0, l);
        return new QuadraticExtensionFieldElement(this, primeField.newElement(lower), primeField.newElement(upper));
    }
    
    public QuadraticExtensionFieldElement newElement(PrimeFieldElement b0, PrimeFieldElement b1) {
        return new QuadraticExtensionFieldElement(this, b0, b1);
    }

    public QuadraticExtensionFieldElement toElement(byte[] bytes) {
        if(bytes == null) {
            throw new NullPointerException("bytes must not be null!");
        } else if((bytes.length&1)!=0) {
            throw new IllegalArgumentException("Not a valid field element!");
        }
        final int l = bytes.length>>>1;
        final byte[] lower = new byte[l];
        final byte[] upper = new byte[l];
        System.arraycopy(bytes, 0, lower, 0, l);
        System.arraycopy(bytes, l, upper, 0, l);
        // Uses the same split as newElement(byte[]), but each half goes through
        // primeField.toElement.
        return new QuadraticExtensionFieldElement(this, primeField.toElement(lower), primeField.toElement(upper));
    }

    public PrimeCharacteristicFieldElement getUniformlyRandomElement() {
        // Each coordinate is drawn independently from the base field.
        return newElement(primeField.getUniformlyRandomElement(), primeField.getUniformlyRandomElement());
    }

    public PrimeCharacteristicFieldElement getUniformlyRandomNonZeroElement() {
        // Only the first coordinate is drawn non-zero, which is enough for a non-zero element; the
        // second may be zero.
        return newElement(primeField.getUniformlyRandomNonZeroElement(), primeField.getUniformlyRandomElement());
    }

    public boolean containsElement(Object value) {
        // instanceof is false for null, so only a BigInteger array passes.
        if (value == null ||  !(value instanceof BigInteger[])) {
            return false;
        }
        final BigInteger[] values = (BigInteger[]) value;
        if(values.length != 2) {
            return false;
        } else {
            // Both entries must belong to the base field.
            return primeField.containsElement(values[0]) && primeField.containsElement(values[1]);
        }
    }

    public BigInteger[] toBigIntegers(ExtensionFieldElement a) {
        final QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement) a;
        final PrimeFieldElement a0 = (PrimeFieldElement) arg.a;
        final PrimeFieldElement a1 = (PrimeFieldElement) arg.b;
        // The order matches newElement(Object): index 0 is a and index 1 is b.
        return new BigInteger[] { a0.toBigInteger(), a1.toBigInteger()};
    }

    public QuadraticExtensionFieldElement newElementFromBaseField(PrimeFieldElement b0) {
        // Embeds an F_p value as a + u·0.
        return new QuadraticExtensionFieldElement(this, b0, primeField.getZero());
    }
    
    public QuadraticExtensionFieldElement newElementFromSubField(PrimeCharacteristicFieldElement b0) {
        // Accepts only values that are PrimeFieldElement at run time; others fail the cast.
        return newElementFromBaseField((PrimeFieldElement) b0);
    }

    @Override
    public QuadraticExtensionFieldElement multiplyByAdjointRoot(ExtensionFieldElement a) {
        QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
        //(a+u*b)*u = nonRes*b + u*a
        PrimeCharacteristicFieldElement resA = arg.a;
        PrimeCharacteristicFieldElement resB = arg.b;
        arg.a = strategy.multiplyByNonResidue(resB);
        arg.b = resA;
        return arg;
    }
    
    @Override
    public QuadraticExtensionFieldElement multiplyByAdjointRootOutOfPlace(ExtensionFieldElement a) {
      QuadraticExtensionFieldElement arg = (QuadraticExtensionFieldElement)a;
      //(a+u*b)*u = nonRes*b + u*a
      PrimeCharacteristicFieldElement resA = arg.a.clone();
      // The constructor takes the coordinates in order, so n·b goes first and the copy of a
      // second.
      PrimeCharacteristicFieldElement resB = strategy.multiplyByNonResidueOutOfPlace(arg.b);
      return new QuadraticExtensionFieldElement(this, resB, resA);
    }
    
    /**
     * Raising a + u·b to the p-th power gives a + u^p·b. By Euler's criterion u^p = u·n^((p−1)/2)
     * = −u, since n is a non-residue, so one Frobenius step is conjugation.
     */
    @Override
    public QuadraticExtensionFieldElement applyFrobenius(ExtensionFieldElement a, int exponent) {
      //on prime fields, the Frobenius map is equivalent to conjugation
      return conjugate(a, exponent);
    }
    
    /**
     * Per-non-residue arithmetic. Methods ending in 2 without OutOfPlace overwrite their first
     * argument and return it; OutOfPlace methods return a new element.
     */
    interface NonResidueStrategy {
        PrimeCharacteristicFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement a);
        PrimeCharacteristicFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement a);
        PrimeFieldElement getNorm2(QuadraticExtensionFieldElement a);
        QuadraticExtensionFieldElement square2(QuadraticExtensionFieldElement a);
        QuadraticExtensionFieldElement squareOutOfPlace2(QuadraticExtensionFieldElement a);
        QuadraticExtensionFieldElement multiply2(QuadraticExtensionFieldElement a, QuadraticExtensionFieldElement b);
        QuadraticExtensionFieldElement multiplyOutOfPlace2(QuadraticExtensionFieldElement a, QuadraticExtensionFieldElement b);
    }
    /**
     * Shares a Karatsuba-style product with three base multiplications instead of four; subclasses
     * supply multiplyByNonResidue.
     */
    private abstract class AbstractNonResidueStrategy implements NonResidueStrategy {
        public QuadraticExtensionFieldElement multiply2(QuadraticExtensionFieldElement a, QuadraticExtensionFieldElement b) {
            //complex multiplication (co stands for cross over): (a+u*b)*(c+u*d) = (a*c+nonRes*b*d+u*(a*d+b*c))
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            PrimeCharacteristicFieldElement b0 = b.a;
            PrimeCharacteristicFieldElement b1 = b.b;
            // The sums are taken out of place before the products below, which use the in-place
            // multiply on a's own coordinates.
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coCD = b0.addOutOfPlace(b1);
            PrimeCharacteristicFieldElement a0b0 = a0.multiply(b0); //a*c
            PrimeCharacteristicFieldElement a1b1 = a1.multiply(b1); //b*d
            // (a0 + a1)(b0 + b1) − a0b0 − a1b1 leaves the cross terms a0·b1 + a1·b0, and runs
            // before a1b1 is handed to multiplyByNonResidue.
            PrimeCharacteristicFieldElement resB = coAB.multiply(coCD).subtract(a0b0).subtract(a1b1); //includes: a*d+b*c
            PrimeCharacteristicFieldElement resA = multiplyByNonResidue(a1b1).add(a0b0); //a*c+nonRes*b*d
            a.b = resB;
            a.a = resA;
            return a;
        }
        public QuadraticExtensionFieldElement multiplyOutOfPlace2(QuadraticExtensionFieldElement a, QuadraticExtensionFieldElement b) {
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            PrimeCharacteristicFieldElement b0 = b.a;
            PrimeCharacteristicFieldElement b1 = b.b;
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coCD = b0.addOutOfPlace(b1);
            // Out-of-place products keep a and b intact, while the fresh temporaries coAB and a1b1
            // are then updated in place.
            PrimeCharacteristicFieldElement a0b0 = a0.multiplyOutOfPlace(b0);
            PrimeCharacteristicFieldElement a1b1 = a1.multiplyOutOfPlace(b1);
            PrimeCharacteristicFieldElement resB = coAB.multiply(coCD).subtract(a0b0).subtract(a1b1);
            PrimeCharacteristicFieldElement resA = multiplyByNonResidue(a1b1).add(a0b0);
            QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(QuadraticExtensionField.this);
            result.b = resB;
            result.a = resA;
            return result;
        }
    }
    
    private final class GeneralNonResidueStrategy extends AbstractNonResidueStrategy {
        public PrimeCharacteristicFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement a) {
            // A full base-field multiplication by the stored non-residue.
            return a.multiply(nonResidue);
        }
        public PrimeCharacteristicFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement a) {
            return a.multiplyOutOfPlace(nonResidue);
        }
        
        public PrimeFieldElement getNorm2(QuadraticExtensionFieldElement a) {
            //norm(a + u*b) = a² - nonRes*b²
            PrimeCharacteristicFieldElement value1 = a.a;
            PrimeCharacteristicFieldElement value2 = a.b;
            return (PrimeFieldElement) value1.squareOutOfPlace().subtract(this.multiplyByNonResidue(value2.squareOutOfPlace()));
        }
        
        public QuadraticExtensionFieldElement square2(QuadraticExtensionFieldElement a) {
            //complex multiplication (co stands for crossover): (a+u*b)*(a+u*b) = (a*a+nonRes*b*b+u*(2*a*b))
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            // a0·a1 and a0 + a1 are taken before a1 is scaled by the non-residue in place on the
            // line after them.
            PrimeCharacteristicFieldElement a0a1 = a0.multiplyOutOfPlace(a1);
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coBA = this.multiplyByNonResidue(a1).add(a0);
            // (a0 + a1)(a0 + n·a1) = a0² + n·a1² + (1 + n)·a0·a1, so subtracting a0a1 and n·a0a1
            // leaves a0² + n·a1². Example with n = 3 over F_17 and a = 1 + u: a0a1 = 1, coAB = 2,
            // coBA = 4, and 8 − 1 − 3 = 4 with b = 2. This matches (1 + u)² = 1 + 3 + 2u.
            a.a = coAB.multiply(coBA).subtract(a0a1).subtract(this.multiplyByNonResidueOutOfPlace(a0a1));
            a.b = a0a1.multiplyBy2();
            return a;
        }

        public QuadraticExtensionFieldElement squareOutOfPlace2(QuadraticExtensionFieldElement a) {
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            PrimeCharacteristicFieldElement a0a1 = a0.multiplyOutOfPlace(a1);
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coBA = multiplyByNonResidueOutOfPlace(a1).add(a0);
            QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(QuadraticExtensionField.this);
            // Same formula as square2, but the non-residue products are taken out of place so a
            // keeps its value.
            result.a = coAB.multiply(coBA).subtract(a0a1).subtract(multiplyByNonResidueOutOfPlace(a0a1));
            result.b = a0a1.multiplyBy2();
            return result;
        }
    }
    
    /**
     * Strategy for u² = −1: multiplying by n is a negation, the norm is a² + b², and the product
     * and the square are written out directly with the sign folded in.
     */
    private final class MinusOneNonResidueStrategy implements NonResidueStrategy {
        public PrimeCharacteristicFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement a) {
            return a.negate();
        }
        
        public PrimeCharacteristicFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement a) {
            // Negates a copy so the argument keeps its value.
            return multiplyByNonResidue(a.clone());
        }
        
        public PrimeFieldElement getNorm2(QuadraticExtensionFieldElement a) {
            return (PrimeFieldElement)a.a.squareOutOfPlace().add(a.b.squareOutOfPlace());
        }
        
        public QuadraticExtensionFieldElement square2(QuadraticExtensionFieldElement a) {
            //multiplication with u*u==-1 : (a+u*b)*(c+u*d) = (a*c-b*d+u*(a*d+b*c))
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            // (a0 + a1)(a0 − a1) = a0² − a1², and a0 is multiplied in place only after both sums
            // exist. Example over F_7 with 2 + 3u: 5·6 = 30 = 2 and b = 12 = 5, matching 4 − 9 +
            // 12u.
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coBA = a0.subtractOutOfPlace(a1);
            PrimeCharacteristicFieldElement a0a1 = a0.multiply(a1);
            a.a = coAB.multiply(coBA);
            a.b = a0a1.multiplyBy2();
            return a;
        }

        public QuadraticExtensionFieldElement squareOutOfPlace2(QuadraticExtensionFieldElement a) {
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coBA = a0.subtractOutOfPlace(a1);
            PrimeCharacteristicFieldElement a0a1 = a0.multiplyOutOfPlace(a1);
            QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(QuadraticExtensionField.this);
            result.a = coAB.multiply(coBA);
            result.b = a0a1.multiplyBy2();
            return result;
        }

        public QuadraticExtensionFieldElement multiply2(QuadraticExtensionFieldElement a, QuadraticExtensionFieldElement b) {
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            PrimeCharacteristicFieldElement b0 = b.a;
            PrimeCharacteristicFieldElement b1 = b.b;
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coCD = b0.addOutOfPlace(b1);
            PrimeCharacteristicFieldElement a0b0 = a0.multiply(b0);
            PrimeCharacteristicFieldElement a1b1 = a1.multiply(b1);
            // addOutOfPlace keeps a0b0 and a1b1 unchanged for the real part on the next line.
            // Example over F_7 with (1 + 2u)(3 + u): a0b0 = 3, a1b1 = 2, 3·4 = 12 = 5, and 5 − 5 =
            // 0. The real part is 3 − 2 = 1, so the product is 1.
            PrimeCharacteristicFieldElement resB = coAB.multiply(coCD).subtract(a0b0.addOutOfPlace(a1b1));
            a.a = a0b0.subtract(a1b1);
            a.b = resB;
            return a;
        }
        
        public QuadraticExtensionFieldElement multiplyOutOfPlace2(QuadraticExtensionFieldElement a, QuadraticExtensionFieldElement b) {
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            PrimeCharacteristicFieldElement b0 = b.a;
            PrimeCharacteristicFieldElement b1 = b.b;
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coCD = b0.addOutOfPlace(b1);
            PrimeCharacteristicFieldElement a0b0 = a0.multiplyOutOfPlace(b0);
            PrimeCharacteristicFieldElement a1b1 = a1.multiplyOutOfPlace(b1);
            PrimeCharacteristicFieldElement resB = coAB.multiply(coCD).subtract(a0b0.addOutOfPlace(a1b1));
            PrimeCharacteristicFieldElement resA = a0b0.subtract(a1b1);
            QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(QuadraticExtensionField.this);
            result.a = resA;
            result.b = resB;
            return result;
        }
    }
    
    /**
     * Strategy for u² = −2: multiplying by n is a doubling followed by a negation, the norm is a²
     * + 2b², and multiply2 comes from AbstractNonResidueStrategy.
     */
    private final class MinusTwoNonResidueStrategy extends AbstractNonResidueStrategy {
        public PrimeCharacteristicFieldElement multiplyByNonResidue(PrimeCharacteristicFieldElement a) {
            return a.multiplyBy2().negate();
        }
        
        public PrimeCharacteristicFieldElement multiplyByNonResidueOutOfPlace(PrimeCharacteristicFieldElement a) {
            return a.multiplyBy2OutOfPlace().negate();
        }

        public PrimeFieldElement getNorm2(QuadraticExtensionFieldElement a) {
            PrimeCharacteristicFieldElement value1 = a.a;
            PrimeCharacteristicFieldElement value2 = a.b;
            return (PrimeFieldElement) value1.squareOutOfPlace().add(value2.squareOutOfPlace().multiplyBy2());
        }
        
        public QuadraticExtensionFieldElement square2(QuadraticExtensionFieldElement a) {
            //multiplication with u*u==-2 : (a+u*b)*(c+u*d) = (a*c-2*b*d+u*(a*d+b*c))
            PrimeCharacteristicFieldElement a0 = a.a;
            PrimeCharacteristicFieldElement a1 = a.b;
            // a0·a1 is taken out of place before a0 and a1 are changed in place on the lines
            // below.
            PrimeCharacteristicFieldElement a0a1 = a0.multiplyOutOfPlace(a1);
            PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
            PrimeCharacteristicFieldElement coBA = a0.subtract(a1.multiplyBy2());
            // (a0 + a1)(a0 − 2a1) = a0² − a0·a1 − 2a1², so adding a0a1 leaves a0² − 2a1². Example
            // over F_13 with 1 + u: a0a1 = 1, coAB = 2 and coBA = −1, giving −2 + 1 = −1 = 12 and
            // b = 2. This matches 1 − 2 + 2u.
            a.a = coAB.multiply(coBA).add(a0a1);
            a.b = a0a1.multiplyBy2();
            return a;
        }

        public QuadraticExtensionFieldElement squareOutOfPlace2(QuadraticExtensionFieldElement a) {
          PrimeCharacteristicFieldElement a0 = a.a;
          PrimeCharacteristicFieldElement a1 = a.b;
          PrimeCharacteristicFieldElement a0a1 = a0.multiplyOutOfPlace(a1);
          PrimeCharacteristicFieldElement coAB = a0.addOutOfPlace(a1);
          // The doubling and subtraction are done out of place so a keeps its value.
          PrimeCharacteristicFieldElement coBA = a0.subtractOutOfPlace(a1.multiplyBy2OutOfPlace());
          QuadraticExtensionFieldElement result = new QuadraticExtensionFieldElement(QuadraticExtensionField.this);
          result.a = coAB.multiply(coBA).add(a0a1);
          result.b = a0a1.multiplyBy2();
          return result;
        }
    }
}
