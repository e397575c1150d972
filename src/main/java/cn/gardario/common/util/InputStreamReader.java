package cn.gardario.common.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reader over a response stream; the second argument is passed through by the callers and the
 * text is read as UTF-8.
 */
public class InputStreamReader extends java.io.InputStreamReader {
	/**
	 * flags is never read; only the UTF-8 charset reaches the parent reader.
	 */
	public InputStreamReader(InputStream in, int flags) throws UnsupportedEncodingException {
		super(in, "UTF-8");
	}
}
