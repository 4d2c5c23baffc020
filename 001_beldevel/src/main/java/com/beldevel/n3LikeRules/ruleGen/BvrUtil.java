package com.beldevel.n3LikeRules.ruleGen;

import com.beldevel.bvr.thing.ThingFactory;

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
			sb.append("=\"").append(ThingFactory.escapeXML(entry.getValue())).append("\"\n");
		}
		return sb.toString();
	}
}
