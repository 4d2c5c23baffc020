package com.beldevel.dev2waldo.devisor.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Utilities when working with JSON
 */
public class JsonUtils {

	/** Pretty-prints a JSON text; a text that is not JSON comes back unchanged. */
	public static String beautify(String json) {
		try {
			return new GsonBuilder().setPrettyPrinting().serializeNulls().create()
					.toJson(JsonParser.parseString(json));
		} catch (RuntimeException e) {
			return json;
		}
	}
}
