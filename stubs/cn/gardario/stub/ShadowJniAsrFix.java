package cn.gardario.stub;

import cn.gardario.asrfix.JniAsrFix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A stand-in for the native offline engine behind JniAsrFix (libasrfix), not the real thing: a
 * Robolectric shadow that skips System.loadLibrary. It takes any model; compiling writes the
 * grammar (JSGF and slot data) to the output file, and start loads it. After it has been fed
 * audio it hears what hear() set, in the engine's format (alternatives, then a score line, tags
 * kept), as long as every slot value in it (<_Name_>value</_Name_>) is in the grammar; with
 * nothing set it hears nothing. fail() makes recognize return an engine error code; cancels counts
 * cancel calls; reset() clears all three.
 */
@Implements(JniAsrFix.class)
public class ShadowJniAsrFix {
	private static final Pattern SLOT = Pattern.compile("<_(\\w+)_>(.*?)</_\\1_>");
	private static volatile String heard;
	private static volatile int error;
	public static volatile int cancels;
	private String grammar = "";
	private int fed;

	public static void hear(String result) {
		heard = result;
	}

	public static void fail(int code) {
		error = code;
	}

	public static void reset() {
		heard = null;
		error = 0;
		cancels = 0;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int init(String modelName, short param) {
		return 0;
	}

	@Implementation
	protected void release() {
	}

	@Implementation
	protected int start(String expression) {
		fed = 0;
		try {
			grammar = new String(Files.readAllBytes(new File(expression).toPath()), "UTF-8");
		} catch (IOException e) {
			grammar = "";
		}
		return 0;
	}

	@Implementation
	protected int recognize(byte[] data, int length) {
		fed += length;
		return error;
	}

	@Implementation
	protected int cancel() {
		cancels++;
		return 0;
	}

	@Implementation
	protected int stop() {
		return 0;
	}

	@Implementation
	protected String getResult() {
		String result = heard;
		if (fed == 0 || result == null) return "";
		for (Matcher m = SLOT.matcher(result); m.find(); ) {
			if (!grammar.contains(m.group(2))) return "";
		}
		return result;
	}

	@Implementation
	protected static long initUserDataCompiler(String modelPath) {
		return 1;
	}

	@Implementation
	protected static void destroyUserDataCompiler(long compiler) {
	}

	@Implementation
	protected static int compileUserData(long compiler, String jsgf, String data, String dest) {
		return write(dest, jsgf + "\n" + data);
	}

	@Implementation
	protected static int compileDecodeNet(String source, String dest) {
		return write(dest, source);
	}

	private static int write(String path, String text) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes("UTF-8"));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
