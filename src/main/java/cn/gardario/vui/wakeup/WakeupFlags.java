/*
 * Holds a static ready flag shared by all instances; RecognitionThread sets it.
 */
package cn.gardario.vui.wakeup;

public class WakeupFlags {
	public static boolean ready = true;
	private boolean initialized = true;
}
