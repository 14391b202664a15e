/*
 * Rates an algorithm name and key length as insecure, weak, secure or indifferent, each with a
 * short reason. classify tests the name's first token against fixed bad names and NULL, EXPORT and
 * anon markers, then compares the key length to thresholds from a static table. Instances are
 * immutable and only built inside classify.
 */
package demo;

import java.util.HashMap;
import java.util.Map;

public class SecurityLevel {
	
	public enum Verdict{
		INSECURE, WEAK, SECURE, INDIFFERENT
	};
	
	private final Verdict verdict;
	private final String reason;
	
	public String getReason() {
		return reason;
	}

	public Verdict getVerdict() {
		return verdict;
	}
	
	private SecurityLevel(Verdict verdict, String reason){
		this.reason = reason;
		this.verdict = verdict;
	}

	/**
	 * Maps an upper-case token to {insecure-below, weak-below} bits: 200-bit ECDHE is not under
	 * 160 but is under 256, so WEAK.
	 */
	private final static Map<String, int[]> securityLevels = new HashMap<String, int[]>();
	static {
		securityLevels.put("RSA", 		new int[]{1024, 2048});
		securityLevels.put("DHE", 		new int[]{1024, 2048});
		securityLevels.put("ECDHE", 	new int[]{160, 256});
		securityLevels.put("ECDH", 		new int[]{160, 256});
		securityLevels.put("DH", 		new int[]{1024, 2048});
		
		securityLevels.put("AES", 		new int[]{100, 100});
		// Stored upper-cased because classify upper-cases the token before lookup.
		securityLevels.put(("DESede"		).toUpperCase(), 	new int[]{100, 100});
		securityLevels.put(("3DES"			).toUpperCase(),	new int[]{100, 100});
		securityLevels.put(("Camellia"		).toUpperCase(),	new int[]{100, 100});
		securityLevels.put("IDEA", 		new int[]{100, 100});
	}
	
	public static SecurityLevel classify(String algorithm, int keyLength){
		try{
			// Only the token before the first underscore is matched by name ("AES_128_GCM" gives
			// "AES"); EXPORT and anon are searched in the whole string.
			String[] split = algorithm.trim().split("_");
			String alg = split[0];
			if (alg.equals("RC4") || alg.equals("RC2") || alg.equals("MD5") || alg.equals("DES")){
				SecurityLevel lvl = new SecurityLevel(SecurityLevel.Verdict.INSECURE, alg + " Bulk Cipher");
				if (alg.equals("MD5") ){
					lvl = new SecurityLevel(SecurityLevel.Verdict.INSECURE, alg + " Hash Function");
				}
				return lvl;
			}
			if (alg.equals("NULL") || algorithm.contains("EXPORT") || algorithm.contains("anon")){
				if (alg.equals("NULL")) return new SecurityLevel(SecurityLevel.Verdict.INSECURE, "No encryption");
				if (algorithm.contains("EXPORT")) return new SecurityLevel(SecurityLevel.Verdict.INSECURE, "Export cipher");
				if (algorithm.toLowerCase().contains("anon")) return new SecurityLevel(SecurityLevel.Verdict.INSECURE, "Unauthenticated");
			}
			// Upper-casing here lets "aes" find the AES row, though the name checks above are
			// case-sensitive.
			int[] thresholds = securityLevels.get(alg.toUpperCase());
			if (thresholds == null) return new SecurityLevel(SecurityLevel.Verdict.INDIFFERENT, "");
			if (keyLength < thresholds[0]){
				return new SecurityLevel(SecurityLevel.Verdict.INSECURE, keyLength + " bit " +  alg + " key");
			}
			if (keyLength < thresholds[1]){
				return new SecurityLevel(SecurityLevel.Verdict.WEAK, keyLength + " bits " + alg + " key");
			}
			// Both thresholds are met here; only DHE or ECDHE tokens are SECURE, so 2048-bit RSA
			// falls through to INDIFFERENT.
			if (alg.contains("DHE")){
				return new SecurityLevel(SecurityLevel.Verdict.SECURE, "Forward Secrecy");
			}

		} catch (Exception e){}
		// Any exception above, such as a null algorithm, also ends here as INDIFFERENT.
		return new SecurityLevel(SecurityLevel.Verdict.INDIFFERENT, "");
	}
	
}
