/*
 * Encodes two ECIES parameter sets to DER, decodes them back, and checks that each accessor of the
 * decoded spec equals the original. The two sets differ in KDF hash, cipher and MAC, one HMAC and
 * one CMAC.
 */
package iaik.security.ec.ecies;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.common.X963KDFParameterSpec;

public class ECIESParameterSpecTest {

  @Test
  public void derEncodingDecodesToTheSameParameters() throws Exception {
    ECIESParameterSpec[] specs = {
        new ECIESParameterSpec(new X963KDFParameterSpec(AlgorithmID.sha256), "AES256/CBC/PKCS5Padding", "HmacSHA384"),
        new ECIESParameterSpec(new X963KDFParameterSpec(AlgorithmID.sha1), "DESede/CBC/PKCS5Padding", "CMAC/AES128") };
    for (ECIESParameterSpec spec : specs) {
      // The path is spec to ASN.1 object, DER bytes, ASN.1 object again, and back to a spec.
      ECIESParameterSpec back = ECIESParameterSpec.decode(DerCoder.decode(DerCoder.encode(spec.toASN1Object())));
      assertEquals(spec.getKDFParams(), back.getKDFParams());
      assertEquals(spec.getSymmetricCipherName(), back.getSymmetricCipherName());
      assertEquals(spec.getMacName(), back.getMacName());
      assertEquals(spec.getMacLength(), back.getMacLength());
      assertEquals(spec.getMacMD(), back.getMacMD());
    }
  }
}
