package cn.gardario.common;

import java.io.File;

import android.os.Environment;

public class FileTool {

	/** Creates every folder up to the last separator of the path. */
	public static boolean isPathValid(String path) {
		if (path == null) return false;
		int end = path.lastIndexOf(File.separatorChar);
		// No separator, or only a leading one as in "/a", leaves no folder to make.
		if (end <= 0) return true;
		File dir = new File(path.substring(0, end));
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
