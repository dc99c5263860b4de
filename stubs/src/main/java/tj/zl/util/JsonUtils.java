// Replacement for the offers SDK's JSON helper (vendor jar, not served by any registry).
package tj.zl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/** Returns null for malformed JSON. */
	public static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int optInt(JSONObject json, String name, int defaultValue) {
		return json.optInt(name, defaultValue);
	}

	public static JSONObject optJSONObject(JSONObject json, String name, JSONObject defaultValue) {
		JSONObject value = json.optJSONObject(name);
		return value == null ? defaultValue : value;
	}

	/** A missing or JSON null value gives the default. */
	public static String optString(JSONObject json, String name, String defaultValue) {
		return json.isNull(name) ? defaultValue : json.optString(name, defaultValue);
	}
}
