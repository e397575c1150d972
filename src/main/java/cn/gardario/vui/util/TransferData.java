package cn.gardario.vui.util;

import cn.gardario.common.JsonTool;
import cn.gardario.preference.VuiConfig;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One message with a type, a data field and a vendor, written to and read from a flat JSON object.
 */
public class TransferData implements Serializable {

    public static final String TAG = "TransferData";

	private static final long serialVersionUID = 1L;
	private String mVendor = VuiConfig.projectVendor;
	private String mData = "";
	private String mType = "";
	
	public String getData() {
		return mData;
	}
	
	public String getType() {
		return mType;
	}
	
	
	/**
	 * A string that does not parse leaves all three fields as they were. A parsed object without a
	 * key sets that field to an empty string, and that includes the vendor.
	 */
	public void readString(String jsonString) {
		JSONObject jsonObject = JsonTool.parseToJSONObject(jsonString);
		if(jsonObject != null) {
			mType = JsonTool.getJsonValue(jsonObject, "type", "");
			mData = JsonTool.getJsonValue(jsonObject, "data", "");
			mVendor = JsonTool.getJsonValue(jsonObject, "vendor", "");
		}
	}

	public void setData(String data) {
		this.mData = data;
	}

	public void setType(String type) {
		this.mType = type;
	}
	
	/**
	 * The data's backslashes and quotes are escaped, so any data reads back; other characters,
	 * such as the line breaks in Base64 data, are written as they are, which org.json reads.
	 */
	public String toString() {
		return "{" + "\"type\": \"" + mType + "\"," 
				+"\"data\" : \""+mData.replace("\\", "\\\\").replace("\"", "\\\"") + "\","
				+"\"vendor\" : \""+mVendor + "\"}";
	}
	
}
