package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

/**
 * Coordinate for projective EC points over binary fields, holding an
 * additional z-component <tt>zSquared</tt> next to <tt>X</tt>, <tt>Y</tt>
 * and <tt>Z</tt>.
 */
final class BinaryProjectiveCoordinate extends BinaryCoordinate {
    /**
     * Creates a new instance of this class with the given <tt>xCoord</tt>,
     * <tt>yCoord</tt>, <tt>zCoord</tt>, and <tt>zSquared</tt> values.
     *
     * @param xCoord      the projective x-coordinate <tt>X</tt>.
     * @param yCoord      the projective y-coordinate <tt>Y</tt>.
     * @param zCoord      the projective z-coordinate used to scale <tt>X</tt>.
     * @param zSquared    the additional z-component used to scale <tt>Y</tt>.
     */
    public BinaryProjectiveCoordinate(BinaryFieldElement xCoord,
                                      BinaryFieldElement yCoord,
                                      BinaryFieldElement zCoord,
                                      BinaryFieldElement zSquared) {
        // zSquared is taken as given; this class does not check how it relates to zCoord.
        super(xCoord, yCoord, zCoord);

        this.zSquared = zSquared;
    }

    /**
     * Creates a new instance of this class with the given <tt>xCoord</tt>
     * and <tt>yCoord</tt> values.
     * <p>
     * <tt>zCoord</tt> and <tt>zSquared</tt> are initialized with
     * <tt>xCoord.getField().getOne()</tt>.
     * </p>
     *
     * @param xCoord the x-coordinate <tt>X</tt>.
     * @param yCoord the y-coordinate <tt>Y</tt>.
     */
    BinaryProjectiveCoordinate(BinaryFieldElement xCoord, BinaryFieldElement yCoord) {
        // For an affine input, both scaling components are set to one.
        this(xCoord, yCoord, xCoord.getField().getOne(), xCoord.getField().getOne());
    }

    /**
     * Returns a string representation of this coordinate's value.
     * <p>
     * This string representation has the form
     * <tt>(&lt;xCoord&gt; : &lt;yCoord&gt; : &lt;zCoord&gt; : &lt;zSquared&gt;)</tt>.
     * </p>
     *
     * @return a string representation of this coordinate.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        builder.append(this.xCoord);
        builder.append(" : ");
        builder.append(this.yCoord);
        builder.append(" : ");
        builder.append(this.zCoord);
        builder.append(" : ");
        builder.append(this.zSquared);
        builder.append(')');

        return builder.toString();
    }

    /**
     * Checks this coordinate for equality with another object.
     *
     * <p>
     * Two objects are regarded to be equal if both are instances of
     * {@link iaik.security.ec.math.curve.BinaryProjectiveCoordinate}
     * and if their x- and y-coordinates match when scaled with respect
     * to their z-components.
     * </p>
     *
     * @return <tt>true</tt>, if the objects are equal,
     *         <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Check for trivial cases.
        if (o == this)
            return true;
        if ((o == null) || (o.getClass() != BinaryProjectiveCoordinate.class))
            return false;

        BinaryProjectiveCoordinate c = (BinaryProjectiveCoordinate) o;

        // x is scaled by zCoord alone, so the cross products X1 * Z2 and X2 * Z1 compare the
        // x-values.
        GenericFieldElement lhs = this.xCoord.multiplyOutOfPlace(c.zCoord);
        GenericFieldElement rhs = c.xCoord.multiplyOutOfPlace(this.zCoord);

        // Compare the projective x-coordinates of both points.
        if (!lhs.equals(rhs))
            return false;

        // y is scaled by the separate zSquared component, compared as Y1 * S2 against Y2 * S1.
        lhs = c.zSquared.multiplyOutOfPlace(this.yCoord);
        rhs = this.zSquared.multiplyOutOfPlace(c.yCoord);

        // Compare the projective y-coordinates.
        return lhs.equals(rhs);
    }

    /**
     * Returns the hash code value for this coordinate.
     * <p>
     * This is the superclass hash code plus 255.
     * </p>
     *
     * @return the hash code value.
     */
    @Override
    public int hashCode() {
        // The hash comes only from the superclass fields, so equal points with different scalings
        // may still hash differently.
        return super.hashCode() + 255;
    }

    /**
     * Creates and returns a deep copy of this
     * <tt>BinaryProjectiveCoordinate</tt> instance.
     *
     * @return a deep copy of this instance.
     */
    public BinaryProjectiveCoordinate copy3() {
        // zSquared is cloned without a cast, so its clone already returns BinaryFieldElement.
        return new BinaryProjectiveCoordinate((BinaryFieldElement) this.xCoord.clone(),
                (BinaryFieldElement) this.yCoord.clone(),
                (BinaryFieldElement) this.zCoord.clone(),
                this.zSquared.clone());
    }

    public BinaryCoordinate cloneAsBinary() {
        return copy3();
    }

    @Override
    public ProjectiveCoordinate copy() {
        return copy3();
    }

    @Override
    public BinaryProjectiveCoordinate clone() {
        return copy3();
    }

    BinaryFieldElement zSquared;
}
