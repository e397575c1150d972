package cn.gardario.analytics.util;

import android.util.Base64;

/**
 * Encodes event content so that it sits unescaped inside a JSON string.
 */
public class Encoder {
	public static String encode(String text) {
		// Null text encodes to the empty string instead of throwing.
		if (text == null) return "";
		try {
			// NO_WRAP leaves out line breaks, which would need escaping inside JSON.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
