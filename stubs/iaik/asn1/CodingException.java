// Stand-in for outside code (the ASN.1 library's coding error); no work to hand on.
package iaik.asn1;

public class CodingException extends Exception {

  private static final long serialVersionUID = 1L;

  public CodingException(String message) {
    super(message);
  }
}
