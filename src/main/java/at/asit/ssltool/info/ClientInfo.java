/*
 * Extends the shared cipher suite data with what is known about a connecting client: its IP
 * address, its user agent string and the name of the cipher suite active on its connection. Each
 * is stored as a plain string through its accessors.
 */
package at.asit.ssltool.info;

/**
 * Holds information about the connecting client
 *
 */
public class ClientInfo extends AbstractInfo {

	private String ipAddress;
	private String userAgent;
	private String activeCipherSuite;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getActiveCipherSuite() {
		return activeCipherSuite;
	}

	public void setActiveCipherSuite(String activeCipherSuite) {
		this.activeCipherSuite = activeCipherSuite;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
