/*
 * Streams a file through an MD5 digest in 10240-byte chunks and compares the hex digest with the
 * expected sum, ignoring case. Any exception, such as a missing file, is printed and reported as
 * false, and the stream is closed in every case.
 */
package cn.gardario.vui.wakeup;

import cn.gardario.vui.recognizer.session.SignUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Compares the MD5 of a file with a hex sum given in either case.
 */
public class Md5Checker {
	public static boolean check(String md5, File file) {
		FileInputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[1024 * 10];
			int readLen;
			while ((readLen = in.read(buf)) > 0) {
				md.update(buf, 0, readLen);
			}
			return SignUtil.toHex(md.digest()).equalsIgnoreCase(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
