/*
 * Binds Java calls to the native "wakeup" library, which is loaded when the class initializes; if
 * the library cannot be found, that initialization fails with an UnsatisfiedLinkError.
 */
package cn.gardario.vui.wakeup;

/**
 * Java binding of the native wake-word engine.
 */
public class WakeUpJni {

	public native int init(String modelDir, short value);

	public native int start(String s, String commands, String s2);

	public native int recognize(byte[] data, int length);

	public native String getResult();

	public native int stop();

	public native int release();

	static {
		System.loadLibrary("wakeup");
	}
}
