/*
 * Pairs the shared cipher suite data with a ServerURI. The address, hostname and port getters read
 * from it, so setServerURI must be called before any of them.
 */
package at.asit.ssltool.info;

import at.asit.ssltool.server.ServerURI;

import java.net.InetAddress;

public class ServerInfo extends AbstractInfo {

	private ServerURI serverURI;

	public ServerURI getServerURI() {
		return serverURI;
	}

	public void setServerURI(ServerURI serverURI) {
		this.serverURI = serverURI;
	}
	
	public InetAddress[] getInetAddresses() {
		return serverURI.getIPAddresses();
	}

	public String getHostname() {
		return serverURI.getHost();
	}

	public int getPort() {
		return serverURI.getPort();
	}
}
