package com.beldevel.n3LikeRules.ruleGen;

import java.util.Map;

/**
 * Helpers to write BVR text.
 */
public class BvrUtil {
	/** One level of indentation in the BVR text */
	static final String INDENT = "  ";

	/**
	 * @param prefixMap - a map from prefixes ("" for the empty prefix) to namespaces
	 * @return - the namespace declarations of the prefixes, one a line, for the BaseVISor element
	 */
	public static String prefixToBVR(Map<String, String> prefixMap) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : prefixMap.entrySet()) {
			sb.append(INDENT).append("xmlns");
			if (entry.getKey().length() > 0) {
				sb.append(':').append(entry.getKey());
			}
			sb.append("=\"").append(escape(entry.getValue())).append("\"\n");
		}
		return sb.toString();
	}

	/**
	 * @param text - text for an attribute value or element content
	 * @return - the text with the XML special characters replaced by entity references
	 */
	static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
