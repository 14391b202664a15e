/*
 * Names a key exchange, with an optional key length, passed straight to AlgorithmInfo.
 */
package demo;

public class KexInfo extends AlgorithmInfo {

	public KexInfo(String kexName) {
		super(kexName);
	}
	
	public KexInfo(String kexName, int keyLength) {
		super(kexName, keyLength);
	}
}
