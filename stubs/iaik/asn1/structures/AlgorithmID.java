// Stand-in for outside code (the ASN.1 library's algorithm identifier with its table of known algorithms);
// digests are handed on to the JCA (java.security.MessageDigest: the JDK, or BouncyCastle where installed).
package iaik.asn1.structures;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * Two identifiers are equal when their OIDs are.
 */
public class AlgorithmID implements Cloneable {

  /** JCA name by OID (the last constant of an OID names it) and AlgorithmID by normalised name. */
  private static final Map<String, String> JCA_NAMES = new ConcurrentHashMap<>();
  private static final Map<String, AlgorithmID> BY_NAME = new ConcurrentHashMap<>();

  public static final AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA");
  public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
  public static final AlgorithmID sha224 = new AlgorithmID("2.16.840.1.101.3.4.2.4", "SHA-224");
  public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
  public static final AlgorithmID sha384 = new AlgorithmID("2.16.840.1.101.3.4.2.2", "SHA-384");
  public static final AlgorithmID sha512 = new AlgorithmID("2.16.840.1.101.3.4.2.3", "SHA-512");
  public static final AlgorithmID ecPublicKey = new AlgorithmID("1.2.840.10045.2.1", "EC");
  public static final AlgorithmID dsaWithSHA = new AlgorithmID("1.2.840.10040.4.3", "SHA1withDSA");
  public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA");
  public static final AlgorithmID ecdsa_With_SHA256 = new AlgorithmID("1.2.840.10045.4.3.2", "SHA256withECDSA");

  private ObjectID algorithm;
  private ASN1Object parameter;

  private AlgorithmID(String oid, String jcaName) {
    this.algorithm = new ObjectID(oid);
    JCA_NAMES.put(oid, jcaName);
    BY_NAME.put(normalise(jcaName), this);
  }

  public AlgorithmID(ObjectID algorithm, ASN1Object parameter) {
    this.algorithm = algorithm;
    this.parameter = parameter;
  }

  public AlgorithmID(ASN1Object obj) throws CodingException {
    if (!obj.isA(ASN.SEQUENCE) || obj.countComponents() < 1 || !obj.getComponentAt(0).isA(ASN.ObjectID)) {
      throw new CodingException("No AlgorithmIdentifier");
    }
    algorithm = (ObjectID) obj.getComponentAt(0);
    parameter = obj.countComponents() > 1 ? obj.getComponentAt(1) : null;
  }

  private static String normalise(String name) {
    return name.replace("-", "").toUpperCase(Locale.ROOT);
  }

  /** The known algorithm of that name ("SHA1", "SHA-256", ...), or null. */
  public static AlgorithmID getAlgorithmID(String name) {
    AlgorithmID id = BY_NAME.get(normalise(name));
    return id == null ? null : (AlgorithmID) id.clone();
  }

  public ObjectID getAlgorithm() {
    return algorithm;
  }

  public ASN1Object getParameter() {
    return parameter;
  }

  public void setParameter(ASN1Object parameter) {
    this.parameter = parameter;
  }

  /** The JCA name of the algorithm ("SHA-256", "SHA1withRSA", ...), or the OID if it is not known. */
  public String getName() {
    return JCA_NAMES.getOrDefault(algorithm.getID(), algorithm.getID());
  }

  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(getName());
  }

  public ASN1Object toASN1Object() {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(algorithm);
    if (parameter != null) {
      seq.addComponent(parameter);
    }
    return seq;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public boolean equals(Object obj) {
    return obj instanceof AlgorithmID && ((AlgorithmID) obj).algorithm.equals(algorithm);
  }

  public int hashCode() {
    return algorithm.hashCode();
  }

  public String toString() {
    return getName();
  }
}
