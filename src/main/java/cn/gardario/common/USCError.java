/*
 * Recognition error code and message; toString joins them as code;msg.
 */
package cn.gardario.common;

public class USCError {
	public int code;
	public String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return code + ";" + msg;
	}
}
