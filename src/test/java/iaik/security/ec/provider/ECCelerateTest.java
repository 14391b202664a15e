/*
 * Exercises the EC provider end to end through the JCA. A @BeforeClass step registers it and
 * stores it in a static field, which the lookups then name explicitly. Tests cover key generation,
 * every registered signature algorithm, ECDH, ECIES, key conversion and parameter encoding.
 * Results are checked against BouncyCastle's curve arithmetic and the JDK's SunEC provider, with
 * keys moved between providers through their X.509 and PKCS#8 encodings. Two tests flip static
 * library switches and set them back in finally blocks.
 */
package iaik.security.ec.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.math.curve.BinaryCurveTypes;
import iaik.security.ec.math.curve.BinaryWeierstrassCurveFactory;
import iaik.security.ec.math.curve.EllipticCurve;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldByIrreducibleFactory;
import iaik.security.provider.IAIK;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs F to K through JCA, with the provider installed as its users install it.
 */
public class ECCelerateTest {

  private static final byte[] MESSAGE = "a message to sign".getBytes(StandardCharsets.US_ASCII);

  private static Provider provider;

  @BeforeClass
  public static void install() {
    // Inserting at position 1 gives the base provider first preference for lookups that name no
    // provider; addAsProvider then registers the EC provider, which is fetched by name so each JCA
    // call below can pick it explicitly.
    Security.insertProviderAt(new IAIK(), 1);
    ECCelerate.addAsProvider();
    ECCelerate.enablePointCompression(false);
    provider = Security.getProvider("IAIK ECCelerate");
  }

  private static KeyPair generate(String curve) throws GeneralSecurityException {
    // Every generated key pair in these tests comes from this provider; a named curve, an alias or
    // an OID string selects the parameters.
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", provider);
    kpg.initialize(new ECGenParameterSpec(curve));
    return kpg.generateKeyPair();
  }

  /** Checks W = d·G with BouncyCastle's arithmetic on the named curve. */
  private static void assertPublicIsDTimesG(String curve, KeyPair kp) {
    // normalize brings BouncyCastle's point to affine form before its affine coordinates are read
    // and compared with the key's W.
    ECPoint q = ECNamedCurveTable.getByName(curve).getG()
        .multiply(((ECPrivateKey) kp.getPrivate()).getS()).normalize();
    java.security.spec.ECPoint w = ((ECPublicKey) kp.getPublic()).getW();
    assertEquals(q.getAffineXCoord().toBigInteger(), w.getAffineX());
    assertEquals(q.getAffineYCoord().toBigInteger(), w.getAffineY());
  }

  @Test
  public void generatesKeyPairsOnPrimeAndBinaryCurves() throws Exception {
    for (String curve : new String[] { "secp256r1", "secp521r1", "sect233r1", "brainpoolP256r1" })
      assertPublicIsDTimesG(curve, generate(curve));

    // every name of a curve gives the same parameters
    ECParameterSpec p256 = (ECParameterSpec) ((ECPublicKey) generate("secp256r1").getPublic()).getParams();
    // assertSame, not assertEquals: each alias, including the OID string, must yield the very
    // parameter object the first name gave.
    for (String alias : new String[] { "PRIME256V1", "p-256", "1.2.840.10045.3.1.7" })
      assertSame(p256, ((ECPublicKey) generate(alias).getPublic()).getParams());

    KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", provider);
    // A key size of 256 must select the same curve object as secp256r1.
    kpg.initialize(256);
    assertSame(p256, ((ECPublicKey) kpg.generateKeyPair().getPublic()).getParams());

    // explicit parameters of another provider
    AlgorithmParameters jdk = AlgorithmParameters.getInstance("EC", "SunEC");
    jdk.init(new ECGenParameterSpec("secp384r1"));
    // The spec from SunEC carries the curve's numbers rather than a name; keys made from it are
    // still checked against BouncyCastle's secp384r1.
    kpg.initialize(jdk.getParameterSpec(java.security.spec.ECParameterSpec.class));
    assertPublicIsDTimesG("secp384r1", kpg.generateKeyPair());

    try {
      // An unknown name must already fail in initialize with InvalidAlgorithmParameterException;
      // fail() catches the case where it does not.
      kpg.initialize(new ECGenParameterSpec("secp999r1"));
      fail();
    } catch (InvalidAlgorithmParameterException expected) {
      // unknown curve
    }
  }

  private static byte[] sign(String algorithm, Provider p, PrivateKey key) throws GeneralSecurityException {
    Signature signer = Signature.getInstance(algorithm, p);
    signer.initSign(key);
    signer.update(MESSAGE);
    return signer.sign();
  }

  private static boolean verify(String algorithm, Provider p, PublicKey key, byte[] message, byte[] signature)
      throws GeneralSecurityException {
    Signature verifier = Signature.getInstance(algorithm, p);
    verifier.initVerify(key);
    verifier.update(message);
    return verifier.verify(signature);
  }

  @Test
  public void everySignatureSignsAndVerifies() throws Exception {
    KeyPair kp = generate("secp256r1");
    byte[] changed = MESSAGE.clone();
    // Flipping the lowest bit of the first byte gives a message that every valid signature must
    // fail to verify.
    changed[0] ^= 1;
    int count = 0;
    // Walks every service the provider registers and keeps the Signature ones, so any newly
    // registered algorithm is covered and also changes the count checked below.
    for (Provider.Service service : provider.getServices()) {
      if (!service.getType().equals("Signature"))
        continue;
      String algorithm = service.getAlgorithm();
      byte[] signature = sign(algorithm, provider, kp.getPrivate());
      assertTrue(algorithm, verify(algorithm, provider, kp.getPublic(), MESSAGE, signature));
      assertFalse(algorithm, verify(algorithm, provider, kp.getPublic(), changed, signature));
      count++;
    }
    assertEquals(16, count);

    // a signature with r = 0 is refused without leaving the message in the digest
    Signature verifier = Signature.getInstance("SHA256withECDSA", provider);
    verifier.initVerify(kp.getPublic());
    verifier.update(MESSAGE);
    assertFalse(verifier.verify(new byte[] { 0x30, 6, 2, 1, 0, 2, 1, 1 }));
    // update adds the message again; had the refused verify left the first MESSAGE in the digest,
    // the digest would cover it twice and this valid signature would fail.
    verifier.update(MESSAGE);
    assertTrue(verifier.verify(sign("SHA256withECDSA", provider, kp.getPrivate())));

    // a plain signature keeps twice the order's length where r and s are shorter, as each of them
    // is in half the signatures on P-521
    KeyPair p521 = generate("secp521r1");
    // (521 + 7) / 8 = 66 bytes per value, so a plain signature must always be 2 · 66 = 132 bytes;
    // with about half of r and s shorter, 24 signatures leave a chance near 2^-48 that no padding
    // is exercised.
    for (int i = 0; i < 24; i++)
      assertEquals(132, sign("SHA512withECDSAPlain", provider, p521.getPrivate()).length);
  }

  @Test
  public void signaturesInteroperateWithTheJdk() throws Exception {
    KeyPair ours = generate("secp256r1");
    Provider sunEC = Security.getProvider("SunEC");
    KeyFactory jdk = KeyFactory.getInstance("EC", sunEC);
    // Keys cross providers through their standard encodings: X.509 for the public key, PKCS#8 for
    // the private one.
    PublicKey jdkPublic = jdk.generatePublic(new X509EncodedKeySpec(ours.getPublic().getEncoded()));
    PrivateKey jdkPrivate = jdk.generatePrivate(new PKCS8EncodedKeySpec(ours.getPrivate().getEncoded()));
    String algorithm = "SHA256withECDSA";
    // Both directions are tested: SunEC verifies this provider's signature, and this provider
    // verifies a SunEC signature with the SunEC-decoded public key.
    assertTrue(verify(algorithm, sunEC, jdkPublic, MESSAGE, sign(algorithm, provider, ours.getPrivate())));
    assertTrue(verify(algorithm, provider, jdkPublic, MESSAGE, sign(algorithm, sunEC, jdkPrivate)));
  }

  @Test
  public void addOnBinaryCurvesKeepTheirCoefficients() throws Exception {
    AlgorithmParameters jdk = AlgorithmParameters.getInstance("EC", "SunEC");
    jdk.init(new ECGenParameterSpec("sect233k1"));
    java.security.spec.ECParameterSpec spec = jdk.getParameterSpec(java.security.spec.ECParameterSpec.class);
    java.security.spec.EllipticCurve curve = spec.getCurve();
    BinaryField field = BinaryFieldByIrreducibleFactory.getField(((ECFieldF2m) curve.getField()).getReductionPolynomial());
    // The addon switch is static; the finally block turns it off again even if the check fails.
    ECCelerate.setAddonEnabled(true);
    try {
      EllipticCurve ours = BinaryWeierstrassCurveFactory.getCurve(BinaryCurveTypes.LOPEZ_DAHAB, field,
          curve.getA(), curve.getB(), spec.getOrder());
      // n·G must be the neutral point, which checks that the curve built with the addon on agrees
      // with SunEC's generator and order for sect233k1.
      assertTrue(ours.multiplyPoint(ours.newPoint(spec.getGenerator()), spec.getOrder()).isNeutralPoint());
    } finally {
      ECCelerate.setAddonEnabled(false);
    }
  }

  private static byte[] agree(String algorithm, Provider p, PrivateKey mine, PublicKey theirs) throws Exception {
    KeyAgreement ka = KeyAgreement.getInstance(algorithm, p);
    ka.init(mine);
    ka.doPhase(theirs, true);
    return ka.generateSecret();
  }

  @Test
  public void keyAgreementMatchesBothSidesAndTheJdk() throws Exception {
    KeyPair a = generate("secp256r1"), b = generate("secp256r1");
    byte[] secret = agree("ECDH", provider, a.getPrivate(), b.getPublic());
    // ECDH is symmetric, as d_a·Q_b equals d_b·Q_a, so both sides must derive the same bytes.
    assertArrayEquals(secret, agree("ECDH", provider, b.getPrivate(), a.getPublic()));
    // On secp256r1 the cofactor is 1, so the cofactor variant must give the plain ECDH secret.
    assertArrayEquals(secret, agree("ECDHwithCofactor", provider, b.getPrivate(), a.getPublic()));

    KeyFactory jdk = KeyFactory.getInstance("EC", "SunEC");
    assertArrayEquals(secret, agree("ECDH", Security.getProvider("SunEC"),
        jdk.generatePrivate(new PKCS8EncodedKeySpec(a.getPrivate().getEncoded())),
        jdk.generatePublic(new X509EncodedKeySpec(b.getPublic().getEncoded()))));

    // with cofactor 2, both sides still agree
    KeyPair c = generate("sect233r1"), d = generate("sect233r1");
    // With cofactor 2 the two variants may give different secrets, so each is compared only with
    // itself from the other side.
    for (String algorithm : new String[] { "ECDH", "ECDHwithCofactor" })
      assertArrayEquals(agree(algorithm, provider, c.getPrivate(), d.getPublic()),
          agree(algorithm, provider, d.getPrivate(), c.getPublic()));
  }

  @Test
  public void eciesDecryptsWhatItEncryptedAndRefusesChanges() throws Exception {
    KeyPair kp = generate("secp256r1");
    Cipher cipher = Cipher.getInstance("ECIES", provider);
    cipher.init(Cipher.ENCRYPT_MODE, kp.getPublic());
    byte[] ciphertext = cipher.doFinal(MESSAGE);
    // getOutputSize must be an upper bound on the actual ciphertext length.
    assertTrue(ciphertext.length <= cipher.getOutputSize(MESSAGE.length));
    // the next message of the same init gets a new ephemeral key
    byte[] second = cipher.doFinal(MESSAGE);
    assertFalse(Arrays.equals(ciphertext, second));

    // One decrypt init serves both ciphertexts, again relying on doFinal resetting the cipher.
    cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());
    assertArrayEquals(MESSAGE, cipher.doFinal(ciphertext));
    assertArrayEquals(MESSAGE, cipher.doFinal(second));

    // Flipping one bit 40 bytes from the end must make decryption throw; fail() marks the case
    // where it returns instead.
    ciphertext[ciphertext.length - 40] ^= 1;
    try {
      cipher.doFinal(ciphertext);
      fail();
    } catch (GeneralSecurityException expected) {
      // the MAC does not match
    }
  }

  @Test
  public void keysConvertBothWaysWithTheJdk() throws Exception {
    KeyFactory ours = KeyFactory.getInstance("EC", provider), jdk = KeyFactory.getInstance("EC", "SunEC");
    KeyPair kp = generate("secp256r1");
    PublicKey jdkPublic = jdk.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
    PrivateKey jdkPrivate = jdk.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
    // Both providers must read the same point W and scalar S from the encodings.
    assertEquals(((ECPublicKey) kp.getPublic()).getW(), ((ECPublicKey) jdkPublic).getW());
    assertEquals(((ECPrivateKey) kp.getPrivate()).getS(), ((ECPrivateKey) jdkPrivate).getS());

    assertEquals(kp.getPublic(), ours.generatePublic(new X509EncodedKeySpec(jdkPublic.getEncoded())));
    ECPrivateKey decoded = (ECPrivateKey) ours.generatePrivate(new PKCS8EncodedKeySpec(jdkPrivate.getEncoded()));
    assertEquals(((ECPrivateKey) kp.getPrivate()).getS(), decoded.getS());
    // A decoded private key must reuse the provider's parameter object for the curve, as the
    // aliases in the key generation test do.
    assertSame(((ECPrivateKey) kp.getPrivate()).getParams(), decoded.getParams());
    assertEquals(((ECPublicKey) kp.getPublic()).getW(),
        ((ECPublicKey) ours.translateKey(jdkPublic)).getW());
    assertEquals(kp.getPublic(), ours.generatePublic(
        ours.getKeySpec(kp.getPublic(), java.security.spec.ECPublicKeySpec.class)));
  }

  private static AlgorithmParameters parameters() throws GeneralSecurityException {
    return AlgorithmParameters.getInstance("EC", provider);
  }

  @Test
  public void parametersEncodeAndDecodeNamedAndExplicit() throws Exception {
    AlgorithmParameters named = parameters(), decoded = parameters();
    named.init(new ECGenParameterSpec("brainpoolP256r1"));
    decoded.init(named.getEncoded());
    // A named curve decodes to its OID string, not to the name it was initialized with.
    assertEquals("1.3.36.3.3.2.8.1.1.7", decoded.getParameterSpec(ECGenParameterSpec.class).getName());

    // explicit, with the seed of secp256r1, which decoding verifies
    named = parameters();
    named.init(new ECGenParameterSpec("secp256r1"));
    byte[] explicit;
    // setDefaultOIDEncoding is static; false makes getEncoded write explicit parameters, and
    // finally restores true even if encoding throws.
    ECParameterSpec.setDefaultOIDEncoding(false);
    try {
      explicit = named.getEncoded();
    } finally {
      ECParameterSpec.setDefaultOIDEncoding(true);
    }
    // BouncyCastle parses the explicit form as X9ECParameters, which must carry secp256r1's seed
    // and generator.
    X9ECParameters bc = X9ECParameters.getInstance(explicit);
    assertArrayEquals(ECNamedCurveTable.getByName("secp256r1").getSeed(), bc.getSeed());
    assertEquals(ECNamedCurveTable.getByName("secp256r1").getG(), bc.getG());
    decoded = parameters();
    decoded.init(explicit);
    assertEquals(named.getParameterSpec(ECParameterSpec.class), decoded.getParameterSpec(ECParameterSpec.class));
    // the cofactor is optional
    decoded = parameters();
    // Rebuilt with a null cofactor, so the encoding has none; decoding must still give equal
    // parameters.
    decoded.init(new X9ECParameters(bc.getCurve(), bc.getBaseEntry(), bc.getN(), null, bc.getSeed()).getEncoded());
    assertEquals(named.getParameterSpec(ECParameterSpec.class), decoded.getParameterSpec(ECParameterSpec.class));

    // a changed generator is no point of the curve
    explicit[explicit.length - 45] ^= 1;
    try {
      parameters().init(explicit);
      fail();
    } catch (java.io.IOException expected) {
      // refused
    }
  }
}
