package at.asit.ssltool.error;

/**
 * This class builds error messages for display on the UI
 *
 */
public class SSLToolError {
	public static final int UNKNOWN_ERROR = 0;
	public static final int INVALID_HOSTNAME = 1;

	/**
	 * Builds the error message for the given error ID
	 */
	public static String errorMessage(int errorID, String info) {
		String errorText = "";
		// Any ID other than INVALID_HOSTNAME, including UNKNOWN_ERROR, falls through to the
		// generic text.
		if (errorID == INVALID_HOSTNAME) {
			errorText = "Invalid Hostname or invalid IP address";
		} else {
			errorText = "Unknown Error occured";
		}

		// format as HTML and add output from application
		return errorText + " (<b>" + escapeHtml(info) + "</b>)";
	}

	/**
	 * Escapes the five HTML-special characters so the info text cannot inject markup into the
	 * page; a null text yields the literal "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
