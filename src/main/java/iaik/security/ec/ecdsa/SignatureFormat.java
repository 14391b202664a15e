/*
 * Converts between an ECDSA (r, s) pair and its byte form; decode returns r at index 0 and s at
 * index 1.
 */
package iaik.security.ec.ecdsa;

import iaik.security.ec.errorhandling.DecodingException;

import java.math.BigInteger;

interface SignatureFormat {

    byte[] encode(BigInteger r, BigInteger s, BigInteger order);

    BigInteger[] decode(byte[] signatureBytes) throws DecodingException;
}
