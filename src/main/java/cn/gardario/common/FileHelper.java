/*
 * Writes a string or bytes to one fixed path, either appending or overwriting. Parent folders are
 * created first, and a failure returns false instead of throwing.
 */
package cn.gardario.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.gardario.common.util.LogUtil;

public class FileHelper {
	private String path;

	public FileHelper(String path) {
		this.path = path;
	}

	public boolean writeToFile(String text, boolean append) {
		try {
			// The encoding exception is an IOException, so it lands in this catch.
			return writeToFile(text.getBytes("UTF-8"), append);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean writeToFile(byte[] data, boolean append) {
		File file = new File(path);
		// The mkdirs result is ignored; a folder that is still missing fails at the open below.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, append);
			fos.write(data);
			return true;
		} catch (IOException e) {
			LogUtil.e("FileHelper", "write " + path + " failed: " + e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
