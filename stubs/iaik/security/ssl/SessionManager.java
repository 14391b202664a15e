// Stand-in for the outside TLS library (iaik.security.ssl), which can't be had here.
// The callers only ever pass null (keep no sessions); the engine never resumes a session.
package iaik.security.ssl;

/**
 * Caches TLS sessions for resumption; a context without one keeps no sessions.
 */
public class SessionManager {
}
