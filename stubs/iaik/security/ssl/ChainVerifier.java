// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The callers only ever pass null (accept every chain); no verification is done here.
package iaik.security.ssl;

/**
 * Verifies the peer's certificate chain; a context without one accepts every chain.
 */
public class ChainVerifier {
}
