/*
 * Holds the cipher suite data shared by client and server results: a CipherSuites wrapper, a
 * string of disabled suite names and an SSL version string. The supported cipher and key exchange
 * getters hand back the wrapper's own maps, so setCipherSuites must be called before them.
 */
package at.asit.ssltool.info;

import at.asit.ssltool.ssl.CipherSuites;

import demo.CipherInfo;
import demo.KexInfo;

import iaik.security.ssl.CipherSuite;

import java.util.TreeMap;

public abstract class AbstractInfo {

	private CipherSuites cipherSuites;
	private String disabledSuites;
	private String versionSSL;

	public CipherSuites getCipherSuites() {
		return cipherSuites;
	}

	public void setCipherSuites(CipherSuites ciphSuites) {
		cipherSuites = ciphSuites;
	}

	public String getDisabledSuites() {
		return disabledSuites;
	}

	public void setDisabledSuites(String disabledSuites) {
		this.disabledSuites = disabledSuites;
	}

	/**
	 * This is a plain substring test on the disabled string, so any name that appears inside it
	 * counts as disabled. setDisabledSuites must be called first.
	 */
	public boolean isCipherSuiteDisabled(CipherSuite cipherSuite) {
		return disabledSuites.contains(cipherSuite.getName());
	}

	public TreeMap<String, CipherInfo> getSupportedCiphers() {
		return cipherSuites.getSupportedCiphers();
	}

	public TreeMap<String, KexInfo> getSupportedKeyExchange() {
		return cipherSuites.getSupportedKeyExchange();
	}

	public String getVersionSSL() {
		return versionSSL;
	}

	public void setVersionSSL(String versionSSL) {
		this.versionSSL = versionSSL;
	}
}
