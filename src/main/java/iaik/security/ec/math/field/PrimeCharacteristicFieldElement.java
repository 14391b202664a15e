/*
 * Declares the arithmetic of an element of a field with prime characteristic. Methods inherited
 * from GenericFieldElement are redeclared with the return type narrowed to
 * PrimeCharacteristicFieldElement, so chained calls need no casts.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Most operations come in pairs: a plain form and an OutOfPlace form with the same parameters.
 */
public interface PrimeCharacteristicFieldElement extends GenericFieldElement {

    /**
     * Scaling by 2, by 3 and by powers of two is declared here rather than inherited; each has a
     * plain and an OutOfPlace form.
     */
    public PrimeCharacteristicFieldElement multiplyBy2();

    public PrimeCharacteristicFieldElement multiplyBy2OutOfPlace();

    public PrimeCharacteristicFieldElement multiplyBy3();

    public PrimeCharacteristicFieldElement multiplyBy3OutOfPlace();

    /**
     * Returns this * 2^n.
     * @param n The power.
     * @return The product.
     */
    public PrimeCharacteristicFieldElement multiplyByPowerOf2(final int n);

    /**
     * Returns this * 2^n out of place.
     * @param n The power.
     * @return The product.
     */
    public PrimeCharacteristicFieldElement multiplyByPowerOf2OutOfPlace(final int n);

    /**
     * Unlike the scaling methods, halving has no OutOfPlace counterpart.
     */
    public PrimeCharacteristicFieldElement divideBy2();

    public PrimeCharacteristicFieldElement add(final GenericFieldElement aval);

    /**
     * Takes a PrimeCharacteristicFieldElement, whereas add accepts any GenericFieldElement.
     */
    public PrimeCharacteristicFieldElement addOutOfPlace(final PrimeCharacteristicFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement multiply(final GenericFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement multiplyOutOfPlace(final GenericFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement multiply(final BigInteger aval);

    @Override
    public PrimeCharacteristicFieldElement multiplyOutOfPlace(final BigInteger aval);

    @Override
    public PrimeCharacteristicFieldElement multiplyByBase(final GenericFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement multiplyByBaseOutOfPlace(final GenericFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement square();

    @Override
    public PrimeCharacteristicFieldElement squareOutOfPlace();

    @Override
    public PrimeCharacteristicFieldElement addBase(final GenericFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement exponentiate(final BigInteger aexponent);

    @Override
    public PrimeCharacteristicFieldElement exponentiate(final int aexponent);

    public PrimeCharacteristicFieldElement exponentiateByPowerOf2(final int aexponent);

    public PrimeCharacteristicFieldElement subtract(final GenericFieldElement aval);

    public PrimeCharacteristicFieldElement subtractOutOfPlace(final GenericFieldElement aval);

    public PrimeCharacteristicFieldElement negate();

    @Override
    public PrimeCharacteristicFieldElement divide(final GenericFieldElement aval);

    @Override
    public PrimeCharacteristicFieldElement invert();

    public PrimeCharacteristicFieldElement squareRoot();

    /**
     * Overload of squareRoot taking an extra flag; the no-argument form declares no such flag.
     */
    public PrimeCharacteristicFieldElement squareRoot(boolean isReduced);

    public int getQuadraticCharacter();

    /**
     * Redeclared public with the narrowed return type and no checked exception, so callers can
     * copy an element without a cast or a catch for CloneNotSupportedException.
     */
    public PrimeCharacteristicFieldElement clone();
}
