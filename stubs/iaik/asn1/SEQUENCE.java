// Stand-in for outside code (the ASN.1 library's SEQUENCE node); DER coding is handed on to BouncyCastle.
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

public class SEQUENCE extends ASN1Object {

  private final List<ASN1Object> components = new ArrayList<>();

  public SEQUENCE() {
  }

  public void addComponent(ASN1Object component) {
    components.add(component);
  }

  public int countComponents() {
    return components.size();
  }

  public ASN1Object getComponentAt(int index) {
    return components.get(index);
  }

  public ASN getAsnType() {
    return ASN.SEQUENCE;
  }

  /** The components, in order. */
  public Object getValue() {
    return components.toArray(new ASN1Object[0]);
  }

  ASN1Encodable toBC() {
    ASN1Encodable[] elements = new ASN1Encodable[components.size()];
    for (int i = 0; i < elements.length; i++) {
      elements[i] = components.get(i).toBC();
    }
    return new DERSequence(elements);
  }
}
