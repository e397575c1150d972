/*
 * Forwards each call to a WakeUpJni created in the constructor, with feedAudio passed on as
 * recognize.
 */
package cn.gardario.vui.wakeup;

public class WakeUpEngine {
	private WakeUpJni engine;

	public WakeUpEngine() {
		engine = new WakeUpJni();
	}

	public int start(String s, String commands, String s2) {
		// Each method returns -1, or an empty string for getResult, when engine is null; the field
		// is only assigned in the constructor.
		if (engine == null) {
			return -1;
		} else {
			return engine.start(s, commands, s2);
		}
	}

	public int init(String modelDir, short value) {
		if (engine == null) {
			return -1;
		} else {
			return engine.init(modelDir, value);
		}
	}

	public int feedAudio(byte data[], int length) {
		if (engine == null) {
			return -1;
		} else {
			return engine.recognize(data, length);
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
