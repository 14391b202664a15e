package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.Pair;
import iaik.security.ec.math.field.ExtensionField;
import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.PrimeCharacteristicFieldElement;
import iaik.security.ec.math.field.SexticExtensionFieldElement;
import iaik.security.ec.math.field.SexticOverQuadraticTowerExtensionField;

/**
 * Factory to compute the addition of two points on a curve and the line equation for the addition at once.
 */
abstract class AbstractSimultaneousAdderAndLineEvaluator {
    /**
     * The line factory.
     */
    final LineCombiner<PrimeCharacteristicFieldElement, SexticExtensionFieldElement>
            lineCombiner;

    /**
     * Creates the simultaneous adder and line evaluator for the given curve.
     *
     * @param curveParameters the curve parameters
     */
    public AbstractSimultaneousAdderAndLineEvaluator(BarretoNaehrigCurveParameters curveParameters) {
        super();
        // This cast assumes the parameters use a sextic-over-quadratic tower field; any other
        // field type throws ClassCastException.
        final SexticOverQuadraticTowerExtensionField field =
                (SexticOverQuadraticTowerExtensionField) curveParameters.getTowerField();

        // Only a TYPE_D twist uses the twisted layout; every other twist type falls through to the
        // untwisted layout.
        switch (curveParameters.getTwistType()) {
            case TYPE_D:
                this.lineCombiner = new TwistedLineFactory(field);
                break;
            default:
                this.lineCombiner = new UntwistedLineFactory(field);
        }
    }

    /**
     * Computes the addition and line equation for the addition of the two given coordinates.
     *
     * @param first  the first coordinate
     * @param second the second coordinate
     * @return LineEvaluator for subsequent evaluation of the line equation
     */
    public abstract SimultaneousAdderAndLineEvaluator createEvaluator(
            final Coordinate first, final Coordinate second);

    /**
     * Create a line evaluator with the given result point.
     *
     * @param evaluationPoint result point
     * @return line evaluator
     */
    public abstract SimultaneousAdderAndLineEvaluator createEvaluatorForPoint(Coordinate
                                                                                      evaluationPoint);

    /**
     * Converts the given ECPoint to a coordinate suitable for the adder.
     *
     * @param point the point to be converted
     * @return the point in suitable coordinates to be put in the adder
     */
    public abstract Coordinate toCoordinate(
            final ECPoint point);

    /**
     * Precompute the coordinates and associated data for the adder.
     *
     * @param curve  the curve of the points
     * @param points the points to be prepared
     * @return the prepared coordinates
     */
    public abstract Coordinate[] precomputeCoordinates(
            final AbstractWeierstrassCurve2 curve,
            final ECPoint[] points);

    /**
     * Negates the point of the given coordinate in place.
     *
     * @param point the coordinate to be negated
     * @return the coordinate of the negated point
     */
    public Coordinate negateCoordinate(
            final Coordinate point) {
        final ProjectiveCoordinate projective = (ProjectiveCoordinate) point;
        // Negation only changes y, so coordinates whose negation has a different form cannot use
        // this default.
        projective.yCoord = projective.yCoord.negate();
        return projective;
    }

    /**
     * Evaluator of line functions.
     */
    public abstract class SimultaneousAdderAndLineEvaluator {
        /**
         * The stored coefficients of the line evaluation and the result point.
         */
        final Pair<Coordinate, LineCoefficients> coefficients;

        /**
         * Creates a line evaluator for the given line.
         *
         * @param resultPoint         the result point of the addition of the arguments that
         *                            generated the line
         * @param constant            the constant coefficient
         * @param xCoefficient        the coefficient of {@code x}
         * @param yCoefficient        the coefficient of {@code y}
         */
        SimultaneousAdderAndLineEvaluator(
                final Coordinate resultPoint,
                final PrimeCharacteristicFieldElement constant,
                final PrimeCharacteristicFieldElement xCoefficient,
                final PrimeCharacteristicFieldElement yCoefficient) {
            super();
            // The result point and the line coefficients are kept as one pair, so equals and
            // hashCode cover the point as well as the line.
            this.coefficients = Pair.newInstance(resultPoint,
                    new LineCoefficients(constant, xCoefficient, yCoefficient));
        }

        /**
         * Returns the result point of the addition.
         *
         * @return the result point
         */
        public final Coordinate getPoint() {
            return this.coefficients.getFirst();
        }

        /**
         * Evaluates the line.
         *
         * @param x x value of first point
         * @param y y value of first point
         * @return result value
         */
        public abstract ExtensionFieldElement evaluate(
                final PrimeCharacteristicFieldElement x,
                final PrimeCharacteristicFieldElement y);

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Any subclass with equal coefficients and equal point compares equal, whatever its
            // line layout.
            if (!(o instanceof SimultaneousAdderAndLineEvaluator)) {
                return false;
            }

            SimultaneousAdderAndLineEvaluator that = (SimultaneousAdderAndLineEvaluator) o;

            return this.coefficients.equals(that.coefficients);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            return coefficients.hashCode();
        }

        /**
         * Container for the line coefficients.
         */
        final class LineCoefficients {

            /**
             * The y-coefficient of the line.
             */
            final PrimeCharacteristicFieldElement yCoefficient;

            /**
             * The x-coefficient of the line.
             */
            final PrimeCharacteristicFieldElement xCoefficient;

            /**
             * The constant shift.
             */
            final PrimeCharacteristicFieldElement constantCoefficient;

            /**
             * Creates a line coefficients container for the given line coefficients.
             *
             * @param constantCoefficient constant shift
             * @param xCoefficient        the x-coefficient of the line
             * @param yCoefficient        the y-coefficient of the line
             */
            LineCoefficients(final PrimeCharacteristicFieldElement constantCoefficient,
                             final PrimeCharacteristicFieldElement xCoefficient,
                             final PrimeCharacteristicFieldElement yCoefficient) {
                super();
                this.xCoefficient = xCoefficient;
                this.yCoefficient = yCoefficient;
                this.constantCoefficient = constantCoefficient;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int hashCode() {
                // Shifts of 12 and 24 spread the three hashes apart, so swapping two coefficients
                // usually changes the hash. Java gives shift priority over XOR.
                return this.xCoefficient.hashCode() ^ yCoefficient.hashCode() << 12 ^
                        this.constantCoefficient.hashCode() << 24;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                // The exact-class check keeps equals symmetric, since this class is final.
                if (o == null || o.getClass() != LineCoefficients.class) {
                    return false;
                }

                LineCoefficients that = (LineCoefficients) o;

                return this.xCoefficient.equals(that.xCoefficient)
                        && this.yCoefficient.equals(that.yCoefficient)
                        && this.constantCoefficient.equals(that.constantCoefficient);
            }
        }
    }

    /**
     * Evaluator of line functions.
     */
    final class LineEvaluator extends SimultaneousAdderAndLineEvaluator {
        /**
         * Converter to get the extension field element from the calculated line coefficients.
         */
        private final
        LineCombiner<PrimeCharacteristicFieldElement, SexticExtensionFieldElement> combiner;

        /**
         * Creates a line evaluator for the given line.
         *
         * @param combiner            the packer of the line coefficients
         * @param resultPoint         the result point of the addition of the arguments that
         *                            generated the line
         * @param constant            the constant coefficient
         * @param xCoefficient        the coefficient of {@code x}
         * @param yCoefficient        the coefficient of {@code y}
         */
        LineEvaluator(final LineCombiner<PrimeCharacteristicFieldElement,
                SexticExtensionFieldElement> combiner,
                      final Coordinate resultPoint,
                      final PrimeCharacteristicFieldElement constant,
                      final PrimeCharacteristicFieldElement xCoefficient,
                      final PrimeCharacteristicFieldElement yCoefficient) {
            super(resultPoint, constant, xCoefficient, yCoefficient);
            this.combiner = combiner;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ExtensionFieldElement evaluate(
                final PrimeCharacteristicFieldElement x,
                final PrimeCharacteristicFieldElement y) {
            final LineCoefficients coefficients = this.coefficients.getSecond();

            // copy coefficients to keep them unmodified
            PrimeCharacteristicFieldElement a0 = coefficients.constantCoefficient.clone();
            PrimeCharacteristicFieldElement a = coefficients.xCoefficient.clone();
            PrimeCharacteristicFieldElement a1 = coefficients.yCoefficient.clone();

            // Only the x and y terms are scaled by the point; the constant goes into the result
            // unchanged.
            a = a.multiplyByBase(x);
            a1 = a1.multiplyByBase(y);

            // return pseudo sparse element
            return this.combiner.combine(a0, a, a1);
        }
    }

    /**
     * Creates sextic field elements from the line coefficients using the layout for untwisted lines.
     */
    static final class UntwistedLineFactory implements LineCombiner {

        /**
         * The field.
         */
        private final SexticOverQuadraticTowerExtensionField field;
        /**
         * The underlying quadratic field.
         */
        private final ExtensionField subField;

        /**
         * Creates an untwisted line factory for the given field.
         *
         * @param extensionField the field of the coordinates
         */
        UntwistedLineFactory(final SexticOverQuadraticTowerExtensionField extensionField) {
            super();
            this.field = extensionField;
            this.subField = extensionField.getSubField();
        }

        /**
         * Create a sextic field element with coordinates arranged according to the layout for untwisted lines.
         *
         * @param coordinate1 coordinate value 1
         * @param coordinate2 coordinate value 2
         * @param coordinate3 coordinate value 3
         * @return line field element
         */
        public SexticExtensionFieldElement buildUntwisted(
                final PrimeCharacteristicFieldElement coordinate1,
                final PrimeCharacteristicFieldElement coordinate2,
                final PrimeCharacteristicFieldElement coordinate3) {
            // Untwisted layout puts the constant in slot 0, the x term in slot 2 and the y term in
            // slot 3; the other three slots are zero.
            return this.field.newElement(coordinate1, this.subField.getZero(),
                    coordinate2, coordinate3, this.subField.getZero(), this.subField.getZero());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public PrimeCharacteristicFieldElement combine(
                final PrimeCharacteristicFieldElement a0,
                final PrimeCharacteristicFieldElement a, final PrimeCharacteristicFieldElement a1) {
            return this.buildUntwisted(a0, a, a1);
        }
    }

    /**
     * Factory to create a sextic field element from the line coefficients of a twisted line
     * and {@code 0} for all other coordinates of the sextic field.
     */
    static final class TwistedLineFactory implements LineCombiner {
        /**
         * The field for the coordinates.
         */
        private final SexticOverQuadraticTowerExtensionField field;

        /**
         * The underlying quadratic field.
         */
        private final ExtensionField subField;

        /**
         * The non-residue of the sextic field.
         */
        private final PrimeCharacteristicFieldElement nonResidue;

        /**
         * Creates a twisted line packer to create field elements for the sextic field that
         * hosts the coordinates from the values in the quadratic field.
         *
         * @param extensionField the field of the coordinates
         */
        TwistedLineFactory(final SexticOverQuadraticTowerExtensionField extensionField) {
            super();
            this.field = extensionField;
            this.subField = extensionField.getSubField();
            this.nonResidue = extensionField.getNonResidue();
        }

        /**
         * Create a sextic field element with coordinates arranged according to the layout for twisted lines.
         *
         * @param value1 coordinate value 1
         * @param value2 coordinate value 2
         * @param value3 coordinate value 3
         * @return line field element
         */
        public SexticExtensionFieldElement buildTwisted(
                final PrimeCharacteristicFieldElement value1,
                final PrimeCharacteristicFieldElement value2,
                final PrimeCharacteristicFieldElement value3) {
            // Twisted layout multiplies the constant by the non-residue into slot 0, puts the y
            // term in slot 3 and the x term in slot 4.
            return this.field.newElement(value1.multiply(this.nonResidue),
                    this.subField.getZero(), this.subField.getZero(),
                    value3, value2, this.subField.getZero());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public PrimeCharacteristicFieldElement combine(
                final PrimeCharacteristicFieldElement a0,
                final PrimeCharacteristicFieldElement a, final PrimeCharacteristicFieldElement a1) {
            return this.buildTwisted(a0, a, a1);
        }
    }

    /**
     * Combiner of the line coefficients to create a suitable field element.
     *
     * @param <Fp2Element>  the type of the field element for the coefficients
     * @param <Fp12Element> the result field element type as a result of the combination of the
     *                      line coefficients
     */
    interface LineCombiner<Fp2Element extends PrimeCharacteristicFieldElement,
            Fp12Element extends PrimeCharacteristicFieldElement> {
        /**
         * Places the line coefficients at the correct positions in the sextic field element.
         *
         * @param constantCoefficient the constant term of the function
         * @param xCoefficient        the coefficient at the x value
         * @param yCoefficient        the coefficient at the y value
         * @return field element arranged according to the given coefficients
         */
        Fp12Element combine(final Fp2Element constantCoefficient,
                            final Fp2Element xCoefficient,
                            final Fp2Element yCoefficient);

    }
}
