/*
 * Wraps the cipher suite list offered by one side. For each key exchange and each bulk cipher
 * name, it records whether any offered suite uses it, found by walking every suite of a reference
 * list. The static helpers rate a single active suite: they compute its effective key bits, get
 * security verdicts from the info classes and build HTML badge spans from those verdicts. The maps
 * are filled once in the constructor and handed out directly, so callers share the same instances.
 */
package at.asit.ssltool.ssl;

import demo.AlgorithmInfo;
import demo.CipherInfo;
import demo.IntegrityInfo;
import demo.KexInfo;
import demo.SecurityLevel;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/*
 * Helper class for cipher suites.
 * Wraps a CipherSuiteList and records which key exchange and cipher
 * algorithms of all known cipher suites it supports.
 */
public class CipherSuites {
	private CipherSuiteList cipherSuites;
	private X509Certificate[] clientChain;	
	private TreeMap<String, KexInfo> supportedKeyExchange = new TreeMap<String, KexInfo>();
	private TreeMap<String, CipherInfo> supportedCiphers = new TreeMap<String, CipherInfo>();
	
	public final static String secureTag = "btn-success";
	public final static String warningTag = "btn-warning";
	public final static String insecureTag = "btn-danger";

	public CipherSuites(CipherSuiteList cipherSuites, String disabledSuites) {
		this.cipherSuites = cipherSuites;
		// Every suite of this reference list goes into the maps, so algorithms that were not
		// offered still get entries, marked unsupported.
		CipherSuiteList allSuites = new CipherSuiteList(3);
		for (Enumeration<?> e = allSuites.elements(); e.hasMoreElements(); ) {
			CipherSuite suite = (CipherSuite) e.nextElement();
			addCipherSuite(suite, cipherSuites.contains(suite));
		}
	}

	public X509Certificate[] getClientChain() {
		return clientChain;
	}

	public void setClientChain(X509Certificate[] clientChain) {
		this.clientChain = clientChain;
	}

	public boolean areClientCertificatesAvailable() {
		return this.clientChain != null;
	}

	public CipherSuite[] toArray() {
		return cipherSuites.toArray();
	}

	public CipherSuiteList getCipherSuiteList()
	{
		return cipherSuites;
	}

	public static int effectiveKeybits(CipherSuite suite) {
		String name = suite.getName();
		// The key length is in bytes, so it is converted to bits and DES parity bits are removed.
		// Example: 24 bytes of 3DES give 192 - 24 = 168, and 8 bytes of DES give 64 - 8 = 56. The
		// 3DES test must come first because "3DES" also contains "DES".
		int result = suite.getKeyLength() * 8;
		if (name.contains("3DES")) {
			result -= 24;
		} else if (name.contains("DES")) {
			result -= 8;
		}
		return result;
	}

	private void addCipherSuite(CipherSuite suite, boolean isSupported) {
		addCipherSuite(suite, isSupported, supportedKeyExchange, supportedCiphers);
	}

	/**
	 * Records the suite's key exchange and cipher in the given maps. Several suites share one key
	 * exchange or cipher entry; it is supported when any of its suites is.
	 *
	 * @return the key exchange entry of the suite
	 */
	public static KexInfo addCipherSuite(CipherSuite suite, boolean isSupported, Map<String, KexInfo> supportedKeyExchange, Map<String, CipherInfo> supportedCiphers) {

		String kexName = suite.getKeyExchangeAlgorithm();
		KexInfo kexInfo;
		// Reusing the entry and OR-ing the flag keeps support sticky: a later unsupported suite
		// never clears support set by an earlier one.
		if (supportedKeyExchange.containsKey(kexName)) {
			kexInfo = supportedKeyExchange.get(kexName);
		} else {
			kexInfo = new KexInfo(kexName);
		}
		kexInfo.setSupported(kexInfo.isSupported() || isSupported);
		supportedKeyExchange.put(kexName, kexInfo);

		String cipherName = suite.getCipherAlgorithm();
		// The mode after "/" is cut off, so all modes of one cipher share a single entry; a name
		// such as "X/Y" is stored under "X".
		int index = cipherName.indexOf("/");
		if (index != -1) {
			cipherName = cipherName.substring(0, index);
		}

		CipherInfo cipherInfo;
		if (supportedCiphers.containsKey(cipherName)) {
			cipherInfo = supportedCiphers.get(cipherName);
		} else {
			// The key bits come from the first suite seen for this cipher name; later suites with
			// other key lengths do not change them.
			cipherInfo = new CipherInfo(cipherName, effectiveKeybits(suite));
		}
		cipherInfo.setSupported(cipherInfo.isSupported() || isSupported);
		supportedCiphers.put(cipherName, cipherInfo);
		return kexInfo;
	}

	public TreeMap<String, CipherInfo> getSupportedCiphers() {
		return supportedCiphers;
	}

	public TreeMap<String, KexInfo> getSupportedKeyExchange() {
		return supportedKeyExchange;
	}

	// builds the HTML security markers for the bulk cipher, MAC and key exchange
	// of the active cipher suite; the key exchange is only added when it is not
	// secure or when nothing else was marked
	public static String classifyCipherSuite(CipherSuite active, int kexParamLength) {
		KexInfo kexInfo = new KexInfo(active.getKeyExchangeAlgorithm());
		kexInfo.setAndCheckKeyLength(kexParamLength);

		int keyBits = effectiveKeybits(active);
		
		String mac = active.getMacAlgorithm();
		// The MAC name SHA is renamed SHA1 before IntegrityInfo rates it.
		if(mac.equals("SHA"))
			mac = "SHA1";
		IntegrityInfo macInfo = new IntegrityInfo(mac);

		CipherInfo bulkCipherInfo  = new CipherInfo( active.getCipherAlgorithm().contains("/") ? 
				active.getCipherAlgorithm()
				.split(Pattern.quote("/"))[0]
				: active.getCipherAlgorithm()
				);
		bulkCipherInfo.setAndCheckKeyLength(keyBits);
		
		String secClass = classifyAlgorithm(bulkCipherInfo);
		
		secClass += classifyAlgorithm(macInfo);
		
		// classifyAlgorithm returns markup for each of the three known verdicts, even SECURE, so
		// secClass is empty only when neither the bulk cipher nor the MAC got one of them. In that
		// case the key exchange badge is used alone. Otherwise the key exchange is added only when
		// its verdict is not SECURE.
		if (secClass.length() == 0)
			secClass = classifyAlgorithm(kexInfo); 
		else if (kexInfo.getSecurityLevel().getVerdict() != SecurityLevel.Verdict.SECURE)
			secClass += classifyAlgorithm(kexInfo);

		return secClass;
	}
	
	public static String classifyAlgorithm(AlgorithmInfo algorithm) {
		String secClass = "";
		// Weak and insecure verdicts put a prefix before the reason. Any other verdict returns an
		// empty string, which classifyCipherSuite relies on to see that nothing was marked.
		switch (algorithm.getSecurityLevel().getVerdict()) {
		case SECURE:
			String info = algorithm.getSecurityLevel().getReason();
			secClass = "<span class=\"btn btn-xs btn-success\" title=\""+ info +
						"\"><span class=\"sr-only\">"+ info + "</span>&nbsp;</span>";
			break;
		case WEAK:
			info = "Weak (" + algorithm.getSecurityLevel().getReason() + ")";
			secClass = "<span class=\"btn btn-xs btn-warning\" title=\""+ info +
			"\"><span class=\"sr-only\">"+ info + "</span>&nbsp;</span>";
			break;
		case INSECURE:
			info = "Insecure (" + algorithm.getSecurityLevel().getReason() + ")";
			secClass = "<span class=\"btn btn-xs btn-danger\" title=\""+ info +
			"\"><span class=\"sr-only\">"+ info + "</span>&nbsp;</span>";
			break;
		default:
			break;
		}
		return secClass;
	}
}
