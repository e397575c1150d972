/*
 * Lenient JSON helpers: parsing gives null instead of throwing, and lookups return the default for
 * a null object or an absent key.
 */
package cn.gardario.common;

import org.json.JSONObject;

public class JsonTool {

	/** Returns null when the text is not a JSON object. */
	public static JSONObject parseToJSONObject(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getJsonValue(JSONObject json, String key, String def) {
		if (json == null || !json.has(key)) return def;
		return json.optString(key, def);
	}

	public static int getJsonValue(JSONObject json, String key, int def) {
		if (json == null || !json.has(key)) return def;
		// A value that cannot be read as an int, such as "abc", also gives def.
		return json.optInt(key, def);
	}
}
