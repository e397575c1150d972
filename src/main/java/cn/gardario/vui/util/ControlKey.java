package cn.gardario.vui.util;

/**
 * Remote control keys sent from the control side to the server.
 */
public enum ControlKey {
	/**
	 * Adding or reordering keys changes their ordinal() values and the order values() returns.
	 */
	Back, Up, Down, Left, Right, Center, Home, Menu
}
