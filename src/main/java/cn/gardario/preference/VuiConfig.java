/*
 * Holds voice UI engine settings as static fields with built-in defaults, and loadVuiConfig
 * overwrites them from private preferences. String settings take the current value as their
 * fallback. The domain, key and secret settings are held as int arrays and are replaced only when
 * a non-empty string is stored; that string is converted by PrivatePreference.str2IntArray. The
 * update folder goes through PrivatePreference.transPath after loading, and the port and item size
 * are parsed as integers, with parse failures ignored.
 */
package cn.gardario.preference;

/**
 * VUI引擎相关配置参数
 * 
 * @ClassName: VuiConfig.java
 * 
 */ 
public class VuiConfig {
	
	public static String wakeupSwitch = "OFF";
	public static String updateSwitch = "ON";
	public static String updateFolder = "%sdcard%/GardaRio/vui/update/";
	
	public static int[] updateServerDomain = null;
	public static String netDataUpload = "ON";
	public static int netDataItemSize = 1000;

	public static String wakeupCommand = "";
	public static String wakeupRecordingFolder = "";
	public static String projectVendor = "";
	public static String projectType = "";
	
	public static String vuiType = "VUI_TYPE_RECOGNIZER";
	public static String vuiStatus = "VUI_STATUS_NOMAL";
	public static String vuiNewChannel = "OFF";
	public static int vuiSocketPort = 9999;

	/**
	 * Default JSON texts, with rc 1000 for the online case and rc 1001 for the offline case, each
	 * carrying a message text. loadVuiConfig can replace either one from preferences.
	 */
	public static String onlineNoResultProtocol = "{\"rc\":1000,\"text\":\"\","
			+ "\"service\":\"cn.yunzhisheng.error\",\"general\":"
			+ "{\"type\":\"T\",\"text\":\"您说的太少了，请再说一遍\"},\"history\":\"cn.yunzhisheng.error\"}";
	public static String offlineNoResultProtocol = "{\"rc\":1001,\"text\":\"\",\"service\":"
			+ "\"cn.yunzhisheng.error\",\"general\":{\"type\":\"T\",\"text\":\"对不起，"
			+ "我不明白你说的意思，如果有网络的话，我会表现的比现在更好哦！\"},\"history\":\"cn.yunzhisheng.error\"}";
	
	public static String nluVersion = "2.0";

	public static int[] asrServiceDomain = null;
	// encoded service key, supply the real value for deployment
	public static int[] asrServiceKey = { };
	public static int[] pvrServiceDomain = null;
	// encoded app key, supply the real value for deployment
	public static int[] pvrServiceAppKey = { };
	// encoded secret, supply the real value for deployment
	public static int[] pvrServiceSecret = { };
	
	public static void loadVuiConfig(){
		
		// The preference keys are spelled "protocal", so stored entries must use that exact
		// spelling to be read here.
		onlineNoResultProtocol = PrivatePreference.getValue("online_no_result_protocal", onlineNoResultProtocol);
		offlineNoResultProtocol = PrivatePreference.getValue("offline_no_result_protocal", offlineNoResultProtocol);
		projectVendor = PrivatePreference.getValue("project_vendor", projectVendor);
		projectType = PrivatePreference.getValue("project_type", projectType);
		vuiType = PrivatePreference.getValue("vui_type", vuiType);
		vuiStatus = PrivatePreference.getValue("vui_status", vuiStatus);
		wakeupSwitch = PrivatePreference.getValue("wakeup_switch", wakeupSwitch);
		wakeupCommand = PrivatePreference.getValue("wakeup_command", wakeupCommand);
		wakeupRecordingFolder = PrivatePreference.getValue("wakeup_recording_folder", wakeupRecordingFolder);
		vuiNewChannel = PrivatePreference.getValue("vui_new_channel", vuiNewChannel);
		
		nluVersion = PrivatePreference.getValue("nlu_version", nluVersion);
		
		// Unlike the neighbouring reads, the fallback passed here is the literal "ON" rather than
		// the field's current value.
		netDataUpload = PrivatePreference.getValue("net_data_upload", "ON");
		updateSwitch = PrivatePreference.getValue("update_switch", updateSwitch);
		// The folder is read first and only then handed to transPath, so a value such as the
		// %sdcard% default passes through transPath before use.
		updateFolder = PrivatePreference.getValue("update_folder", updateFolder);
		updateFolder = PrivatePreference.transPath(updateFolder);
		
		// An empty stored value leaves the array untouched, so asrServiceDomain stays null and the
		// key arrays keep their initial contents unless they are configured.
		String domain = PrivatePreference.getValue("asr_service_domain", "");
		if (domain != null && !domain.equals("")) 
			asrServiceDomain = PrivatePreference.str2IntArray(domain);
		
		String key = PrivatePreference.getValue("asr_service_key", "");
		if (key != null && !key.equals("")) 
			asrServiceKey = PrivatePreference.str2IntArray(key);
		
		domain = PrivatePreference.getValue("pvr_service_domain", "");
		if (domain != null && !domain.equals("")) 
			pvrServiceDomain = PrivatePreference.str2IntArray(domain);
		
		key = PrivatePreference.getValue("pvr_service_appkey", "");
		if (key != null && !key.equals("")) 
			pvrServiceAppKey = PrivatePreference.str2IntArray(key);
		
		key = PrivatePreference.getValue("pvr_service_secret", "");
		if (key != null && !key.equals("")) 
			pvrServiceSecret = PrivatePreference.str2IntArray(key);
		
		domain = PrivatePreference.getValue("update_server_domain", "");
		if (domain != null && !domain.equals("")) 
			updateServerDomain = PrivatePreference.str2IntArray(domain);
		
		// The empty-string check skips parsing, and a value that Integer.parseInt rejects keeps
		// the previous port, which is 9999 by default.
		String port = PrivatePreference.getValue("vui_socket_port", String.valueOf(vuiSocketPort));
		if (port != null && !port.equals("")) {
			try {
				vuiSocketPort = Integer.parseInt(port);
			} catch (Exception e) {
			}
		}
		
		// Same rule as the port: net_data_item_size replaces 1000 only when it parses as an
		// integer.
		String netDataItem = PrivatePreference.getValue("net_data_item_size", String.valueOf(netDataItemSize));
		if (netDataItem != null && !netDataItem.equals("")) {
			try {
				netDataItemSize = Integer.parseInt(netDataItem);
			} catch (Exception e) {
			}
		}
	}
	
}
