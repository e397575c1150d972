/*
 * Wraps the native asrfix library, which is loaded when the class initializes. initialize releases
 * any earlier instance and sets the initialized flag only on RESULT_OK. When that flag is false,
 * the instance wrappers return -1, or an empty string for fetchResult, without calling native
 * code. A session calls startRecognition, which first cancels anything pending, then feedAudio and
 * fetchResult, and releaseResources frees the instance.
 */
package cn.gardario.asrfix;

public class JniAsrFix {
	private boolean initialized = false;

	/**
	 * Shifts a raw native code into the range -63999 to -63600: raw -5 gives -63605, raw 0 gives
	 * -63600, any positive raw gives -63998, and raws below -399 clamp to -63999.
	 */
	public static int normalizeErrorCode(int rawCode) {
		int code = ERROR_BASE_CODE + rawCode;
		if (code > ERROR_BASE_CODE) {
			return ERROR_MIN_CODE + 1;
		} else if (code < ERROR_MIN_CODE) {
			return ERROR_MIN_CODE;
		} else {
			return code;
		}
	}

	public int stopRecognition() {
		if (initialized) {
			return stop();
		} else {
			return -1;
		}
	}

	public int setIntOption(int id, int value) {
		if (initialized) {
			return setOptionInt(id, value);
		} else {
			return -1;
		}
	}

	public int setStringOption(int id, String value) {
		if (initialized) {
			return setOptionString(id, value);
		} else {
			return -1;
		}
	}

	public static native void destroyUserDataCompiler(long compiler);

	public static int buildUserData(long compiler, String jsgf,
			String data, String outputPath) {
		// Unlike the instance wrappers, this static call has no initialized check.
		return compileUserData(compiler, jsgf, data, outputPath);
	}

	private native String getResult();

	public static native int compileDecodeNet(String source, String dest);

	public static native int compileUserData(long compiler, String jsgf, String data, String outputPath);

	public static native String getTagsInfo(long compiler);

	/**
	 * Cancels any session still pending before a new one starts; does nothing when not
	 * initialized.
	 */
	private void clearPending() {
		if (initialized) {
			isActive(null, 0);
			cancelRecognition();
		}
	}

	private native int cancel();

	public static native long initUserDataCompiler(String modelPath);

	public int initialize(String modelPath, short audioParam) {
		// The earlier instance is released first, so a failed initialize leaves the object
		// uninitialized.
		releaseResources();
		int retValue = init(modelPath, audioParam);
		if (retValue == RESULT_OK) {
			initialized = true;
		}
		return retValue;
	}

	private native int isactive(byte data[], int length);

	private native int recognize(byte data[], int length);

	private native void release();

	private static native int crcCheck(String s);

	private native int setOptionInt(int id, int value);

	private native int setOptionString(int id, String value);

	private native int init(String modelName, short param);

	public boolean isInitialized() {
		return initialized;
	}

	public int isActive(byte pcm[], int length) {
		if (initialized) {
			return isactive(pcm, length);
		} else {
			return -1;
		}
	}

	private native int stop();

	public int startRecognition(String grammar) {
		clearPending();
		if (initialized) {
			return start(grammar);
		} else {
			return -1;
		}
	}

	private native int start(String expression);

	public int feedAudio(byte data[], int length) {
		if (initialized) {
			return recognize(data, length);
		} else {
			return -1;
		}
	}

	public String fetchResult() {
		if (initialized) {
			return getResult();
		} else {
			return "";
		}
	}

	public int cancelRecognition() {
		if (initialized) {
			return cancel();
		} else {
			return -1;
		}
	}

	public void releaseResources() {
		if (initialized) {
			// The flag is cleared after release, so the wrappers stop reaching native code.
			release();
			initialized = false;
		}
	}

	public static boolean isCrcValid(String s) {
		return crcCheck(s) == RESULT_OK;
	}

	/**
	 * Several codes share a value: -2 is both ERROR_INVALID_PARAM and ERROR_TIMEOUT, and -1 equals
	 * the wrappers' uninitialized return.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_PENDING = 1;
	public static final int RESULT_DONE = 2;
	public static final int RESULT_CANCELLED = 3;
	private static final int ERROR_INVALID_PARAM = -2;
	private static final int ERROR_INVALID_STATE = -3;

	public static final int ERROR_NOT_READY = -1;
	public static final int ERROR_TIMEOUT = -2;
	public static final int ERROR_NO_MATCH = -3;
	public static final int ERROR_BUSY = -5;
	public static final int ERROR_IO = -4;
	public static final int ERROR_NETWORK = -6;
	public static final int ERROR_AUTH = -7;
	public static final int ERROR_CONFIG = -8;

	public static final int ERROR_BASE_CODE = -63600;
	public static final int ERROR_MIN_CODE = -63999;

	/**
	 * The states are consecutive, from 0 for STATE_IDLE to 9 for STATE_RESUMED.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_STARTED = STATE_IDLE + 1;
	public static final int STATE_ENDED = STATE_STARTED + 1;
	public static final int STATE_FIX_MODE = STATE_ENDED + 1;
	public static final int STATE_FIXING = STATE_FIX_MODE + 1;
	public static final int STATE_DONE = STATE_FIXING + 1;
	public static final int STATE_ERROR = STATE_DONE + 1;
	public static final int STATE_WAITING = STATE_ERROR + 1;
	public static final int STATE_PAUSED = STATE_WAITING + 1;
	public static final int STATE_RESUMED = STATE_PAUSED + 1;

	private static final int DEFAULT_INDEX = 0;
	private static final int NO_INDEX = -1;

	static {
		// If the library cannot be loaded, UnsatisfiedLinkError makes class initialization fail.
		System.loadLibrary("asrfix");
	}
}
