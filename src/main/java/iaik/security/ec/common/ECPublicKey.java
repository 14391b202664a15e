package iaik.security.ec.common;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldTypes;
import iaik.x509.PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;

/**
 * This class is used for DER-encoded EC public keys.
 */
public final class ECPublicKey extends PublicKeyInfo implements ECKey, java.security.interfaces.ECPublicKey {


    /**
     * ASN.1 encoding for the public point.
     */
    private transient OCTET_STRING encodedPoint;

    /**
     * Defines whether a full check should be done during validation, ie. whether the point at infinity should be
     * computed.
     */
    private static boolean fullCheckEnabled = false;


    /**
     * The point corresponding to the public key.
     */
    private transient ECPoint point;

    /**
     * The EC parameters belonging to the public key.
     */
    private transient ECParameterSpec params;


    /**
     * Creates an ECPublicKey from the given ASN.1 object, throws an InvalidKeyException
     * if this ASN.1 object is not a valid EC public key.
     * @param asn1    ASN.1 object representing an EC public key.
     * @throws InvalidKeyException    Is thrown if the given ASN.1 object does not represent
     *    a valid EC public key.
     */
    public ECPublicKey(final ASN1Object asn1) throws InvalidKeyException {
        super(asn1);
    }


    /**
     * Creates an ECPublicKey from the given byte array.
     * @param derEncoding    The DER-encoding of this EC public key. It must be the DER-encoding of a ASN.1
     *    bitstring consisting of the encodedPoint of this key and the parameters needed for this key.
     *    If the parameter algorithm is not part of the encoding, it will be created by us.
     * @throws InvalidKeyException    Is thrown if the given byte array does not represent
     *    a valid EC public key.
     */
    public ECPublicKey(final byte[] derEncoding) throws InvalidKeyException {
        super(derEncoding);
    }


    /**
     * Creates an ECPublicKey.
     * @param params The elliptic curve domain parameters for this key.
     * @param w The public point.
     * @param validate determines whether the given point should be validated.
     */
    ECPublicKey(final ECParameterSpec params, ECPoint w, final boolean validate) {
    	if (params == null || w == null) {
            throw new NullPointerException("At least one of params, w is null!");
        }

    	// Points from callers inside the package may skip the check when they are already known to
    	// be on the curve.
    	if (validate && !params.getCurve().containsPoint(w)) {
    		throw new IllegalArgumentException("w is not a point on the curve specified by params!");
    	}
            
    	this.params = params;
        this.point = w;
        // Must run after params and point are assigned, because the encoding is derived from them.
        buildEncoding();
    }


    /**
     * Creates an ECPublicKey.
     * @param params The elliptic curve domain parameters for this key. If {@code w} is not a point on the curve
     * 	specified by {@code params}, an IllegalArgumentException is thrown.
     * @param w The public point.
     */
    public ECPublicKey(final ECParameterSpec params, ECPoint w) {
        this(params, w, true);
    }


    /**
     * Creates an ECPublicKey from the given ECPublicKeySpec.
     * @param in the ECPublicKeySpec to extract the information from
     */
    public ECPublicKey(final ECPublicKeySpec in) {
        this(in.getParams(), in.getW());
    }


    /**
     * Creates an ECPublicKey from the given JCA EC public key.
     */
    public ECPublicKey(final java.security.interfaces.ECPublicKey key)
        throws InvalidCurveParameterSpecException {
            this(ECParameterSpec.getParameterSpec(key.getParams()), key.getW());
    }

    /**
     * Creates an ECPublicKey from the given JCA EC public key spec.
     */
    public ECPublicKey(final java.security.spec.ECPublicKeySpec key)
        throws InvalidCurveParameterSpecException {
            this(ECParameterSpec.getParameterSpec(key.getParams()), key.getW());
    }


    /**
     * Creates an ECPublicKey by reading its encoding from the given stream.
     */
    public ECPublicKey(final InputStream is) throws IOException, InvalidKeyException {
        super(is);
    }


    /**
     * Default constructor (for use by decode()).
     */
    private ECPublicKey() { // use for decoding only.
        // do nothing
    }


    /**
     * Creates the DER-encoding for the given parameters and encodedPoint of this key.
     */
    private void buildEncoding() {
        try {
            this.public_key_algorithm = ((AlgorithmID) AlgorithmID.ecPublicKey.clone());
            // The parameters are written as the ecPublicKey algorithm identifier parameter, as the
            // SubjectPublicKeyInfo structure requires.
            public_key_algorithm.setParameter(params.toASN1Object());
            encodedPoint = params.getCurve().toASN1Object(point);
        } catch (Exception ex) {
            throw new RuntimeException("Unable to encode key: " + ex, ex);
        }

        createPublicKeyInfo();
    }


    /**
     *  {@inheritDoc}
     */
    public String getAlgorithm() {
        return "EC";
    }


    /**
     *  {@inheritDoc}
     */
    public ECParameterSpec getParams() {
        return params;
    }


    /**
     *  {@inheritDoc}
     */
    public ECPoint getW() {
        return point;
    }


    /**
     * {@inheritDoc}
     */
    protected void decode(final byte[] derEncoding) throws InvalidKeyException {
        try {
            // Parsing the DER Encoding:
            encodedPoint = new OCTET_STRING(derEncoding);

            ECParameterSpec domainParams;
            // public_key_algorithm is already set by the superclass parser before decode is
            // called.
            ASN1Object algParams = public_key_algorithm.getParameter();
            if (algParams != null) {
                if (algParams.isA(ASN.ObjectID)) {
                    ObjectID oid = (ObjectID) algParams;
                    domainParams = ECStandardizedParameterFactory.getParametersByOID((String) oid.getValue());
                    if (domainParams == null) {
                        throw new InvalidKeyException("Unknown parameter oid " + oid);
                    }
                } else {
                    domainParams = ECParameterSpec.decode(algParams);
                }
            } else {
            	// Implicit or inherited parameters are not supported, so a key with no parameters
            	// is rejected.
            	throw new InvalidKeyException("No EC public key: No parameters specified!");
            }

            ECPoint w = domainParams.getCurve().decodePoint((byte[]) encodedPoint.getValue());
            // A decoded point that is not on the curve is rejected, so a parsed key always passes
            // this check.
            if (!domainParams.getCurve().containsPoint(w)) {
            	throw new IllegalArgumentException("w is not a point on the curve specified by params!");
            }
            
            // there was no exception, so everything is fine:
            params = domainParams;
            point = w;
        } catch (Exception ex) {
            throw new InvalidKeyException("Not a valid EC public key: " + ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    protected byte[] encode() {
        return (byte[]) encodedPoint.getValue();
    }


    /**
     * Creates an instance of an elliptic curve public key according to [ANSI X.62]
     * from the given DER-encoding.
     * @param derEncoding    The DER-encoding of the ASN.1 bit string for the EC public key.
     * @return   The parsed instance.
     * @throws  InvalidKeyException if the given encoding does not represent a valid EC public key
     *      nor contains all needed parameters to assemble one or the specified algorithm is unknown or unavailable.
     */
    public static ECPublicKey parse(final byte[] derEncoding) throws InvalidKeyException {
        ECPublicKey res = new ECPublicKey(derEncoding);
        // Rebuilding the encoding regenerates the algorithm identifier from the parsed parameters.
        res.buildEncoding();
        return res;
    }


    /**
     * Sets whether calling the validate method results in a full check of the key,
     * ie. the point at infinity will be computed.
     * @param enable Determines whether the full check should be enabled (true) or disabled (false).
     */
    public static void setFullCheckEnabled(final boolean enable) {
        // This is a static, JVM-wide setting, so changing it affects every instance.
        fullCheckEnabled = enable;
    }


    /**
     * Returns the configuration of our validation.
     * @return Returns a boolean value specifying whether the full check (true) or quick
     *     check (false) is configured for validation.
     */
    public static boolean isFullCheckEnabled() {
        return fullCheckEnabled;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        if (params != null) {
            res.append("EC public key (" + params.getOrder().bitLength() + " bits):\n");
        } else {
            res.append("EC public key:\n");
        }

        res.append("Point: ");
        res.append(Util.toString(point));

        res.append("\nParameter: ");
        ASN1Object algParams = public_key_algorithm.getParameter();
        // check whether the parameters are specified by an object id implying a named curve,
        // else use the parsed params for printing:
        if (algParams != null && (algParams.isA(ASN.ObjectID))) {
            ObjectID oid = (ObjectID) algParams;
            String name = oid.getID();
            String registeredName = ObjectID.getRegisteredName(name);
            if (registeredName != null) {
                res.append("Named Curve: ");
                res.append(registeredName);
                res.append(" (" + name + ")");
            } else {
                res.append("Named Curve: ");
                res.append(name);
            }
        } else if (params != null) {
            res.append(params);
        }

        res.append('\n');
        return res.toString();
    }


    /**
     * <em> The additional calculations are only done if this specification is enabled by a
     * {@link #setFullCheckEnabled(boolean) setFullCheckEnabled(boolean)} call.
     * </em>
     * {@inheritDoc}
     */
    public boolean isValid() {
        // This is a reference comparison, and it works because ECPoint.POINT_INFINITY is the
        // single shared instance for infinity.
        if (ECPoint.POINT_INFINITY == point) {
            return false;
        }

        EllipticCurve curve = params.getCurve();
        Field field = curve.getField();
        FieldTypes fieldType = field.getFieldType();

        BigInteger x = point.getAffineX();
        BigInteger y = point.getAffineY();

        if (fieldType == FieldTypes.PRIME_FIELD) {
            BigInteger m = ((ECFieldFp)field).getP();
            // Check if point coordinates are in range
            if (x.signum() < 0 || x.compareTo(m) >= 0 || y.signum() < 0 || y.compareTo(m) >= 0) {
                return false;
            }
        } else if (fieldType == FieldTypes.BINARY_FIELD) {
            int m = ((ECFieldF2m)field).getM();
            // Binary-field elements are polynomials of degree below m, so at most m bits are
            // allowed; for example, with m = 163, a 164-bit x fails.
            if (x.bitLength() > m || y.bitLength() > m) {
                return false;
            }
        } else {
            throw new UnsupportedOperationException("Not yet supported for field types different from binary and prime fields!");
        }

        if (!curve.containsPoint(point)) {
            return false;
        }
        
        if (fullCheckEnabled) {
            BigInteger order = params.getOrder();
            // n·W equals infinity only if W lies in the subgroup of order n; this costs a full
            // scalar multiplication, so it is off by default.
            ECPoint res = curve.multiplyPoint(point, order);
            return ECPoint.POINT_INFINITY == res;
        }
        return true;
    }


    /**
     * {@inheritDoc}.
     */
    public int getKeyLength() {
        return params.getOrder().bitLength();
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Shifting in this way lets the upper bits overflow and mix, which is acceptable for a
        // hash. It stays consistent with equals, because equal params and point give the same
        // encoding.
        return (encodedPoint.hashCode() << 24) + ("EC".hashCode() << 16) + (params.hashCode() << 8) + point.hashCode();
    }


    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object otherObj) {
        if (otherObj == this) {
            return true;
        } else if ((otherObj == null) || (otherObj.getClass() != ECPublicKey.class)) {
            return false;
        }

        ECPublicKey other = (ECPublicKey) otherObj;
        boolean res = (params != null) ? params.equals(other.params) : other.params == null;
        if (res) {
            res = (point != null) ? point.equals(other.point) : other.point == null;
        }
        return res;
    }

} // ECPublicKey
