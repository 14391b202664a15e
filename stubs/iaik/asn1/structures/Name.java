// Stand-in for outside code (the ASN.1 library's X.500 distinguished name); the DER form and the string form are
// handed on to BouncyCastle (org.bouncycastle.asn1.x500).
package iaik.asn1.structures;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.utils.InternalErrorException;

public class Name implements Principal {

  private final List<RDN> rdns = new ArrayList<>();

  public Name() {
  }

  public Name(byte[] der) throws CodingException {
    try {
      rdns.addAll(Arrays.asList(X500Name.getInstance(der).getRDNs()));
    } catch (RuntimeException e) {
      throw new CodingException("No Name: " + e.getMessage());
    }
  }

  /** Appends a relative distinguished name of one attribute. */
  public void addRDN(ObjectID type, String value) {
    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(type.getID());
    // BCStyle chooses each value's string type, which here is UTF8String for these four
    // attributes. It reads a value beginning with '#' as hex-encoded DER rather than as text.
    rdns.add(new RDN(oid, BCStyle.INSTANCE.stringToValue(oid, value)));
  }

  private X500Name toX500Name() {
    return new X500Name(rdns.toArray(new RDN[0]));
  }

  public byte[] getEncoded() {
    try {
      return toX500Name().getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new InternalErrorException(e);
    }
  }

  public String getName() {
    return toX500Name().toString();
  }

  public boolean equals(Object obj) {
    return obj instanceof Name && Arrays.equals(((Name) obj).getEncoded(), getEncoded());
  }

  public int hashCode() {
    return Arrays.hashCode(getEncoded());
  }

  public String toString() {
    return getName();
  }
}
