package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.GenericField;
import iaik.security.ec.math.field.GenericFieldElement;

import java.math.BigInteger;

/** 
 * Class representing an elliptic curve in short Weierstrass form.
 * The short Weierstrass form is defined by the equation
 * 
 * <tt>y^2 = x^3 + ax + b</tt>.
 */
abstract class AbstractWeierstrassCurve extends EllipticCurve {
    /**
     * Constructs an instance of this class.
     * 
     * @param field The <code>GenericField</code> instance being the field of this curve.
     * @param order The order of this curve.
     * @param generator The generating point of this curve.
     */
    public AbstractWeierstrassCurve(final GenericField field, final BigInteger order, final Coordinate generator) {
        super(field, order, generator);
    }

    /**
     * Returns the coefficient <tt>a</tt> of this curve.
     *
     * @return the coefficient <tt>a</tt> of this curve.
     */
    public abstract GenericFieldElement getA();

    /**
     * Returns the coefficient <tt>b</tt> of this curve.
     *
     * @return the coefficient <tt>b</tt> of this curve.
     */
    public abstract GenericFieldElement getB();

    /**
     * Returns an equivalent representation of the given point with a z-coordinate
     * of one without changing the represented point <tt>P</tt>.
     * <p>
     * Neutral, affine and already scaled points are returned unchanged.
     * </p>
     *
     * @param point the point to scale.
     *
     * @return a scaled but equal point <tt>P'</tt>.
     *
     * @throws NullPointerException if point equals <tt>null</tt>.
     */
    @Override
    public ECPoint scalePoint(final ECPoint point) {
        final Coordinate c = point.coordinate;

        // Affine points and the neutral point have no z to invert.
        if (point.isNeutralPoint() || (c.getClass() == AffineCoordinate.class))
            return point;

        if (point.isScaled())
            return point;

        // Invert z to scale the coordinates.
        GenericFieldElement z = ((ProjectiveCoordinate) c).zCoord;
        // Inverting z costs a field inversion, which the isScaled check above avoids when z is
        // already one.
        GenericFieldElement zInv = z.invert();

        return this.scalePoint2(point, zInv);
    }  

    /**
     * Returns a point of this curve with the given x-coordinate.
     *
     * @param x the x-coordinate.
     *
     * @return the point, or <tt>null</tt> if no such point exists.
     */
    @Override
    public ECPoint getPoint(final GenericFieldElement x) {
        GenericFieldElement y = this.computeY(x);

        if (y == null)
            return null;

        Coordinate coordinate = this.newCoordinate(x, y);

        return new ECPoint(this, coordinate, false);
    }

    @Override
    public ECPoint getPoint(final GenericFieldElement x, final int sign) {
        GenericFieldElement y = this.computeYWithSign(x, sign);

        if (y == null)
            return null;

        Coordinate coordinate = this.newCoordinate(x, y);

        return new ECPoint(this, coordinate, false);
    }

    /**
     * Computes the <tt>y</tt>-coordinate for the given <tt>x</tt> on this curve.
     * <p>If for the given <tt>x</tt> no corresponding <tt>y</tt>
     * exists, then <tt>null</tt> is returned.
     * </p>
     * 
     * @param x the value for x.
     * @throws NullPointerException If x is <tt>null</tt>.
     * @return The computed y value.
     */
    GenericFieldElement computeY(final GenericFieldElement x) {
        // Compute y with sign bit 0.
        return this.computeYWithSign(x, 0);
    }

    /**
     * Computes the <tt>y</tt>-coordinate with the given sign for the given
     * <tt>x</tt> on this elliptic curve.
     * <p>If the equation has no solution,
     * then <tt>null</tt> is returned.
     * </p>
     * 
     * @param x the value for x.
     * @param dataSign the requested sign bit of <tt>y</tt>.
     * 
     * @return The computed y value for <tt>x</tt>.
     */
    abstract GenericFieldElement computeYWithSign(final GenericFieldElement x, final int dataSign);

    /**
     * Constructs a new coordinate instance with initial <tt>x</tt>- and
     * <tt>y</tt>-coordinates given as instances of <tt>Object</tt>.
     *
     * @param x the x-coordinate.
     * @param y the y-coordinate.
     *
     * @return a new coordinate instance with the given x- and y-coordinates.
     */
    abstract Coordinate newCoordinateFromObjects(Object x, Object y);

    /**
     * Creates a new instance implementing the {@link iaik.security.ec.math.curve.Coordinate} interface with
     * the given <tt>x</tt>- and <tt>y</tt>-coordinates.
     *
     * @param x the x-coordinate.
     * @param y the y-coordinate.
     * @return coordinate instance with the given coordinate values.
     */
    abstract Coordinate newCoordinate(final GenericFieldElement x, final GenericFieldElement y);

    @Override
    public ECPoint newPoint(final GenericFieldElement x, final GenericFieldElement y) {
        return new ECPoint(this, this.newCoordinate(x, y));
    }

    abstract PointCompressorDecompressor createCompressor();

    /**
     * Encodes the given <tt>point</tt> as a byte array.
     * <p>
     * If <tt>encoders</tt> is <tt>COMPRESSED</tt>, the point is compressed;
     * otherwise it is encoded uncompressed.
     * </p>
     *
     * @param point    the point to encode.
     * @param encoders the encoding scheme to follow.
     *
     * @return the encoded point.
     *
     * @throws NullPointerException  if <tt>point</tt> is <tt>null</tt>.
     *
     * @see iaik.security.ec.math.curve.ECPoint#scalePoint()
     */
    @Override
    public byte[] encodePoint(final ECPoint point, final PointEncoders encoders) {

        // Both encoders are handed the affine (scaled) form of the point.
        final ECPoint affine = point.scalePoint();

        // Unless compression is requested, use the uncompressed encoder.
        if (encoders != PointEncoders.COMPRESSED) {
            PointEncoder encoder = this.uncompressedEncoder;

            // Created lazily and cached without synchronisation; a race only builds a duplicate
            // encoder.
            if (encoder == null) {
                encoder = new UncompressedPointEncoder(this);
                this.uncompressedEncoder = encoder;
            }

            return encoder.encode(affine);
        }
        else {
            PointCompressorDecompressor compression = this.compressor;

            // createCompressor runs once and its result is cached; a race only builds a duplicate.
            if (compression == null) {
                compression = this.createCompressor();

                this.compressor = compression;
            }

            return compression.encode(affine);
        }
    }

    /**
     * Decodes a point on this curve given an array of bytes.
     * <p>
     * If the first byte marks an uncompressed encoding, the point is decoded
     * with {@link iaik.security.ec.math.curve.UncompressedPointEncoder}.
     * Otherwise, if it marks a compressed encoding, the point is decompressed.
     * </p>
     *
     * @param encoded the encoded <tt>ECPoint</tt> to decode.
     *
     * @return the decoded point.
     *
     * @throws DecodingException     if it is not possible to decode a point
     *                               on this curve in the encoded form.
     * @throws NullPointerException  if the parameter equals <tt>null</tt>.
     */
    @Override
    public ECPoint decodePoint(final byte[] encoded) throws DecodingException {
        // Check for an uncompressed encoding first.
        if ((encoded[0] & PointEncoder.uncompressedPrefix) != 0) {
            PointEncoder encoder = this.uncompressedEncoder;

            if (encoder == null) {
                encoder = new UncompressedPointEncoder(this);
                this.uncompressedEncoder = encoder;
            }

            return encoder.decode(encoded);
        }
        else if ((encoded[0] & PointEncoder.compressedPrefix) != 0) {
            PointCompressorDecompressor compression = this.compressor;

            if (compression == null) {
                compression = this.createCompressor();
                this.compressor = compression;
            }

            return compression.decode(encoded);
        }
        else
            throw new DecodingException("Invalidly encoded EC point!");
    }

    /**
     * String representation for this curve. 
     *
     * @return a string representation for this curve.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("E/");
        builder.append(getField()).append(" w. a=").append(this.getA()).append(", b=").append(this.getB());

        return builder.toString();
    }

    /**
     * Checks this curve for equality with another object.
     *
     * @return <tt>true</tt>, if the objects are equal and <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        else if ((o != null) && (o instanceof AbstractWeierstrassCurve)) {
            AbstractWeierstrassCurve e = (AbstractWeierstrassCurve) o;

            // Equality uses only field, a and b, so the order, generator and coordinate system
            // play no part.
            return (this.getField().equals(e.getField())) &&
                    (this.getA().equals(e.getA())) &&
                    (this.getB().equals(e.getB()));
        }
        else
            return false;
    }

    /**
     * Returns the hash code for this curve.
     *
     * @return the hash code for this curve.
     */
    @Override
    public int hashCode() {
        // Built from the same three values as equals, so equal curves have equal hash codes.
        return this.getField().hashCode() ^ (this.getA().hashCode() << 24) ^ (this.getB().hashCode() << 16);
    }

    private PointCompressorDecompressor compressor;

    private PointEncoder uncompressedEncoder;
}
