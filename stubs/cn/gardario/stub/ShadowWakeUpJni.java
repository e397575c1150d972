package cn.gardario.stub;

import cn.gardario.vui.wakeup.WakeUpJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native wake-word engine (a Robolectric shadow of WakeUpJni, not the real
 * engine). A run or test says what is spoken with speak("word,score"); once audio has been fed after
 * start, the engine hears it when the word is one of the command words given to start, and
 * otherwise hears nothing.
 */
@Implements(WakeUpJni.class)
public class ShadowWakeUpJni {
	private static volatile String spoken = "";
	private String commands;
	private String result = "";

	public static void speak(String wordAndScore) {
		spoken = wordAndScore;
	}

	@Resetter
	public static void reset() {
		spoken = "";
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int init(String modelDir, short value) {
		return 0;
	}

	@Implementation
	protected int start(String s, String commands, String s2) {
		this.commands = "#" + commands;
		return 0;
	}

	@Implementation
	protected int recognize(byte[] data, int length) {
		if (commands == null || length <= 0) {
			return -1;
		}
		String heard = spoken;
		if (!heard.equals("") && commands.contains("#" + heard.split(",")[0] + "#")) {
			result = heard;
			spoken = "";
		}
		return 0;
	}

	@Implementation
	protected String getResult() {
		String heard = result;
		result = "";
		return heard;
	}

	@Implementation
	protected int stop() {
		commands = null;
		return 0;
	}

	@Implementation
	protected int release() {
		commands = null;
		return 0;
	}
}
