package demo;

import at.asit.ssltool.ssl.CipherSuites;
import at.asit.ssltool.util.HTMLFormatter;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.Extension;
import iaik.security.ssl.ExtensionList;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static builders for the HTML fragments of the demo reports, in the style of HTMLFormatter. Each
 * returns markup as a string for the caller to print.
 */
public class HtmlUtil {

	/**
	 * The order follows the bit positions of the X.509 KeyUsage extension that getKeyUsage
	 * returns: index 0 is digitalSignature and index 8 is decipherOnly.
	 */
	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private HtmlUtil() {
	}

	/**
	 * Records the key exchange and cipher of a suite whose key exchange size is unknown.
	 */
	public static void addCipherSuite(CipherSuite suite, Map<String, KexInfo> keyExchanges, Map<String, CipherInfo> ciphers, boolean supported) {
		// Integer.MAX_VALUE is never below the recorded length, so the length that CipherSuites
		// recorded stays as it is.
		addCipherSuite(suite, keyExchanges, Integer.MAX_VALUE, ciphers, supported);
	}

	/**
	 * Records the key exchange and cipher of a suite. A supported suite marks both as supported,
	 * which no later unsupported suite resets, and the key exchange keeps the smallest size seen.
	 */
	public static void addCipherSuite(CipherSuite suite, Map<String, KexInfo> keyExchanges, int kexParamSize, Map<String, CipherInfo> ciphers, boolean supported) {
		KexInfo kexInfo = CipherSuites.addCipherSuite(suite, supported, keyExchanges, ciphers);
		// Only supported suites can lower the length, and only downwards. For example, 2048
		// recorded and then 1024 seen leaves 1024.
		if (supported && kexParamSize < kexInfo.getKeyLength()) {
			kexInfo.setAndCheckKeyLength(kexParamSize);
		}
	}

	/**
	 * @return table of the algorithms with supported flag and verdict
	 */
	public static String writeNameAndValuesServerInfo(String title, Map<String, ? extends AlgorithmInfo> map) {
		// The TreeMap copy sorts the rows by algorithm name and leaves the caller's map as it is.
		return HTMLFormatter.clientSupportedAlgorithm(title, new TreeMap<String, AlgorithmInfo>(map));
	}

	public static String printTitle(String title) {
		return "<h3>" + title + "</h3><br>\n";
	}

	public static String printSubTitledText(String subtitle, String text) {
		return "<h4>" + subtitle + "</h4><p>" + escapeHtml(text) + "</p>\n";
	}

	/**
	 * @return table of the certificate's fields, or a note when there is none
	 */
	public static String printCertificate(X509Certificate cert) {
		if (cert == null) {
			return "<p>No certificate received.</p>\n";
		}
		StringBuffer result = new StringBuffer();
		result.append("<div class=\"table-responsive\"><table class=\"table table-condensed\"><tbody>\n");
		row(result, "Subject", cert.getSubjectX500Principal().getName());
		row(result, "Issuer", cert.getIssuerX500Principal().getName());
		row(result, "Serial number", cert.getSerialNumber().toString(16));
		row(result, "Valid from", cert.getNotBefore().toString());
		row(result, "Valid until", cert.getNotAfter().toString());
		PublicKey key = cert.getPublicKey();
		// The size is the RSA modulus bits, the EC field size or the DSA p bits. Any other key
		// type gives -1, and the row then shows only the algorithm name.
		int bits = key instanceof RSAKey ? ((RSAKey) key).getModulus().bitLength()
				: key instanceof ECKey ? ((ECKey) key).getParams().getCurve().getField().getFieldSize()
				: key instanceof DSAKey ? ((DSAKey) key).getParams().getP().bitLength() : -1;
		row(result, "Public key", key.getAlgorithm() + (bits > 0 ? " " + bits + " bits" : ""));
		row(result, "Signature algorithm", cert.getSigAlgName());
		boolean[] usage = cert.getKeyUsage();
		if (usage != null) {
			StringBuffer usages = new StringBuffer();
			// Both bounds apply: bits past the nine named usages are ignored, and a shorter array
			// stops early.
			for (int i = 0; i < usage.length && i < KEY_USAGES.length; i++) {
				if (usage[i]) {
					usages.append(usages.length() > 0 ? ", " : "").append(KEY_USAGES[i]);
				}
			}
			// When the extension is present but no bit is set, the row is still written, with an
			// empty value.
			row(result, "Key usage", usages.toString());
		}
		// getBasicConstraints returns -1 for a non-CA and Integer.MAX_VALUE for a CA without a
		// path length limit.
		if (cert.getBasicConstraints() >= 0) {
			row(result, "Basic constraints", "CA" + (cert.getBasicConstraints() < Integer.MAX_VALUE ? ", path length " + cert.getBasicConstraints() : ""));
		}
		try {
			if (cert.getSubjectAlternativeNames() != null) {
				StringBuffer names = new StringBuffer();
				for (List<?> name : cert.getSubjectAlternativeNames()) {
					// Each entry is a list of the name type at index 0 and the name value at index
					// 1.
					names.append(names.length() > 0 ? ", " : "").append(name.get(1));
				}
				row(result, "Subject alternative names", names.toString());
			}
			// The row is written only when both OID sets exist. Each set is printed with its
			// toString.
			if (cert.getCriticalExtensionOIDs() != null && cert.getNonCriticalExtensionOIDs() != null) {
				row(result, "Extensions", cert.getCriticalExtensionOIDs() + " critical, " + cert.getNonCriticalExtensionOIDs() + " non-critical");
			}
			row(result, "SHA-1 fingerprint", fingerprint("SHA-1", cert.getEncoded()));
			row(result, "SHA-256 fingerprint", fingerprint("SHA-256", cert.getEncoded()));
		} catch (Exception e) {
			row(result, "Error", e.toString());
		}
		result.append("</tbody></table></div>\n");
		return result.toString();
	}

	/**
	 * @return the certificates of the chain, leaf first, or a note when there are none
	 */
	public static String printCertificateChain(X509Certificate[] chain) {
		if (chain == null || chain.length == 0) {
			return "<p>No certificate received.</p>\n";
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < chain.length; i++) {
			// Numbering starts at 1, as in "Certificate 1 of 3".
			result.append("<h4>Certificate " + (i + 1) + " of " + chain.length + "</h4>\n");
			result.append(printCertificate(chain[i]));
		}
		return result.toString();
	}

	/**
	 * @return table of the extensions a client sent, or a note when it sent none
	 */
	public static String printClientExtensionList(ExtensionList extensions) {
		// An empty list gets the same note as a null one.
		if (extensions == null || !extensions.listExtensions().hasMoreElements()) {
			return "<p>No extensions received.</p>\n";
		}
		StringBuffer result = new StringBuffer();
		result.append("<div class=\"table-responsive\"><table class=\"table table-hover table-condensed\">\n");
		result.append("<thead><tr><th>Extension</th><th>Type</th></tr></thead><tbody>\n");
		for (Enumeration<Extension> e = extensions.listExtensions(); e.hasMoreElements();) {
			Extension extension = e.nextElement();
			result.append("<tr><td>" + escapeHtml(extension.getName()) + "</td><td>" + extension.getType() + "</td></tr>\n");
		}
		result.append("</tbody></table></div><br>\n");
		return result.toString();
	}

	/**
	 * Only the value is escaped. Names are the fixed labels of this class.
	 */
	private static void row(StringBuffer result, String name, String value) {
		result.append("<tr><th>" + name + "</th><td>" + escapeHtml(value) + "</td></tr>\n");
	}

	private static String fingerprint(String digest, byte[] data) throws Exception {
		StringBuffer hex = new StringBuffer();
		for (byte b : MessageDigest.getInstance(digest).digest(data)) {
			// Masking gives 0 to 255, so each byte prints as two hex digits. Bytes are separated
			// by colons, as in "0A:FF:...".
			hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Escapes the HTML special characters of text taken from certificates.
	 */
	private static String escapeHtml(String text) {
		// "&" is replaced first so that the entities added afterwards are not escaped again. For
		// example, "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
