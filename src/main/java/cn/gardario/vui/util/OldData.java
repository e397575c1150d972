package cn.gardario.vui.util;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

/**
 * A message of the older format, which names its kind with the number in "protocal"; the protocol
 * is an empty string, never null, for messages of the current format.
 */
public class OldData {

	private String mProtocal = "";

	public String getmProtocal() {
		return mProtocal;
	}

	public void readString(String jsonString) {
		JSONObject jsonObject = JsonTool.parseToJSONObject(jsonString);
		// A string that does not parse keeps the earlier protocol, so it stays non-null.
		if (jsonObject != null) {
			// A missing key gives the empty default.
			mProtocal = JsonTool.getJsonValue(jsonObject, "protocal", "");
		}
	}
}
