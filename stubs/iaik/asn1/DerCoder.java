// Stand-in for outside code (the ASN.1 library's DER coder); encoding and parsing are handed on to
// BouncyCastle (org.bouncycastle.asn1).
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

import iaik.utils.InternalErrorException;

public final class DerCoder {

  private DerCoder() {
  }

  public static byte[] encode(ASN1Object obj) {
    try {
      return obj.toBC().toASN1Primitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new InternalErrorException(e);
    }
  }

  public static ASN1Object decode(byte[] der) throws CodingException {
    if (der == null) {
      throw new CodingException("No encoding");
    }
    try {
      return ASN1Object.fromBC(ASN1Primitive.fromByteArray(der));
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Invalid DER encoding: " + e.getMessage());
    }
  }
}
