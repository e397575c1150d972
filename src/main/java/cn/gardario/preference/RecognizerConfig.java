/*
 * Keeps speech recognizer settings in static fields that start with built-in defaults and are
 * overwritten by loadRecognizerConfig from private preferences. Each read passes the field's
 * current value as the fallback, so a repeated load keeps earlier values as its defaults. Numeric
 * settings are read as strings and then parsed.
 */
package cn.gardario.preference;

/**
 * ASR 相关配置参数
 * 
 * @ClassName: RecognizerConfig.java
 * 
 */
public class RecognizerConfig {

	public static String recognizerType = "RECOGNIZER_TYPE_MIX";
	
	public static String recordingFolder = "";
	public static String recognizerDomain = "";
	public static String nluVersion = "2.0";
	/**
	 * These defaults stay in effect until loadRecognizerConfig runs, and also afterwards when a
	 * stored value fails to parse.
	 */
	public static int vadTimeoutBeforeTalk = 3000;
	public static int vadTimeoutAfterTalk = 1000;
	
	public static int netGetResultTimeout = 30 * 1000;
	public static int recordingSampleRate = 16000;

	public static void loadRecognizerConfig(){
		recognizerType = PrivatePreference.getValue("recognizer_type", recognizerType);
		recordingFolder = PrivatePreference.getValue("recording_folder", recordingFolder);
		
		nluVersion = PrivatePreference.getValue("nlu_version", nluVersion);
		recognizerDomain = PrivatePreference.getValue("recognizer_domain", recognizerDomain);
		
		// A stored value that Integer.parseInt rejects, such as "3s", is ignored and the previous
		// number stays. The same try-and-ignore pattern repeats for the three numeric settings
		// below.
		String timeout = PrivatePreference.getValue("vad_timeout_before_talk", String.valueOf(vadTimeoutBeforeTalk));
		try {
			vadTimeoutBeforeTalk = Integer.parseInt(timeout);
		} catch (Exception e) {
		}
		timeout = PrivatePreference.getValue("vad_timeout_after_talk", String.valueOf(vadTimeoutAfterTalk));
		try {
			vadTimeoutAfterTalk = Integer.parseInt(timeout);
		} catch (Exception e) {
		}
		
		String sampleRate = PrivatePreference.getValue("recording_sample_rate", String.valueOf(recordingSampleRate));
		try {
			recordingSampleRate = Integer.parseInt(sampleRate);
		} catch (Exception e) {
		} 
		
		String resultTimeout = PrivatePreference.getValue("net_get_result_timeout", String.valueOf(netGetResultTimeout));
		try {
			netGetResultTimeout = Integer.parseInt(resultTimeout);
		} catch (Exception e) {
		}
		
	}

	
	 
}
