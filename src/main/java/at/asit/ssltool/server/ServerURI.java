/*
 * Turns a host string and a port into a java.net URI that holds only a scheme and a bare host,
 * then resolves that host to all of its IP addresses. createServerURI is the only way to build
 * one: it stores the port, builds the URI and resolves addresses only when the URI parses. The
 * validity, address and reachability checks then read these stored fields. A parse failure leaves
 * the URI null, so isValid returns false and getHost returns an empty string.
 */
package at.asit.ssltool.server;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * Helper class representing a URI and several helpers needed for handling URIs
 */
public class ServerURI {
	private static final Logger logger = Logger.getLogger(ServerURI.class);

	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	private URI serverURI;

	private int port;
	private InetAddress[] ipAddresses;

	private ServerURI() {
	}

	public static ServerURI createServerURI(String url, int port) {
		ServerURI serverURI = new ServerURI();

		serverURI.createURI(url, port);

		return serverURI;
	}

	public String getScheme() {
		if (serverURI == null) {
			return "";
		}

		return serverURI.getScheme();
	}

	public String getHost() {
		if (serverURI == null || serverURI.getHost() == null) {
			return "";
		}

		return serverURI.getHost();
	}
	
	public InetAddress[] getIPAddresses() {
		if	(ipAddresses == null) {
			return null;
		}
		return ipAddresses;
	}

	public int getPort() {
		return port;
	}

	public boolean isValid() {
		return isHostValid() && isPortValid();
	}

	private void createURI(String uri, int port) {
		this.port = port;

		String scheme = extractScheme(uri);
		String host = extractHost(uri);

		if (logger.isDebugEnabled()) {
			logger.debug("Trying to create URI from host (" + uri + ") " + "port (" + port + ") ...");
		}

		try {
			serverURI = new URI(scheme + host);

			logger.debug("... URI successfully created!");

			resolveIpAddresses();
		} catch (URISyntaxException e) {
			logger.error("... creating URI failed!", e);
		}
	}

	private String extractScheme(String uri) {
		if (uri == null || uri.length() == 0) {
			return "";
		}

		return uri.startsWith(HTTPS) ? HTTPS : HTTP;
	}

	private String extractHost(String uri) {
		if (uri == null || uri.length() == 0) {
			return "";
		}
		String[] parts = uri.split("://");
		String splitPart = "";

		if (parts.length > 1) {
			splitPart = parts[1];
		} else {
			splitPart = parts[0];
		}

		parts = splitPart.split("/");
		splitPart = parts[0];

		parts = splitPart.split(":");

		return parts[0];
	}

	private boolean isPortValid() {
		// 80 and 443 are the only ports below 1024 that pass.
		if (port == 80 || port == 443) {
			return true;
		}

		// "Ports 0 through 1023 are restricted ports; thus, most of them can
		// only be bound by system (or root) processes"
		return port >= 1024 && port <= 65535;
	}

	private boolean isHostValid() {
		return serverURI != null && serverURI.getHost() != null;
	}

	public boolean isIpAddressValid() {
		return ipAddresses != null;
	}

	public boolean isReachable() {
		boolean endResult = false;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Trying connecting to host (" + ipAddresses + ") ...");
			}
			// endResult becomes true once any address answers within 500 ms and then stays true,
			// while every address is still probed. An exception, including the one thrown when no
			// addresses were resolved, ends the loop and returns what was found so far.
			for (InetAddress addr : ipAddresses) {
				boolean result = addr.isReachable(500);
				endResult = endResult ? endResult : result;
				if (logger.isDebugEnabled()) {
					if (result) {
						logger.debug("... successfully connected to (" + ipAddresses + ")!");
					} else {
						logger.debug("... connecting to (" + ipAddresses + ") failed!");
					}
				}
			}
		} catch (Exception e) {
			logger.error("... connecting to host (" + serverURI.getHost() + ", " + ipAddresses + ") failed!", e);
		}

		return endResult;
	}

	private void resolveIpAddresses() {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Trying resolving IP-Address (" + serverURI.getHost() + ") ...");
			}

			// Both a null host and a failed lookup leave the addresses null, which is the
			// condition isIpAddressValid tests.
			ipAddresses = serverURI.getHost() == null ? null : InetAddress.getAllByName(serverURI.getHost());

			if (logger.isDebugEnabled()) {
				logger.debug("... successfully resolved IP-Address (" + serverURI.getHost() + ", "
						+ ipAddresses + ")!");
			}
		} catch (Exception e) {
			logger.error("... resolving IP-Address (" + serverURI.getHost() + ") failed!", e);

			ipAddresses = null;
		}
	}
}
