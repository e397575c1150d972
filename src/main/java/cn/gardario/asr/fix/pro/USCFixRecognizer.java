package cn.gardario.asr.fix.pro;

import android.content.Context;

import java.util.List;

/**
 * Every method is an empty body that returns a fixed failure value: false, -1, null or an empty
 * string, and does nothing else.
 */
public class USCFixRecognizer {

	public USCFixRecognizer(Context context, String tag) {
	}

	public static String getVersion() {
		return "";
	}

	public boolean updateFixMode(String mode, List cmdList) {
		return false;
	}

	/**
	 * Returns -1 whatever the arguments, so callers must be ready for a negative result.
	 */
	public int setUserData(String type, String utf8String) {
		return -1;
	}

	public int setUserData(String utf8String) {
		return -1;
	}

	public void cancel() {
		
	}

	public List getRecordingData() {
		return null;
	}

	public void setVADTimeout(int headVadMs, int tailVadMs) {
		
	}

	public Object getOption(int id) {
		return null;
	}

	public void start() {
		
	}

	public boolean isExistUserData() {
		return false;
	}

	public void stop() {
		
	}

	public boolean setOption(int id, Object value) {
		return false;
	}

	public boolean loadModel() {
		return false;
	}

	public void setListener(USCRecognizerListener listener) {
		
	}

	public void release() {
		
	}

}
