/*
 * Checks that createServerURI takes the scheme and host from a full URL, and that validity depends
 * on the port: the same host is invalid with 22 and valid with 1024.
 */
package at.asit.ssltool.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerURITest {

  @Test
  public void hostIsTakenFromUrlAndPortIsChecked() {
    ServerURI uri = ServerURI.createServerURI("https://localhost:8443/path", 443);
    assertEquals("https", uri.getScheme());
    assertEquals("localhost", uri.getHost());
    assertTrue(uri.isValid());
    assertTrue(uri.isIpAddressValid());
    assertFalse(ServerURI.createServerURI("localhost", 22).isValid());
    assertTrue(ServerURI.createServerURI("localhost", 1024).isValid());
  }
}
