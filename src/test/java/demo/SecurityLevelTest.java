/*
 * Checks SecurityLevel.classify against algorithm names and key lengths. Broken algorithms are
 * insecure and carry a named reason. RSA moves from insecure at 512 bits to weak at 1536 and
 * indifferent at 2048. Unknown or null names fall back to indifferent.
 */
package demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import demo.SecurityLevel.Verdict;

public class SecurityLevelTest {

  @Test
  public void verdictsFollowAlgorithmAndKeyLength() {
    assertEquals(Verdict.INSECURE, SecurityLevel.classify("RC4_128", 128).getVerdict());
    assertEquals("MD5 Hash Function", SecurityLevel.classify("MD5", 128).getReason());
    assertEquals("Export cipher", SecurityLevel.classify("RSA_EXPORT", 512).getReason());
    assertEquals(Verdict.INSECURE, SecurityLevel.classify("RSA", 512).getVerdict());
    assertEquals(Verdict.WEAK, SecurityLevel.classify("RSA", 1536).getVerdict());
    assertEquals(Verdict.INDIFFERENT, SecurityLevel.classify("RSA", 2048).getVerdict());
    assertEquals("Forward Secrecy", SecurityLevel.classify("ECDHE", 256).getReason());
    assertEquals(Verdict.WEAK, SecurityLevel.classify("DHE", 1024).getVerdict());
    assertEquals(Verdict.INDIFFERENT, SecurityLevel.classify("FOO", 1).getVerdict());
    assertEquals(Verdict.INDIFFERENT, SecurityLevel.classify(null, 1).getVerdict());
  }
}
