// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The type of a TLS connection as the SecurityProvider hooks see it; SSLSocket implements it.
package iaik.security.ssl;

/**
 * A TLS connection, handed to the SecurityProvider hooks.
 */
public interface SSLTransport {
}
