/*
 * Defines six predefined BN parameter sets as static constants, each built from x, the curve
 * coefficient b, a twist type, the non-residue xi, G1 coordinates and G2 generator coordinates,
 * then gathered in ALL_CURVES with their names copied into ALL_NAMES. The constructor brings
 * negative inputs into range by adding p once, and registers an affine G2 generator over the
 * quadratic extension field. The accessors keep plain BigIntegers and build field elements on each
 * call: b and the G1 point over the base field, the twist coefficient and the sextic tower from
 * xi. Equality and hashing depend on the name alone.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.ExtensionFieldFactory;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;
import iaik.security.ec.math.field.QuadraticExtensionField;
import iaik.security.ec.math.field.QuadraticExtensionFieldElement;
import iaik.security.ec.math.field.SexticOverQuadraticTowerExtensionFieldFactory;

import java.math.BigInteger;

/**
 * Named, predefined BN parameter sets.
 *
 */
final class StandardBarretoNaehrigParameters extends BarretoNaehrigCurveParameters {
    /**
     * SNARK_1 parameter set.
     */
    static final StandardBarretoNaehrigParameters SNARK1 = new StandardBarretoNaehrigParameters("SNARK_1",
            new BigInteger("4965661367192848881", 10), Constants.BIG_3, TwistTypes.TYPE_D,
            new BigInteger[] { Constants.BIG_9, Constants.BIG_1 },
            new BigInteger[] { Constants.BIG_1, Constants.BIG_2 },
            new BigInteger[][] {
                    { new BigInteger(
                            "15267802884793550383558706039165621050290089775961208824303765753922461897946", 10),
                            new BigInteger(
                                    "9034493566019742339402378670461897774509967669562610788113215988055021632533", 10) },
                    { new BigInteger("644888581738283025171396578091639672120333224302184904896215738366765861164",
                            10), new BigInteger(
                                    "20532875081203448695448744255224543661959516361327385779878476709582931298750",
                                    10) } });

    /**
     * SNARK_2 parameter set.
     */
    static final StandardBarretoNaehrigParameters SNARK2 = new StandardBarretoNaehrigParameters("SNARK_2",
            new BigInteger("4965661367192848881", 10), BigInteger.valueOf(82), TwistTypes.TYPE_D,
            new BigInteger[] { Constants.BIG_9, Constants.BIG_1 },
            new BigInteger[] { Constants.BIG_M1, Constants.BIG_9 },
            new BigInteger[][] {
                    { new BigInteger("7281644703356799059368313064438243279269372005747477888712173236228325795991",
                            10), new BigInteger(
                                    "15160700668152503952980485502602536850541312794041965342451842375663084147486",
                                    10) },
                    { new BigInteger("13523979532236795535820810482891703536907572704519492618036353386190612673074",
                            10), new BigInteger(
                                    "15929067770616689398844794432758732907995965312283969374632681891490787470887",
                                    10) } });

    /**
     * ARANHA parameter set.
     */
    static final StandardBarretoNaehrigParameters ARANHA = new StandardBarretoNaehrigParameters("ARANHA",
            new BigInteger("-100000010000000000000000000000000000000000000000000000000000001", 2), Constants.BIG_2,
            TwistTypes.TYPE_D, new BigInteger[] { Constants.BIG_1, Constants.BIG_1 },
            new BigInteger[] { Constants.BIG_M1, Constants.BIG_1 },
            new BigInteger[][] {
                    { new BigInteger("12723517038133731887338407189719511622662176727675373276651903807414909099441",
                            10), new BigInteger(
                                    "4168783608814932154536427934509895782246573715297911553964171371032945126671",
                                    10) },
                    { new BigInteger("13891744915211034074451795021214165905772212241412891944830863846330766296736",
                            10), new BigInteger(
                                    "7937318970632701341203597196594272556916396164729705624521405069090520231616",
                                    10) } });

    /**
     * BN_P254 parameter set.
     */
    static final StandardBarretoNaehrigParameters BN_P254 = new StandardBarretoNaehrigParameters("BN_P254",
            new BigInteger("-4080000000000001", 16), Constants.BIG_2, TwistTypes.TYPE_D,
            new BigInteger[] { Constants.BIG_1, Constants.BIG_1 },
            new BigInteger[] {
                    new BigInteger("2523648240000001BA344D80000000086121000000000013A700000000000012", 16),
                    Constants.BIG_1 },
            new BigInteger[][] {
                    { new BigInteger("061A10BB519EB62FEB8D8C7E8C61EDB6A4648BBB4898BF0D91EE4224C803FB2B", 16),
                            new BigInteger("0516AAF9BA737833310AA78C5982AA5B1F4D746BAE3784B70D8C34C1E7D54CF3", 16) },
                    { new BigInteger("021897A06BAF93439A90E096698C822329BD0AE6BDBE09BD19F0E07891CD2B9A", 16),
                            new BigInteger("0EBB2B0E7C8B15268F6D4456F5F38D37B09006FFD739C9578A2D1AEC6B3ACE9B", 16) } });

    /**
     * BN_P256 parameter set.
     */
    static final StandardBarretoNaehrigParameters BN_P256 = new StandardBarretoNaehrigParameters("BN_P256",
            new BigInteger("-600000000000219B", 16), BigInteger.valueOf(17), TwistTypes.TYPE_D,
            new BigInteger[] { Constants.BIG_4, Constants.BIG_1 }, new BigInteger[] {
                    new BigInteger("B64000000000FF2F2200000085FD5480B0001F44B6B88BF142BC818F95E3E6AE", 16),
                    Constants.BIG_4 },
            new BigInteger[][] {
                    { new BigInteger("0C77AE4A1D6E145166739CF23DAFACA9DD396E9046424FC5479BD57692904538", 16),
                            new BigInteger("8D1705B45D9EAAD78A9198FD8D76E2013D1BC119B4D95721A8D32F819A544F51", 16) },
                    { new BigInteger("A906E963E4988478E458A4959EF7D61B570358814E28A04EF9B8C794064D73A7", 16),
                            new BigInteger("A033144CA161E3E3271624B3F0CC1CE607ACD2CBCE9E9253C732CF3E1016DEE7", 16) } });

    /**
     * BN_P638 parameter set.
     */
    static final StandardBarretoNaehrigParameters BN_P638 = new StandardBarretoNaehrigParameters("BN_P638",
            new BigInteger("3ffffffefffffffffffffff00000000000000001", 16), Constants.BIG_5, TwistTypes.TYPE_D,
            new BigInteger[] { Constants.BIG_2, Constants.BIG_1 },
            new BigInteger[] {
                    new BigInteger(
                            "17F382B46725AEFA6F38E6F87ACAA1ACA41757FC6F2C40DB6539EDEB8B95D519B1E99255DF031C67DE6C00E39547E6347E80E5F3D36CC5B4B42FC10D061BFA0A0A8C6CB6B561C487A1420E7B383DC742",
                            16),
                    new BigInteger(
                            "128AC488584B7C05EFD5436E559D741C978A5027926525B3DECB22D40E03FC7BD8D4235FD7E9DD2F3BFF3945D54C25E701624E27AFEF8F27F7DDEADEDAF3FE3AA0234D35290703FCE6254A7D75B6A304",
                            16) },
            new BigInteger[][] {
                    { new BigInteger(
                            "C6BA9612456EFF0E3CD291C9C1A9116FB5EEF4992E052BC5C5126F0F55F67A7D190ED74C3D6229BC3D2F645328C94554AA032352A4D7D667542F793C8FEA25AD39606CA97025AA6EF16BAC2438B1DD3",
                            16),
                            new BigInteger(
                                    "17BE713D379D46F3D77CFF94B7226EFFB4AD01CC67A8BA712DECB3FE8FFE58A027A45523200BF6FDA534F3F59763A1F6A6461F5D2DCAC172774C0CD24BA091A37B42C6E89A1E92F3B12E3B5AFFC222BB",
                                    16) },
                    { new BigInteger(
                            "E4197B30E3A9DD98A75E6C4D2C6561B6B96083E943230D578E944E2354482212ADAAA94CA54FC4A29D6CA873EFFB27C4B61B9B822C3C217D388C6C5D04C821F1A3A8A13A37C9807323AE9CAEDD021EC",
                            16),
                            new BigInteger(
                                    "1A650343ACEF6895FE4EC59B49F40E043DEB05DEF170DFD71B44CAB9496E2EADD034EC0E9238544556902D2D51AB93D224DC757AD720F4DE8ED3BFA4E22DB0ECE92369F681543F23A908A9B319D5FAEF",
                                    16) } });

    /**
     * All standard parameter sets.
     */
    static final StandardBarretoNaehrigParameters[] ALL_CURVES = { SNARK1, SNARK2, ARANHA, BN_P254, BN_P256,
            BN_P638 };

    /**
     * The names of all standard parameter sets.
     */
    static final String[] ALL_NAMES = new String[ALL_CURVES.length];

    static {
        // This static block runs after the six constants and ALL_CURVES in textual order, so every
        // entry is non-null here; ALL_NAMES[i] is the name of ALL_CURVES[i], and
        // G2CurveFactory.curveNames refers to this same array.
        for (int i = 0; i < ALL_CURVES.length; i++) {
            StandardBarretoNaehrigParameters.ALL_NAMES[i] = StandardBarretoNaehrigParameters.ALL_CURVES[i].getName();
        }
    }

    /**
     * Adds p to the given value if it is negative.
     *
     * @param n value to make non-negative
     * @param p the field characteristic
     * @return n + p if n is negative, n otherwise
     */
    private static BigInteger reduceIfNegative(final BigInteger n, final BigInteger p) {
        BigInteger result = n;
        // Only one p is added, so the result is non-negative only when n is at least -p; for
        // example n = -1, p = 7 gives 6, while n = -8 gives -1. Zero and positive values,
        // including values of p or more, come back unchanged.
        if (result.signum() < 0) {
            result = result.add(p);
        }
        return result;
    }

    /**
     * Adds p to each negative entry of the given array, in place.
     *
     * @param a array of integers to make non-negative
     * @param p the field characteristic
     * @return the given array
     */
    private static BigInteger[] reduceIfNegative(final BigInteger[] a, final BigInteger p) {
        // Entries are overwritten in the caller's array and that same array is returned, so the
        // field that stores the result aliases the array literal passed to the constructor.
        for (int i = 0; i != a.length; i++) {
            a[i] = reduceIfNegative(a[i], p);
        }
        return a;
    }

    /**
     * Adds p to each negative entry of the given arrays, in place.
     *
     * @param a arrays of integers to make non-negative
     * @param p the field characteristic
     * @return the given array
     */
    private static BigInteger[][] reduceIfNegative(final BigInteger[][] a, final BigInteger p) {
        // Each inner array is reduced in place through the one-dimensional overload; the outer
        // array and its rows are returned as the same objects.
        for (int i = 0; i != a.length; i++) {
            a[i] = reduceIfNegative(a[i], p);
        }
        return a;
    }

    /** Name of the parameter set. */
    private final String name;

    /** Coefficient b of the curve, made non-negative. */
    private final BigInteger curveB;

    /** Coordinates of the point returned as G1 coordinate. */
    private final BigInteger[] g1Coordinates;

    /** Type of the twist. */
    private final TwistTypes twistType;

    /** Coefficients of the non-residue xi in F_p^2 defining the sextic extension. */
    private final BigInteger[] xi;

    /** Creates the parameter set and sets its G2 generator. */
    private StandardBarretoNaehrigParameters(final String aName, final BigInteger x, final BigInteger b, final TwistTypes aTwistType,
            final BigInteger[] aXi, final BigInteger[] aG1Coordinates, final BigInteger[][] g) {
        // x must reach the superclass first, because getPrime, getBaseField and
        // getQuadraticExtensionField below are read from the superclass state it sets up.
        super(x);
        // p is fetched once and used for every reduction in this constructor.
        final BigInteger p = getPrime();
        this.name = aName;
        // b is stored as a non-negative BigInteger; getCurveB turns it into a base-field element
        // on each call.
        this.curveB = reduceIfNegative(b, p);
        this.twistType = aTwistType;
        // The G1 array keeps x at index 0 and y at index 1, which getG1Coordinate relies on.
        this.g1Coordinates = reduceIfNegative(aG1Coordinates, p);
        // xi is kept as two coefficients and reused by both getTwistCoefficient and
        // getSexticExtensionField, so the twist and the tower use the same non-residue.
        this.xi = reduceIfNegative(aXi, p);

        // getQuadraticExtensionField reads only getBaseField, not any field of this class, so
        // calling it from the constructor works even though the method is overridable.
        final ExtensionField fp2 = getQuadraticExtensionField();
        // g holds two rows, the x and y coordinates of the G2 generator, each as two F_p^2
        // coefficients.
        final BigInteger[][] gPositive = reduceIfNegative(g, p);
        // The generator is always stored in affine form; other coordinate types are left to the
        // superclass.
        setG2Generator(new AffineCoordinate(fp2.newElement(gPositive[0]), fp2.newElement(gPositive[1])));
    }

    @Override
    public PrimeFieldElement getCurveB() {
        // A new base-field element is created on each call from the stored, already non-negative
        // b.
        return getBaseField().newElement(this.curveB);
    }

    @Override
    public ExtensionFieldElement getTwistCoefficient() {
        // xi becomes an F_p^2 element from its two stored coefficients on every call.
        QuadraticExtensionFieldElement result = ((QuadraticExtensionField) getQuadraticExtensionField()).newElement(this.xi);
        // For a D-type twist the coefficient is b / xi, for any other twist type it is b * xi;
        // every shown constant uses TYPE_D, so they all take the division path.
        if (getTwistType() == TwistTypes.TYPE_D) {
            result = result.invert();
        }
        // multiplyByBase scales both F_p^2 coefficients by the base-field b, giving for example b'
        // = 3 / xi when b is 3.
        result = result.multiplyByBase(getCurveB());
        return result;
    }

    @Override
    public ExtensionField getSexticExtensionField() {
        // The cast holds as long as the factory returns a QuadraticExtensionField for degree 2,
        // which newElement on the next line needs.
        final QuadraticExtensionField fp2 = (QuadraticExtensionField) getQuadraticExtensionField();
        // The sextic tower is built over F_p^2 with the same xi that defines the twist
        // coefficient.
        return SexticOverQuadraticTowerExtensionFieldFactory.getField(fp2, fp2.newElement(this.xi));
    }

    @Override
    public ExtensionField getQuadraticExtensionField() {
        // Only the base field and degree 2 are passed, so the result depends on p alone and not on
        // xi.
        return ExtensionFieldFactory.getField(getBaseField(), 2);
    }

    /**
     * g1Coordinates holds the G1 generator coordinates, x at index 0 and y at index 1.
     */
    @Override
    public Coordinate getG1Coordinate(final PrimeCurveTypes curveType) {
        final PrimeField fp = getBaseField();
        // createCoordinate turns the affine pair into the representation requested by curveType.
        return createCoordinate(curveType, fp.newElement(this.g1Coordinates[0]), fp.newElement(this.g1Coordinates[1]));
    }

    @Override
    public Coordinate getG2Coordinate(final PrimeCurveTypes curveType) {
        // This returns null; the only G2 point this class supplies is the affine generator handed
        // to setG2Generator in the constructor.
        return null;
    }

    @Override
    public TwistTypes getTwistType() {
        // The twist type is fixed at construction and selects the inversion step in
        // getTwistCoefficient.
        return this.twistType;
    }

    /**
     * Gets the name of the parameter set.
     *
     * @return the name of the parameter set
     */
    String getName() {
        // The name is used for ALL_NAMES, toString, equals and hashCode.
        return this.name;
    }

    @Override
    public String toString() {
        // Only the name is printed, unlike the custom parameters, which print x, b, c and d.
        return "BN parameters " + this.name;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity is the common case, since every instance is one of the six shared constants.
        if (o == this) {
            return true;
        } else if (o == null || o.getClass() != StandardBarretoNaehrigParameters.class) {
            // The exact-class test keeps custom parameter sets from ever comparing equal to a
            // standard one.
            return false;
        } else {
            final StandardBarretoNaehrigParameters that = (StandardBarretoNaehrigParameters) o;
            // Two sets are equal whenever their names match, regardless of x, b or the generators.
            return this.name.equals(that.name);
        }
    }

    @Override
    public int hashCode() {
        // Hashing the name alone matches equals, which compares only the name, so equal objects
        // hash equal.
        return this.name.hashCode();
    }

}
