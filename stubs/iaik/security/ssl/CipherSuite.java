// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The suite table is taken from BouncyCastle's org.bouncycastle.tls.CipherSuite (IANA names and codes);
// key exchange, cipher, MAC and key length are read off the IANA name.
package iaik.security.ssl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A TLS cipher suite: IANA name and code, key exchange, bulk cipher, MAC and key length.
 */
public class CipherSuite {

  private static final Map<Integer, CipherSuite> BY_CODE = new HashMap<Integer, CipherSuite>();
  /** Every suite known here (TLS 1.2 and below), in code order. */
  static final List<CipherSuite> ALL;

  /** A suite of the private-use range (RFC 5246, 0xFF,0xXX) that no TLS backend here speaks. */
  public static final CipherSuite PRIVATE_RSA_WITH_RC2_CBC_MD5 = new CipherSuite("PRIVATE_RSA_WITH_RC2_CBC_MD5", 0xFF01);

  static {
    List<CipherSuite> all = new ArrayList<CipherSuite>();
    for (Field f : org.bouncycastle.tls.CipherSuite.class.getFields()) {
      String name = f.getName();
      // TLS 1.3 suites, signalling values and suites that do not follow the TLS_<kex>_WITH_<cipher>_<mac> form
      if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers()) || !name.contains("_WITH_")
          || name.startsWith("TLS_GOST") || name.contains("_SM4_") || name.equals("TLS_NULL_WITH_NULL_NULL")) {
        continue;
      }
      try {
        all.add(new CipherSuite(name, f.getInt(null)));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    all.sort((a, b) -> Integer.compare(a.code, b.code));
    all.add(PRIVATE_RSA_WITH_RC2_CBC_MD5);
    for (CipherSuite s : all) {
      BY_CODE.put(s.code, s);
    }
    ALL = Collections.unmodifiableList(all);
  }

  private final String name;
  private final int code;
  private final String keyExchange;
  private final String cipher;
  private final String mac;
  private final int keyLength;

  private CipherSuite(String name, int code) {
    this.name = name;
    this.code = code;
    int with = name.indexOf("_WITH_");
    keyExchange = name.substring(name.indexOf('_') + 1, with);
    String rest = name.substring(with + "_WITH_".length());
    int lastSep = rest.lastIndexOf('_');
    String last = rest.substring(lastSep + 1);
    String cipherPart;
    if (last.equals("SHA") || last.equals("MD5") || last.equals("SHA256") || last.equals("SHA384")) {
      mac = last;
      cipherPart = rest.substring(0, lastSep);
    } else {
      // CCM suites name no MAC: they are AEAD suites with the SHA-256 PRF (RFC 6655)
      mac = "SHA256";
      cipherPart = rest;
    }
    String[] t = cipherPart.split("_");
    String alg = t[0];
    String mode = null;
    int bits = -1;
    for (int i = 1; i < t.length; i++) {
      if (t[i].matches("\\d+") && bits < 0 && !t[i].equals("8")) {
        bits = Integer.parseInt(t[i]);
      } else if (t[i].equals("CBC") || t[i].equals("GCM") || t[i].equals("CCM") || t[i].equals("POLY1305")) {
        mode = t[i].equals("POLY1305") ? "Poly1305" : t[i];
      }
    }
    int bytes;
    switch (alg) {
    case "NULL": bytes = 0; break;
    case "3DES": alg = "DESede"; bytes = 24; break;
    case "DES": bytes = 8; break;
    case "DES40": alg = "DES"; bytes = 5; break;
    case "CHACHA20": alg = "ChaCha20"; bytes = 32; break;
    case "CAMELLIA": alg = "Camellia"; bytes = 16; break;
    default: bytes = 16; break; // AES, ARIA, RC4, RC2, IDEA, SEED
    }
    keyLength = bits > 0 ? bits / 8 : bytes;
    cipher = mode == null ? alg : alg + "/" + mode;
  }

  /** The suite with the given IANA code, or null if none is known. */
  static CipherSuite getByCode(int code) {
    return BY_CODE.get(code);
  }

  int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  /** Key exchange as in the IANA name, for example RSA, DHE_RSA, ECDHE_ECDSA, DH_anon, RSA_EXPORT. */
  public String getKeyExchangeAlgorithm() {
    return keyExchange;
  }

  /** JCA-style cipher name with the mode after a slash, for example AES/CBC, DESede/CBC, RC4. */
  public String getCipherAlgorithm() {
    return cipher;
  }

  /** MAC (for AEAD suites the PRF hash) as in the IANA name: SHA, MD5, SHA256, SHA384. */
  public String getMacAlgorithm() {
    return mac;
  }

  /** Key length in bytes, parity bits of DES keys included. */
  public int getKeyLength() {
    return keyLength;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CipherSuite && ((CipherSuite) o).code == code;
  }

  @Override
  public int hashCode() {
    return code;
  }

  @Override
  public String toString() {
    return name;
  }
}
