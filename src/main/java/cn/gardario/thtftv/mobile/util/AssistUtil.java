/*
 * Static helpers for a debug log file, a single vibration and a one-key JSON lookup; each method
 * catches and prints its own exceptions instead of throwing, so callers get no sign of failure.
 */
package cn.gardario.thtftv.mobile.util;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistUtil {
	public static final String TAG = "IOUtil";
	/**
	 * Appends one line (time, five spaces, content, CRLF) as UTF-8 to result.txt under external
	 * storage, creating the file first if needed; createNewFile throws IOException when the
	 * folders above it are absent, and that is only printed.
	 */
	public static void appendResult(long time, String content){
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/VoiceAssistant/debug/wav/result.txt");
		FileOutputStream outputStream = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file, true);
			OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
			out.write(time+"     " + content + "\r\n");
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Vibrates the device once.
	 */
	public static void shake(Context context) {
	    Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);      
	    // The first value is a 100 ms delay and the second a 200 ms vibration; repeat index -1
	    // plays the pattern once.
	    long[] pattern = {100, 200}; 
	    vibrator.vibrate(pattern, -1);
	}
	
	/**
	 * getString throws JSONException both for text that is not a JSON object and for a missing
	 * key, so either case returns the empty initial value.
	 */
	public static String getJsonValue(String json ,String key){
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			value = jsonObject.getString(key);

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
