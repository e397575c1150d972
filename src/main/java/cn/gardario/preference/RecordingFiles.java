/*
 * Collects static recording state: target directories, the wake-up word list, test commands read
 * from preferences, and shared formatters for hour and date-time strings. init must run first,
 * because it stores the Context and builds wakeupDirectory under the app's files directory.
 * openRecordingStream builds its paths from recordingDirectory, which init does not set.
 */
package cn.gardario.preference;

import android.content.Context;

import cn.gardario.common.FileTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordingFiles {
	public static boolean recordingEnabled = false;
	public static List wakeupList;
	public static List testCommands;

	private static Context context = null;

	public static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy_MM_dd_HH", Locale.getDefault());
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static String wakeupDirectory = ""; 
	public static String recordingDirectory = "";

	/**
	 * Open recording stream
	 * 
	 * @param baseName
	 *            base name of the recording file
	 * @param suffix
	 *            recording file suffix
	 * @param append
	 *            whether append
	 * @return openedRecordingStream
	 */
	public static FileOutputStream openRecordingStream(String baseName, String suffix, boolean append) {
		String recordingPath = recordingDirectory + File.separator;
		FileTool.isPathValid(recordingPath);
		File file = null;
		// Only the suffixes .pcm and .txt are matched. With baseName "rec" and ".pcm" the file is
		// recordingDirectory/rec.pcm, and append chooses between continuing at the end of the file
		// and truncating it.
		if (suffix.equals(".pcm")){
			file = new File(recordingPath, baseName + ".pcm");
		} else if (suffix.equals(".txt")){
			file = new File(recordingPath, baseName + ".txt");
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}
	
	public static String currentHourString() {
		return hourFormat.format(new Date(System.currentTimeMillis()));
	}

	public static void init(Context _context) {
		context = _context;
		wakeupDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "GardaRio/wakeup/";
		String testCommand = PrivatePreference.getValue("test_command", "");
		// Arrays.asList gives a fixed-size list backed by the split array, so add or remove on
		// testCommands throws. For example, "a,b" becomes [a, b].
		String[] commands = testCommand.split(",");
		testCommands = Arrays.asList(commands);
	}
	
	public static String currentDateTime() {
		return dateTimeFormat.format(new Date(System.currentTimeMillis()));
	}
	
	public static void setWakeupList(List wakeupStrings) {
		// A null or empty list is ignored, and the previous wakeupList is kept.
		if (wakeupStrings != null && wakeupStrings.size() > 0) {
			wakeupList = wakeupStrings;
		}
	}
}
