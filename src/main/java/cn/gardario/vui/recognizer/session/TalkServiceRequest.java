/*
 * Holds the fixed service settings, with "/service/iss" appended to the address, and passes them
 * with each call's v, text and history to TalkUrlBuilder, which returns an empty string when text
 * is empty.
 */
package cn.gardario.vui.recognizer.session;

public class TalkServiceRequest {

	private String serviceUrl = "";
	private String appKey = "";
	private String signKey = "";
	private String udid = "";
	private String version = "";
	private String gps = "";

	public TalkServiceRequest(String serviceAddress, String appKey, String signKey, String udid, String version, String gps) {
		this.serviceUrl = serviceAddress + "/service/iss";
		this.appKey = appKey;
		this.signKey = signKey;
		this.udid = udid;
		this.version = version;
		this.gps = gps;
	}
	
	public String buildUrl(String v, String text, String history) {
		return TalkUrlBuilder.buildTalkUrl(serviceUrl, appKey, signKey, udid, version, gps, v, text, history);
	}
	
}
