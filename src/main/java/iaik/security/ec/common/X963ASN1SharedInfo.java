package iaik.security.ec.common;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/**
 * ASN.1 shared info structure for the X9.63 key derivation function, consisting
 * of a key info algorithm ID and optional tagged octet strings.
 */
public final class X963ASN1SharedInfo implements ASN1Type {

    /**
     * The AlgorithmID object for encoding the key data.
     */
    private AlgorithmID keyInfo;

    /**
     * The OCTET_STRING object for encoding the party U info.
     */
    private byte[] entityUInfo;

    /**
     * The OCTET_STRING object for encoding the party V info.
     */
    private byte[] entityVInfo;

    /**
     * The OCTET_STRING object for encoding the supplemental pub info.
     */
    private byte[] suppPubInfo;

    /**
     * The OCTET_STRING object for encoding the supplemental priv info.
     */
    private byte[] suppPrivInfo;

    /**
     * Create a new X963ASN1SharedInfo.
     */
    public X963ASN1SharedInfo() {
    }

    /**
     * Create a new X963ASN1SharedInfo with the key info set.
     * 
     * @param keyInfo
     *            the AlgorithmID object for encoding the key data. Must not be
     *            <tt>null</tt>.
     * @param entityUInfo
     *            the party <em>u</em> info to set. May be <tt>null</tt>.
     * @param entityVInfo
     *            the party <em>v</em> info to set. May be <tt>null</tt>.
     * @param suppPubInfo
     *            the optional supplemental public info to set. May be
     *            <tt>null</tt>.
     * @param suppPrivInfo
     *            the optional supplemental private info to set. May be
     *            <tt>null</tt>.
     * @exception NullPointerException
     *                if keyInfo is <tt>null</tt>.
     */
    public X963ASN1SharedInfo(AlgorithmID keyInfo, byte[] entityUInfo, byte[] entityVInfo,
	    byte[] suppPubInfo, byte[] suppPrivInfo) {
	// keyInfo is the only mandatory component and toASN1Object dereferences it, so rejecting null
	// here keeps every instance built by this constructor encodable.
	if (keyInfo == null) {
	    throw new NullPointerException("keyInfo must not be null!");
	}
	this.keyInfo = keyInfo;
	// The optional arrays are cloned so that later changes to the caller's arrays cannot alter
	// what gets encoded.
	this.entityUInfo = entityUInfo != null ? entityUInfo.clone() : null;
	this.entityVInfo = entityVInfo != null ? entityVInfo.clone() : null;
	this.suppPubInfo = suppPubInfo != null ? suppPubInfo.clone() : null;
	this.suppPrivInfo = suppPrivInfo != null ? suppPrivInfo.clone() : null;
    }

    /**
     * Decode the given X963ASN1SharedInfo ASN.1 structure.
     * 
     * @param obj
     *            the object to decode.
     * @throws CodingException
     *             if obj does not contain an encoded X963ASN1SharedInfo; if obj
     *             does not contain all needed data for decoding this object.
     * @throws NullPointerException
     *             if obj is <tt>null</tt>.
     */
    public X963ASN1SharedInfo(ASN1Object obj) throws CodingException {
	decode(obj);
    }

    /**
     * Decode the given X963ASN1SharedInfo ASN.1 structure and set all
     * attributes accordingly.
     * 
     * @param obj
     *            the object to decode.
     * @throws CodingException
     *             if obj does not contain all needed data for decoding this
     *             object.
     * @throws NullPointerException
     *             if obj is <tt>null</tt>.
     */
    public void decode(ASN1Object obj) throws CodingException {
	if (obj == null) {
	    throw new NullPointerException("obj is null!");
	}
	// Component 0 must be the key info algorithm ID. Every later component is read as a
	// context-specific tagged entry.
	int count = obj.countComponents();
	if (count < 1) {
	    throw new CodingException("ASN1SharedInfo is incomplete!");
	}
	this.keyInfo = new AlgorithmID(obj.getComponentAt(0));
	for (int i = 1; i < count; i++) {
	    // Each trailing component must be a CON_SPEC; a component of another type ends decoding
	    // with a ClassCastException.
	    CON_SPEC spec = (CON_SPEC) obj.getComponentAt(i);
	    // Forcing implicit SEQUENCE tagging lets the tagged content be read as a SEQUENCE whose
	    // first element is the octet string.
	    spec.forceImplicitlyTagged(ASN.SEQUENCE);
	    int tag = spec.getAsnType().getTag();
	    OCTET_STRING os = (OCTET_STRING) ((SEQUENCE) spec.getValue()).getComponentAt(0);
	    // Tags 0 to 3 map to party U, party V, supplemental public and supplemental private info.
	    // Other tags are ignored, and a repeated tag overwrites the earlier value.
	    if (tag == 0) {
		entityUInfo = (byte[]) os.getValue();
	    } else if (tag == 1) {
		entityVInfo = (byte[]) os.getValue();
	    } else if (tag == 2) {
		suppPubInfo = (byte[]) os.getValue();
	    } else if (tag == 3) {
		suppPrivInfo = (byte[]) os.getValue();
	    }
	}
    }

    /**
     * Return this object as an ASN.1 object.
     * <p>
     * <strong>NOTE:</strong>
     * If there are any parameters other than ASN.1 NULL set for the keyInfo
     * object, these parameters do not get encoded.
     * </p>
     * 
     * @return this object as an ASN.1 object.
     */
    public SEQUENCE toASN1Object() {
	SEQUENCE seq = new SEQUENCE();

	AlgorithmID info;
	ASN1Object keyInfoParam = keyInfo.getParameter();
	// Only an ASN.1 NULL parameter is kept. An absent or other parameter is cleared on a clone, so
	// keyInfo itself stays unchanged.
	if (keyInfoParam == null || !keyInfoParam.isA(ASN.NULL)) {
	    info = (AlgorithmID) keyInfo.clone();
	    info.setParameter(null);
	} else {
	    info = keyInfo;
	}
	seq.addComponent(info.toASN1Object());
	// Entries are added in tag order 0 to 3 and only when set, so null fields leave nothing in the
	// encoding.
	if (entityUInfo != null) {
	    seq.addComponent(new CON_SPEC(0, new OCTET_STRING(entityUInfo)));
	}
	if (entityVInfo != null) {
	    seq.addComponent(new CON_SPEC(1, new OCTET_STRING(entityVInfo)));
	}
	if (suppPubInfo != null) {
	    seq.addComponent(new CON_SPEC(2, new OCTET_STRING(suppPubInfo)));
	}
	if (suppPrivInfo != null) {
	    seq.addComponent(new CON_SPEC(3, new OCTET_STRING(suppPrivInfo)));
	}
	return seq;
    }
}
