// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The supported_groups extension (RFC 4492/8422); the curve registry (ids and names) is taken from
// BouncyCastle's org.bouncycastle.tls.NamedGroup.
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.tls.ExtensionType;
import org.bouncycastle.tls.NamedGroup;

/**
 * The elliptic curves a peer supports, in its order of preference.
 */
public class SupportedEllipticCurves extends Extension {

  /** The registered curves (RFC 4492 ids 1 to 28) by name, the NIST prime curves first. */
  private static final Map<String, NamedCurve> REGISTERED = new LinkedHashMap<String, NamedCurve>();

  static {
    for (int i = 0; i < 28; i++) {
      int id = (i + 22) % 28 + 1; // 23, 24, ..., 28, 1, 2, ..., 22
      NamedCurve curve = new NamedCurve(id, NamedGroup.getCurveName(id));
      REGISTERED.put(curve.getName(), curve);
    }
  }

  private final List<NamedCurve> curves;

  /** All registered curves. */
  public SupportedEllipticCurves() {
    this(REGISTERED.values().toArray(new NamedCurve[0]));
  }

  public SupportedEllipticCurves(NamedCurve[] curves) {
    super(ExtensionType.supported_groups);
    this.curves = Collections.unmodifiableList(new ArrayList<NamedCurve>(Arrays.asList(curves)));
  }

  /** The registered curve of the given name (for example secp256r1), or null. */
  public static NamedCurve getRegisteredCurveByName(String name) {
    return REGISTERED.get(name);
  }

  static NamedCurve getRegisteredCurveById(int id) {
    for (NamedCurve c : REGISTERED.values()) {
      if (c.getId() == id) {
        return c;
      }
    }
    return null;
  }

  static List<NamedCurve> getRegisteredCurves() {
    return new ArrayList<NamedCurve>(REGISTERED.values());
  }

  List<NamedCurve> getCurves() {
    return curves;
  }

  /**
   * A named elliptic curve with its TLS id.
   */
  public static class NamedCurve {

    private final int id;
    private final String name;

    NamedCurve(int id, String name) {
      this.id = id;
      this.name = name;
    }

    int getId() {
      return id;
    }

    String getName() {
      return name;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof NamedCurve && ((NamedCurve) o).id == id;
    }

    @Override
    public int hashCode() {
      return id;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
