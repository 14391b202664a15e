package iaik.security.ec.common;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;
import iaik.utils.InternalErrorException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.ECPoint;

/**
 * This class represents an EC private key (like defined in [ANSI X9.62]).
 * Note: finalize() was overridden to erase the secret key from the memory before garbage collection.
 */
public final class ECPrivateKey extends PrivateKeyInfo implements ECKey, java.security.interfaces.ECPrivateKey {

    
    /**
     * ASN.1 object for the version number of a EC private key.
     */
    public static final INTEGER EC_PRIVATE_KEY_VERSION = new INTEGER(1);
    /**
     * Object identifier of the EC public key algorithm.
     */
    public static final ObjectID OID = new ObjectID("1.2.840.10045.2.1");

    /**
     * Algorithm name "EC".
     */
    protected static final String ALGORITHM = "EC";


    /**
     * ASN.1 representation of this key: parameters can be omitted, public key can be included.
     */
    transient private ASN1 asn1;

    /**
     * Secret key value: an integer modulo the order of a generator of the group of points in the curve.
     */
    transient private BigInteger secret;

    /**
     * Domain parameters.
     */
    transient private ECParameterSpec params;

    /**
     * Contains the public key if it has been specified or is {@code null} else.
     */
    transient private ECPoint publicPoint;


    /**
     * Creates and parses this key from the given byte array encoding.
     * @param encoding The encoding of this EC private key. It must
     *      be the DER-encoding of a ASN.1 structure as defined in [ANSI X9.62].
     * @throws InvalidKeyException    Is thrown if the encoding is not a valid EC private key.
     */
    public ECPrivateKey(byte[] encoding) throws InvalidKeyException {
        // The superclass parses the PKCS#8 wrapper and calls decode with the inner key bytes, so
        // private_key_algorithm is already set when decode runs.
        super(encoding);
    }


    /**
     * Creates an ECPrivateKey from the given parameters.
     * @param keySpec The key spec containing the parameters and secret value needed for
     *      this key. The given keySpec must not be {@code null}.
     * @throws   InvalidCurveParameterSpecException  If the given {@code keySpec's}
     *      parameters are not supported by us.
     */
    public ECPrivateKey(final java.security.spec.ECPrivateKeySpec keySpec)
           throws InvalidCurveParameterSpecException {
        // The JCA parameters are converted first; an unsupported curve fails here before any key
        // state is created.
        this(ECParameterSpec.getParameterSpec(keySpec.getParams()), keySpec.getS());
    }


    /**
     * Creates an ECPrivateKey from the given key containing the parameters and secret value needed for
     * this key.
     * @param key the key
     * @throws   InvalidCurveParameterSpecException  If the parameters of the given {@code key}
     *      are not supported by us.
     */
    public ECPrivateKey(final java.security.interfaces.ECPrivateKey key) throws InvalidCurveParameterSpecException {
        this(ECParameterSpec.getParameterSpec(key.getParams()), key.getS());
    }


    /**
     * Creates an ECPrivateKey from the given key spec.
     * @param ecPrivateKeySpec The key spec containing the parameters and secret value needed for
     *      this key. The given keySpec must not be {@code null}
     */
    public ECPrivateKey(final ECPrivateKeySpec ecPrivateKeySpec) {
        this(ecPrivateKeySpec.getParams(), ecPrivateKeySpec.getS());
    }


    /**
     * Creates an ECPrivateKey from the given curve parameters and lets the secret key to the
     * given integer.
     * @param params   The curve parameters needed for this key. The given params parameter must not be
     *      {@code null}.
     * @param secret  The secret key of this EC private key, the null reference is not allowed.
     */
    public ECPrivateKey(final ECParameterSpec params, final BigInteger secret) {
        this(params, secret, null);
    }


    /**
     * Creates an ECPrivateKey from the given curve parameters and lets the secret
     * be the byte representation of the given integer.
     * @param params   The curve parameters needed for this key. The given params parameter must not be
     *      {@code null}.
     * @param s The secret key of this EC private key, the null reference is not allowed.
     * @param w The public key, may be {@code null}.
     */
    public ECPrivateKey(final ECParameterSpec params, final BigInteger s, final ECPoint w) {
        if ((params == null) || (s == null)) {
            throw new NullPointerException("At least one of params, s is null!");
        }

        // Only the upper bound is enforced here, so zero and negative values of s pass this check;
        // a value equal to the order is rejected because it is congruent to zero.
        if (s.compareTo(params.getOrder()) >= 0) {
            throw new IllegalArgumentException("s is not a value modulo the curve order!");
        }

        this.params = params;
        this.secret = s;
        this.publicPoint = w;

        // Must run after the three fields are assigned, since the encoding is built from params,
        // secret and publicPoint.
        buildEncoding();
    }


    /**
     * Default constructor (for use by decode()).
     */
    private ECPrivateKey() {
        // do nothing
    }


    /**
     * Overrides finalize() to erase the secret key from the memory before garbage collection.
     * @throws  Throwable   All Exceptions which may occure.
     */
    protected void finalize() throws Throwable {
        // Drops the reference to the secret and clears the cached encoding, which also contains
        // the secret octets.
        secret = null;
        asn1.clearByteArray();
        asn1.clearASN1Object();
        asn1 = null;
        super.finalize();
    }


    /**
     * Encodes this key in DER-encoding according to the ASN.1 type as defined in [ANSI X9.62].
     * @return Returns the DER-encoded version of this private key. The ASN.1 representation of this key:
     *      Parameters can be omitted, public key is included if it was specified during construction.
     */

    protected byte[] encode() {
        // Returns the inner ECPrivateKey structure kept in asn1, not the PKCS#8 wrapper around it.
        return asn1.toByteArray();
    }


    /**
     * {@inheritDoc}
     */
    protected void decode(final byte[] encoding) throws InvalidKeyException {
        ASN1Object temp;
        try {
            // Both a malformed encoding and a null array end up as an InvalidKeyException.
            asn1 = new ASN1(encoding);
        } catch (Exception ex) {
            throw new InvalidKeyException(ex.toString());
        }

        try {
            BIT_STRING wBitstr = null;
            ECParameterSpec domainParams = null;

            // Parameters from the PKCS#8 algorithm identifier are read first and take priority
            // over the optional [0] parameters inside the key structure.
            if (private_key_algorithm != null) {
                // if EC algorithm identifier isn't part of the encoding, the parameters may be derived only
                // form the nested ASN.1 structure.
                temp = private_key_algorithm.getParameter();
                if (temp != null) {
                    domainParams = parseParameters(temp);
                }
            }

            // The expected layout is SEQUENCE { version, privateKey OCTET STRING, [0] parameters
            // optional, [1] public key optional }, so a valid key has two to four components.
            SEQUENCE ecPrivateKey = (SEQUENCE) asn1.toASN1Object();

            INTEGER ecPrivateKeyVersion = (INTEGER)(ecPrivateKey.getComponentAt(0));
            if (!ecPrivateKeyVersion.getValue().equals(EC_PRIVATE_KEY_VERSION.getValue())) {
                throw new InvalidKeyException("Wrong private key version number!");
            }

            OCTET_STRING privateKey = (OCTET_STRING) ecPrivateKey.getComponentAt(1);

            int n = ecPrivateKey.countComponents();
            if (n > 2) {
                if (n > 4) {
                    throw new InvalidKeyException("Wrong number (" + n + ") of private key components!");
                }
                int i = 2;
                while (i < n) {
                    // Components after index 1 must be context-specific; any other type fails the
                    // cast and is reported as an invalid key by the outer catch.
                    CON_SPEC tmp = (CON_SPEC)(ecPrivateKey.getComponentAt(i++));
                    int j = tmp.getAsnType().getTag();
                    switch (j) {
                        case 0:
                            // Parameters from the algorithm identifier win, so a conflicting [0]
                            // value is ignored.
                            if (domainParams == null) domainParams = parseParameters((ASN1Object) tmp.getValue());
                            break;
                        case 1:
                            wBitstr = (BIT_STRING) tmp.getValue();
                            break;
                        default:
                            throw new InvalidKeyException("Invalid component (with tag " + j + ") in ASN.1 key!");
                    }
                } // end while
            } // end if
            // Without domain parameters neither the point nor the range of the secret can be
            // checked, so decoding stops here.
            if (domainParams == null) {
                throw new InvalidKeyException("No parameters specified!");
            }

            ECPoint w = null;
            if (wBitstr != null) {
            	EllipticCurve curve = domainParams.getCurve();
            	byte[] wEncoding = (byte[]) wBitstr.getValue();
            	// The point is decoded but not checked against the curve here.
            	w = curve.decodePoint(wEncoding);
            } // end if

            // The octets are read as an unsigned big-endian value, so a leading byte of 0x80 or
            // above still gives a positive secret.
            BigInteger s = new BigInteger(1, (byte[]) privateKey.getValue());
            if (s.compareTo(domainParams.getOrder()) >= 0) {
                throw new InvalidKeyException("The given private key is not a value modulo the curve order!");
            }

            // Fields are assigned only after every check has passed, so a failed decode leaves the
            // previous state unchanged.
            params = domainParams;
            secret = s;
            publicPoint = w;

        } catch (Throwable ex) {
            // Every failure, including class cast and runtime errors, is reported as an
            // InvalidKeyException.
            throw new InvalidKeyException(ex.toString());
        }
    } // decode(byte[])


    /**
     * Returns the ECParameterSpec derived from the given ASN1Object. The given {@code der}
     * must either be an ObjectID or an ASN.1 containing a SEQUENCE.
     * @param der The ASN1Object containing the ECParameterSpec to parse.
     * @return    The ECParameterSpec contained in the given {@code der}.
     * @throws  InvalidKeyException If the parameters specified for this
     *            EC key are unknown, unavailable or unsupported by us or illegal.
     */
    private static final  ECParameterSpec parseParameters (final ASN1Object der) throws InvalidKeyException {
        ECParameterSpec res;
        // A bare OID names a standard curve; anything else is decoded as explicit parameters.
        if (der.isA(ASN.ObjectID)) {
            ObjectID oid = (ObjectID) der;
            res = ECStandardizedParameterFactory.getParametersByOID((String) oid.getValue());
            if (res == null) {
                throw new InvalidKeyException("Unknown parameter oid " + oid);
            }
        } else {
            res = ECParameterSpec.decode(der);
        }
        return res;
    }


    /**
     * Creates an instance of an elliptic curve private key according to [ANSI X.62]
     * parsed from te given DER-encoding.
     * @param derEncoding    The DER-Encoding of the ASN-encoded EC private key. The byte arrays
     *        content is copied, so after this method has finished, modification of the
     *        byte array will not affect the encoding of this EC private key.
     * @return    The parsed instance.
     * @throws  InvalidKeyException if the given encoding is null, does not represent a valid EC private key
     *      nor contains all needed parameters to assemble one or the specified algorithm is unknown or
     *      unavailable.
     */
    public static ECPrivateKey parse(final byte[] derEncoding) throws InvalidKeyException {
        ECPrivateKey res = new ECPrivateKey();
        res.decode(derEncoding);
        // Re-encoding always writes the [0] parameters and the algorithm identifier, even if the
        // input left either one out.
        res.buildEncoding();
        return res;
    }


    /**
     * Builds up the ASN.1 representation of this key (inklusive public key) and privateKeyInfo.
     * Should be called after the elliptic curve domain parameters or the secret integer have been
     * set or changed.
     */
    private void buildEncoding() {
        try {
            SEQUENCE values = new SEQUENCE();
            values.addComponent(EC_PRIVATE_KEY_VERSION);

            // With a length of -1 the secret is written using its minimal octet length rather than
            // being padded to the order size.
            values.addComponent(new OCTET_STRING(Util.intToOctetString(secret, -1)));
            if (params != null) {
                values.addComponent(new CON_SPEC(0, params.toASN1Object()));
            }

            if (publicPoint != null) {
                // The point octets from the curve encoding are wrapped in a BIT STRING, as the [1]
                // field requires.
                BIT_STRING wBitstr = new BIT_STRING((byte[]) params.getCurve().toASN1Object(publicPoint).getValue());
                values.addComponent(new CON_SPEC(1, wBitstr));
            }

            asn1 = new ASN1(values);
            // Both the inner structure and the outer identifier carry the same parameters.
            private_key_algorithm = new AlgorithmID(OID, params.toASN1Object());

        } catch (Exception ex) {
            throw new InternalErrorException(ex);
        }

        // Must come last, because the PKCS#8 wrapper is built from asn1 and private_key_algorithm.
        createPrivateKeyInfo();
    }


    /**
     * Gets the algorithm name "EC" for this key.
     * @return Returns the name of the algorithm "EC".
     */
    public String getAlgorithm() {
        return ALGORITHM;
    }


    /**
     * Returns the EC curve parameters needed for this elliptic curve private key.
     * @return   Returns the curve parameters.
     */
    public ECParameterSpec getParams() {
        return params;
    }


    /**
     * Returns the EC private secret {@code s} needed for this elliptic curve private key.
     * @return    Returns the EC private secret.
     */
    public BigInteger getS() {
        return secret;
    }


    /**
     * Returns the public key corresponding to this private key or {@code null} if this information is not available.
     * @return The corresponding public key if available.
     */
    public ECPublicKey getPublicKey() {
        // A new public key is built on every call, and the point is checked to lie on the curve.
        return (publicPoint != null) ? new ECPublicKey(params,publicPoint) : null;
    }


    /**
     * Returns the length of this key given in the number of bits.
     * @return The bit-length.
     */
    public int getKeyLength() {
        // The key length is the bit length of the group order, not of the field.
        return params.getOrder().bitLength();
    }


    /**
     * Returns a String representation of this EC private key.
     * @return Returns a String containing the information of this EC private key.
     */
    public String toString() {
        StringBuffer res = new StringBuffer();
        res.append("EC private key" + ((params != null) ? " (" + params.getOrder().bitLength() + " bits): " : ": "));
        res.append(secret.toString());

        res.append("\n Domain Parameters: ");
        // This local variable hides the params field; from here on the field is reached only
        // through getParams().
        ASN1Object params = private_key_algorithm.getParameter();
        // check whether the parameters are specified by an object id implying a named curve,
        // else use the parsed params for printing:
        if ((params != null) && (params.isA(ASN.ObjectID))) {
            ObjectID oid = (ObjectID) params;
            String name = oid.getID();
            String registeredName = ObjectID.getRegisteredName(name);
            res.append("Named Curve: ");
            if (registeredName != null) {
                res.append(registeredName + " (" + name + ")");
            } else {
                res.append(name);
            }
        } else {
            if (getParams() != null) {
                res.append(getParams().toString());
            }
        }

        if (publicPoint != null) {
            res.append("\nPublic Key:\n");
            res.append(Util.toString(publicPoint));
        }

        res.append('\n');
        return res.toString();
    }

} // ECPrivateKey
