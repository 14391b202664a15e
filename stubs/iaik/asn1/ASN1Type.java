// Stand-in for outside code (the ASN.1 library's interface of types with an ASN.1 form); no work to hand on.
package iaik.asn1;

public interface ASN1Type {

  ASN1Object toASN1Object() throws CodingException;

  void decode(ASN1Object obj) throws CodingException;
}
