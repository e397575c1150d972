package cn.gardario.vui.discovery;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON sign messages of the discovery and socket protocol: {"sign":...} plus the extra
 * parameters, such as NAME.
 */
public class MessageEncoder {

	public static String encode(String sign, HashMap extras) {
		return buildHeader(sign, extras);
	}

	public static String buildHeader(String sign, HashMap extras) {
		JSONObject json = new JSONObject();
		try {
			if (extras != null) {
				for (Object key : extras.keySet()) {
					// Keys must be Strings; any other key type throws ClassCastException.
					json.put((String) key, extras.get(key));
				}
			}
			// Put last, so a "sign" key among the extras is overwritten.
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The reply to a probe: the sign wrapped in '#', as IpListTester expects it.
	 */
	public static String encodeReply(String sign, HashMap config) {
		// "abc" goes out as sign "#abc#".
		return buildHeader("#" + sign + "#", config);
	}

	public static HashMap parseExtras(JSONObject json) {
		HashMap extras = new HashMap();
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (!"sign".equals(key)) {
				// optString returns numbers and booleans as text; "sign" itself is left out.
				extras.put(key, json.optString(key));
			}
		}
		return extras;
	}
}
