/*
 * Encodes an ECDSA (r, s) pair as two equal-width, big-endian, unsigned halves, each padded to the
 * byte length of the curve order, and splits such an array back into two halves. Decoding takes
 * the first half as r and the second as s. A single shared instance is created lazily by
 * getInstance.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.common.Util;
import iaik.security.ec.errorhandling.DecodingException;

import java.math.BigInteger;

final class RawSignatureFormat implements SignatureFormat {

    public byte[] encode(final BigInteger r, final BigInteger s, final BigInteger order) {
	// Both values are padded to the order's length, lenMax. Example: 31-byte r and s with a
	// 32-byte order give 64 bytes, with r starting at offset 1.
	final int orderLength = (order.bitLength() + 7) >>> 3;
	byte[] rb = Util.intToOctetString(r, orderLength);
	byte[] sb = Util.intToOctetString(s, orderLength);
	final int lenMax = Math.max(rb.length, sb.length);
	final int rOffset = lenMax - rb.length;
	final int totalLength = lenMax << 1;
	byte[] signatureBytes = new byte[totalLength];
	System.arraycopy(rb, 0, signatureBytes, rOffset, rb.length);
	// s is right-aligned in the second half, so any shorter value keeps leading zero bytes.
	System.arraycopy(sb, 0, signatureBytes, totalLength - sb.length, sb.length);
	return signatureBytes;
    }

    public BigInteger[] decode(final byte[] signatureBytes) throws DecodingException {
	if ((signatureBytes == null) ||(signatureBytes.length == 0)) {
	    throw new DecodingException("Not a valid signature");
	}
	// A 64-byte signature splits at 32: bytes 0 to 31 become r and bytes 32 to 63 become s, both
	// read as non-negative.
	int pos = signatureBytes.length >>> 1;
	byte[] rb = new byte[pos];
	byte[] sb = new byte[pos];
	System.arraycopy(signatureBytes, 0, rb, 0, pos);
	System.arraycopy(signatureBytes, pos, sb, 0, pos);
	BigInteger r = new BigInteger(1, rb);
	BigInteger s = new BigInteger(1, sb);
	return new BigInteger[] { r, s };
    }

    private static RawSignatureFormat instance;

    public static RawSignatureFormat getInstance() {
	if (instance == null) {
	    instance = new RawSignatureFormat();
	}
		
	return instance;
    }

    private RawSignatureFormat() {
	
    }
}
