package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.ExtensionFieldElement;
import iaik.security.ec.math.field.FrobeniusSexticExtensionOverQuadraticConstants;
import iaik.security.ec.math.field.SexticOverQuadraticTowerExtensionField;

import java.math.BigInteger;

/**
 * Class modeling the Frobenius mapping for Barreto-Naehrig curves.
 */
abstract class BarretoNaehrigFrobeniusMapper implements FrobeniusMapper {
    /**
     * Creates a new mapper instance using the given curve's parameters.
     * @param parameters The curve's parameters.
     * @throws NullPointerException If <tt>parameters</tt> is <tt>null</tt>.
     */
    BarretoNaehrigFrobeniusMapper(BarretoNaehrigCurveParameters parameters) {
        // The field must be a sextic-over-quadratic tower; any other field makes the cast throw.
        this.frobeniusConstants = ((SexticOverQuadraticTowerExtensionField)
                                                    parameters.getField()).getFrobeniusConstants();

        FrobeniusTwist twist = null;

        // An unknown twist type leaves twist null, so any later mapping would throw
        // NullPointerException.
        switch (parameters.getTwistType()) {
        case TYPE_M :
            twist = new TypeMTwist();
            break;
        case TYPE_D :
            twist = new TypeDTwist();
            break;
        default:
            break;
        }

        this.twist = twist;
    }
    
    final ExtensionFieldElement applyTwist(ExtensionFieldElement x, int exponent) {
        return this.twist.apply(x, exponent);
    }
    
    final ExtensionFieldElement applyInverseTwist(ExtensionFieldElement x, int exponent) {
        return this.twist.applyInverse(x, exponent);
    }
    
    @Override
    public final ECPoint applyFrobenius2(ECPoint point, int exponent) {
        if ((exponent == 0) || (point.isNeutralPoint()))
            return point;

        // The twist tables handle only small orders directly; larger exponents are split below.
        if (exponent < 3)
            return this.applyFrobeniusToPoint(point, exponent);

        // Split the exponent into exponent % 3 + (exponent / 3) + 2 * (exponent / 3).
        int order12 = exponent % 3;
        // For example, exponent 7 gives order12 = 1 and order6 = 2, which becomes 1 + 2 + 4 = 7.
        int order6  = exponent / 3;
        
        point = this.applyFrobeniusToPoint(point, order12);
        // These recursive calls split again whenever their exponent is 3 or more.
        point = this.applyFrobenius2(point, order6);
        // order6 << 1 is twice order6, so the three parts add up to exponent.
        point = this.applyFrobenius2(point, order6 << 1);
        
        return point;
    }
    
    abstract ECPoint applyFrobeniusToPoint(ECPoint point, int exponent);
    
    /**
     * The curve's twist to apply.
     */
    private final FrobeniusTwist twist;
    
    /**
     * The field's chosen constants for the Frobenius mapping.
     */
    private final FrobeniusSexticExtensionOverQuadraticConstants frobeniusConstants;
    
    /**
     * Twist-specific Frobenius operations on extension field elements.
     */
    private interface FrobeniusTwist {
        /**
         * Applies the mapping of order <tt>k</tt> to the element <tt>x</tt>.
         * @param x The element to use.
         * @param k The order of the mapping.
         * @return The mapped element.
         */
        public ExtensionFieldElement apply(ExtensionFieldElement x, int k);
        
        /**
         * Applies the inverse mapping of order <tt>k</tt> to the element <tt>x</tt>.
         * @param x The element to use.
         * @param k The order of the mapping.
         * @return The mapped element.
         */
        public ExtensionFieldElement applyInverse(ExtensionFieldElement x, int k);
    }
    
    /**
     * Frobenius twist for a curve of type <i>M</i>.
     */
    private final class TypeMTwist implements FrobeniusTwist {
        public ExtensionFieldElement apply(ExtensionFieldElement x, int k) {
            // Orders other than 1 and 2 return x unchanged.
            switch (k) {
            case 1 :
                // Conjugate the value beforehand.
                x = x.conjugate();
                
                // Multiply with first constant of order 1.
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 1, 4);
                
                // Multiply with the adjoint root.
                x = x.multiplyByAdjointRoot();
                break;
            case 2 :
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 2, 4);
            }
            
            return x;
        }
        
        /**
         * Applies the inverse Frobenius twist for elliptic curves of type <i>M</i>.
         * @param x The value to map.
         * @param k The order of the mapping.
         * @return The mapped value.
         */
        public ExtensionFieldElement applyInverse(ExtensionFieldElement x, int k) {
            // Orders 1 to 3 are handled; any other order returns x unchanged.
            switch (k) {
            case 1 : 
                // Conjugate and multiply with the adjoint root beforehand.
                x = x.conjugate().multiplyByAdjointRoot();
                
                // Multiply with the constant of order 3.
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 1, 3);
                break;
            case 2 : 
                // The inverse twist of order 2 is a plain negation.
                x = x.negate();
                break;
            case 3 :
                // Conjugate the value beforehand.
                x = x.conjugate();
                
                // Multiply with the constant of order 3.
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 1, 3);
                
                // Multiply with the adjoint root and negate.
                x = x.multiplyByAdjointRoot().negate();
                break;
            }
            
            return x;
        }
    }
    
    /**
     * Frobenius twist for a curve of type <i>D</i>.
     */
    private final class TypeDTwist implements FrobeniusTwist {
        public ExtensionFieldElement apply(ExtensionFieldElement x, int k) {
            // Orders other than 1 and 2 return x unchanged.
            switch (k) {
            case 1 :
                // Conjugate the value.
                x = x.conjugate();
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 1, 2);
                break;
            case 2 :
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 2, 2);
                break;
            }
            
            return x;
        }
        
        public ExtensionFieldElement applyInverse(ExtensionFieldElement x, int k) {
            // Orders other than 1 and 2 return x unchanged.
            switch (k) {
            case 1 :
                // Conjugate the value beforehand.
                x = x.conjugate();
                x = BarretoNaehrigFrobeniusMapper.this.frobeniusConstants.multiplyWithConstant(x, 1, 3);
                break;
            case 2 :
                x = x.negate();
                break;
            }
            
            return x;
        }
    }
    
    private final static BigInteger THREE = BigInteger.valueOf(3);
}
