package cn.gardario.vui.wakeup;

/**
 * Passes every call to WakeUpJni and returns -1, or an empty string for getResult, when engine is
 * null.
 */
public class WakeUpEngine {
	private WakeUpJni engine;

	public WakeUpEngine() {
		engine = null;
		engine = new WakeUpJni();
	}

	public int start(String s, String s1, String s2) {
		if (engine == null) {
			return -1;
		} else {
			return engine.start(s, s1, s2);
		}
	}

	public int init(String s, short value) {
		if (engine == null) {
			return -1;
		} else {
			return engine.init(s, value);
		}
	}

	/**
	 * Forwards to the native recognize call with the caller's data and count.
	 */
	public int feedAudio(byte data[], int i) {
		if (engine == null) {
			return -1;
		} else {
			return engine.recognize(data, i);
		}
	}

	public String getResult() {
		if (engine == null) {
			return "";
		} else {
			return engine.getResult();
		}
	}

	public int stop() {
		if (engine == null) {
			return -1;
		} else {
			return engine.stop();
		}
	}

	public void release() {
		if (engine != null) {
			engine.release();
		}
	}
}
