package iaik.security.ec.ecdh;

import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.common.KDFParameterSpec;

/**
 * Expanded {@link ECParameterSpec} including a KDF.
 */
public final class ECDHParameterSpec extends ECParameterSpec {

    /**
     * KDF algorithm parameter spec.
     */
    private final KDFParameterSpec kdfParams;

    /**
     * Construct a set of ECDH parameters.
     * 
     * @param params
     *            the basic EC domain parameters.
     * @param kdfParams
     *            parameters for key derivation function. May be <tt>null</tt>.
     * @exception NullPointerException
     *                if params is <tt>null</tt>.
     */
    public ECDHParameterSpec(ECParameterSpec params, KDFParameterSpec kdfParams) {
	// Domain parameters are copied field by field; params is dereferenced first, so null throws
	// NullPointerException.
	super(params.getCurve(), params.getGenerator(), params.getOrder(), 
		params.getCofactor(), params.getHashAlgorithmID(), params.getOID());
	this.kdfParams = kdfParams;
    }

    /**
     * Construct a set of ECDH parameters, without a KDF specified.
     * 
     * @param params
     *            the basic EC domain parameters.
     * @exception NullPointerException
     *                if params is <tt>null</tt>.
     */
    public ECDHParameterSpec(ECParameterSpec params) {
	this(params, null);
    }

    /**
     * Return the parameters used for the key derivation function.
     * 
     * @return the parameters used for the key derivation function or
     *         <tt>null</tt> if no key derivation function is specified.
     */
    public KDFParameterSpec getKDFParams() {
	return this.kdfParams;
    }

    /**
     * Equal only when the domain parameters are equal and the KDF parameters are both null or
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
	if (obj == this) {
	    return true;
	}
	if (obj == null || !(obj instanceof ECDHParameterSpec)) {
	    return false;
	}
	ECDHParameterSpec p = (ECDHParameterSpec) obj;
	boolean result = super.equals(p);
	if (result) {
	    if (this.kdfParams != null) {
		result = this.kdfParams.equals(p.kdfParams);
	    } else {
		result = p.kdfParams == null;
	    }
	}
	return result;
    }

    @Override
    public int hashCode() {
	// A null KDF spec contributes 0, consistent with equals treating two null KDF specs as equal.
	return (super.hashCode() << 16) + (this.kdfParams != null ? this.kdfParams.hashCode() : 0);
    }

}
