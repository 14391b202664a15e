/*
 * Encodes an ECDSA (r, s) pair as a DER SEQUENCE of two INTEGERs, and decodes it back. The order
 * argument is not used. Coding errors from DerCoder become DecodingException. Any other unexpected
 * structure fails with a runtime exception, which engineVerify catches and reports as a
 * SignatureException. A single shared instance is created lazily by getInstance, and the
 * constructor is private.
 */
package iaik.security.ec.ecdsa;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.security.ec.errorhandling.DecodingException;

import java.math.BigInteger;

final class DerSignatureFormat implements SignatureFormat {

    public byte[] encode(final BigInteger r, final BigInteger s, final BigInteger order) {
	final SEQUENCE sequence = new SEQUENCE();
	sequence.addComponent(new INTEGER(r));
	sequence.addComponent(new INTEGER(s));
	return DerCoder.encode(sequence);
    }

    public BigInteger[] decode(final byte[] signatureBytes) throws DecodingException {
	ASN1Object object;
	try {
	    object = DerCoder.decode(signatureBytes);
	} catch (final CodingException e) {
	    throw new DecodingException("Error decoding ASN1 encoded signature", e);
	}
	final SEQUENCE sequence = (SEQUENCE) object;
	// Components 0 and 1 are read as r and s in the order encode adds them.
	final BigInteger r = (BigInteger) ((INTEGER) sequence.getComponentAt(0)).getValue();
	final BigInteger s = (BigInteger) ((INTEGER) sequence.getComponentAt(1)).getValue();
	return new BigInteger[] { r, s };
    }

    private static DerSignatureFormat instance;

    public static DerSignatureFormat getInstance() {
	if (instance == null) {
	    instance = new DerSignatureFormat();
	}
	return instance;
    }

    private DerSignatureFormat() {
	
    }

}
