// Stand-in for outside code (the ASN.1 library's holder of an object and its DER encoding); the coding is
// handed on to DerCoder, that is to BouncyCastle.
package iaik.asn1;

import java.util.Arrays;

import iaik.utils.InternalErrorException;

public class ASN1 {

  private byte[] encoding;
  private ASN1Object object;

  public ASN1(byte[] der) throws CodingException {
    object = DerCoder.decode(der);
    encoding = der.clone();
  }

  public ASN1(ASN1Object obj) throws CodingException {
    object = obj;
    encoding = DerCoder.encode(obj);
  }

  public byte[] toByteArray() {
    if (encoding == null && object != null) {
      encoding = DerCoder.encode(object);
    }
    return encoding;
  }

  public ASN1Object toASN1Object() {
    if (object == null && encoding != null) {
      try {
        object = DerCoder.decode(encoding);
      } catch (CodingException e) {
        throw new InternalErrorException(e);
      }
    }
    return object;
  }

  /** Overwrites and drops the encoding. */
  public void clearByteArray() {
    if (encoding != null) {
      Arrays.fill(encoding, (byte) 0);
      encoding = null;
    }
  }

  public void clearASN1Object() {
    object = null;
  }
}
