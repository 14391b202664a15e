/*
 * For each of 28 curve names, compares the parameters from ECStandardizedParameterFactory with
 * those of the JDK's SunEC provider. The checks are OID, field, coefficients, generator, order and
 * cofactor, plus order and seed against BouncyCastle's table. A second test checks the lookup by
 * bit length.
 */
package iaik.security.ec.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.junit.Test;

/**
 * The named-curve table against the tables of the JDK and of BouncyCastle.
 */
public class ECStandardizedParameterFactoryTest {

  /**
   * Each name must be known to SunEC and to BouncyCastle: init throws for a name SunEC lacks, and
   * the later getN fails on the null BouncyCastle returns for an unknown one.
   */
  private static final String[] CURVES = { "sect163k1", "sect163r1", "sect163r2", "sect193r1", "sect193r2",
      "sect233k1", "sect233r1", "sect239k1", "sect283k1", "sect283r1", "sect409k1", "sect409r1", "sect571k1",
      "sect571r1", "secp160k1", "secp160r1", "secp160r2", "secp192k1", "secp192r1", "secp224k1", "secp224r1",
      "secp256k1", "secp256r1", "secp384r1", "secp521r1", "brainpoolP256r1", "brainpoolP384r1", "brainpoolP512r1" };

  @Test
  public void curvesEqualTheJdkAndBouncyCastle() throws Exception {
    for (String name : CURVES) {
      ECParameterSpec ours = ECStandardizedParameterFactory.getParameters(new ECGenParameterSpec(name));
      AlgorithmParameters jdkParameters = AlgorithmParameters.getInstance("EC", "SunEC");
      jdkParameters.init(new ECGenParameterSpec(name));
      java.security.spec.ECParameterSpec jdk = jdkParameters.getParameterSpec(java.security.spec.ECParameterSpec.class);
      // The test requires the name SunEC reports for the initialized parameters to equal our OID
      // string.
      assertEquals(name, jdkParameters.getParameterSpec(ECGenParameterSpec.class).getName(), ours.getOID());
      assertEquals(name, jdk.getCurve().getField(), ours.getCurve().getField());
      assertEquals(name, jdk.getCurve().getA(), ours.getCurve().getA());
      assertEquals(name, jdk.getCurve().getB(), ours.getCurve().getB());
      assertEquals(name, jdk.getGenerator(), ours.getGenerator());
      assertEquals(name, jdk.getOrder(), ours.getOrder());
      assertEquals(name, jdk.getCofactor(), ours.getCofactor());
      X9ECParameters bc = ECNamedCurveTable.getByName(name);
      assertEquals(name, bc.getN(), ours.getOrder());
      // The seed is compared only when our curve has one; curves without a seed skip this check.
      if (ours.getCurve().getSeed() != null)
        assertArrayEquals(name, bc.getSeed(), ours.getCurve().getSeed());
    }
  }

  @Test
  public void bitLengthsPickTheSecpAndSectR1Curves() {
    // 256, 233 and 512 each map to one fixed OID, while 255 matches no curve and gives null.
    assertEquals("1.2.840.10045.3.1.7", ECStandardizedParameterFactory.getParametersByBitLength(256).getOID());
    assertEquals("1.3.132.0.27", ECStandardizedParameterFactory.getParametersByBitLength(233).getOID());
    assertEquals("1.3.36.3.3.2.8.1.1.13", ECStandardizedParameterFactory.getParametersByBitLength(512).getOID());
    assertNull(ECStandardizedParameterFactory.getParametersByBitLength(255));
  }
}
