/*
 * A code and message pair for reporting errors; toString joins them as "code;message".
 */
package cn.gardario.common.util;

public class ErrorUtil {
	public int code;
	public String message;

	public ErrorUtil(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ";" + message;
	}
}
