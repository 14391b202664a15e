package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.GenericFieldElement;

/**
 * Coordinate for projective EC points using the extended Jacobian
 * coordinate system <tt>(X : Y : Z : Z^2)</tt>.
 */
final class ExtendedJacobianCoordinate extends JacobianCoordinate {
    /**
     * Creates a new instance of this class with the given <tt>xCoord</tt>,
     * <tt>yCoord</tt>, <tt>zCoord</tt>, and <tt>zSquared</tt> values.
     *
     * @param xCoord the projective x-coordinate.
     * @param yCoord the projective y-coordinate.
     * @param zCoord the projective z-coordinate.
     * @param zSquared the square of <tt>zCoord</tt>.
     */
    public ExtendedJacobianCoordinate(GenericFieldElement xCoord, GenericFieldElement yCoord,
                                      GenericFieldElement zCoord, GenericFieldElement zSquared) {
        // The caller must pass the square of zCoord; it is stored as given and never checked, and
        // equals relies on it.
        super(xCoord, yCoord, zCoord);

        this.zSquared = zSquared;
    }

    /**
     * Creates a new instance of this class with the given <tt>xCoord</tt>,
     * <tt>yCoord</tt> and <tt>zCoord</tt> values.
     * <p>
     * The square of <tt>zCoord</tt> will be computed and stored in this
     * coordinate instance.
     * </p>
     *
     * @param xCoord the x-coordinate.
     * @param yCoord the y-coordinate.
     * @param zCoord the z-coordinate.
     */
    public ExtendedJacobianCoordinate(GenericFieldElement xCoord,
                                      GenericFieldElement yCoord, GenericFieldElement zCoord) {
        super(xCoord, yCoord, zCoord);

        // Computed once here so equality tests and later arithmetic can reuse Z^2 without squaring
        // again.
        this.zSquared = zCoord.squareOutOfPlace();
    }

    /**
     * Creates a new instance of this class with the given <tt>xCoord</tt>
     * and <tt>yCoord</tt> values.
     * <p>
     * The <tt>zCoord</tt> value and its square are set to one.
     * </p>
     *
     * @param xCoord the x-coordinate.
     * @param yCoord the y-coordinate.
     */
    public ExtendedJacobianCoordinate(GenericFieldElement xCoord,
                                      GenericFieldElement yCoord) {
        // An affine point lifts to Z = 1, so Z^2 is also one and needs no squaring.
        super(xCoord, yCoord, xCoord.getField().getOne());

        this.zSquared = xCoord.getField().getOne();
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
        builder.append("(");
        builder.append(this.xCoord);
        builder.append(" : ");
        builder.append(this.yCoord);
        builder.append(" : ");
        builder.append(this.zCoord);
        builder.append(" : ");
        builder.append(this.zSquared);
        builder.append(")");

        return builder.toString();
    }

    /**
     * Checks this coordinate for equality with another object.
     *
     * <p>
     * Two objects are regarded to be equal if both are instances of
     * {@link iaik.security.ec.math.curve.ExtendedJacobianCoordinate}
     * and if their x- and y-coordinates match when scaled with respect
     * to their <tt>zCoord</tt> values.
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
        // An exact class match is required, so a plain JacobianCoordinate never equals this type
        // even when it describes the same point.
        if ((o == null) || (o.getClass() != ExtendedJacobianCoordinate.class))
            return false;

        ExtendedJacobianCoordinate c = (ExtendedJacobianCoordinate) o;

        // Jacobian x is X / Z^2, so the cross products X1 * Z2^2 and X2 * Z1^2 compare the
        // x-values without inverting anything.
        GenericFieldElement lhs = this.xCoord.multiplyOutOfPlace(
                                                          c.zSquared);
        GenericFieldElement rhs = c.xCoord.multiplyOutOfPlace(this.zSquared);

        // Compare the projective x-coordinates of both points.
        if (!lhs.equals(rhs))
            return false;

        // Jacobian y is Y / Z^3, so Z^3 is built from the stored Z^2 and one more multiplication.
        GenericFieldElement z1Cubed = this.zSquared.multiplyOutOfPlace(this.zCoord);
        GenericFieldElement z2Cubed = c.zSquared.multiplyOutOfPlace(c.zCoord);

        // multiply works in place on z2Cubed and z1Cubed, which are fresh products here, so no
        // stored coordinate is changed.
        lhs = z2Cubed.multiply(this.yCoord);
        rhs =  z1Cubed.multiply(c.yCoord);

        // Compare the projective y-coordinates.
        return (lhs.equals(rhs));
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
        // The hash comes only from the superclass fields, so equal points with different Z
        // scalings may still hash differently.
        return super.hashCode() + 255;
    }

    /**
     * Creates and returns a deep copy of this
     * <tt>ExtendedJacobianCoordinate</tt> instance.
     *
     * @return a deep copy of this instance.
     */
    public ExtendedJacobianCoordinate copy2() {
        // All four elements are cloned so the copy shares no mutable state with this instance.
        return new ExtendedJacobianCoordinate(this.xCoord.clone(),
                                              this.yCoord.clone(),
                                              this.zCoord.clone(),
                                              this.zSquared.clone());
    }

    public JacobianCoordinate cloneAsJacobian() {
        // Returns the extended type, so the cached Z^2 goes along with the copy.
        return copy2();
    }

    @Override
    public ProjectiveCoordinate copy() {
        return copy2();
    }

    /**
     * Creates and returns a deep copy of this
     * <tt>ExtendedJacobianCoordinate</tt> instance.
     *
     * @return a deep copy of this instance.
     */
    @Override
    public ExtendedJacobianCoordinate clone() {
        return copy2();
    }

    GenericFieldElement zSquared;
}
