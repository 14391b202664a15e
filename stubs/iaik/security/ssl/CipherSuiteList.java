// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// A plain ordered list of CipherSuite; the list of every known suite comes from CipherSuite's table
// (BouncyCastle's org.bouncycastle.tls.CipherSuite).
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * An ordered list of cipher suites without duplicates.
 */
public class CipherSuiteList {

  /** The list type that holds every suite known to the library. */
  private static final int ALL_SUITES = 3;

  private final List<CipherSuite> suites = new ArrayList<CipherSuite>();

  /** Creates an empty list. */
  public CipherSuiteList() {
  }

  /**
   * Creates a list of the given type; type 3 holds every suite known to the library.
   */
  public CipherSuiteList(int type) {
    if (type != ALL_SUITES) {
      throw new IllegalArgumentException("Unknown cipher suite list type: " + type);
    }
    suites.addAll(CipherSuite.ALL);
  }

  public synchronized void add(CipherSuite suite) {
    if (suite != null && !suites.contains(suite)) {
      suites.add(suite);
    }
  }

  public synchronized void remove(CipherSuite suite) {
    suites.remove(suite);
  }

  public synchronized boolean contains(CipherSuite suite) {
    return suites.contains(suite);
  }

  public synchronized int size() {
    return suites.size();
  }

  public synchronized CipherSuite elementAt(int index) {
    return suites.get(index);
  }

  public synchronized Enumeration<CipherSuite> elements() {
    return Collections.enumeration(new ArrayList<CipherSuite>(suites));
  }

  public synchronized CipherSuite[] toArray() {
    return suites.toArray(new CipherSuite[0]);
  }
}
