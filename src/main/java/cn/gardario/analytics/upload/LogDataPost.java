/*
 * Runs as a thread that drains stored log rows to the server in zipped batches. Each pass builds a
 * LogData, lets the log table fill it, posts it with identity headers and a signature, and deletes
 * the sent rows only after an HTTP 200, so a failed batch stays stored. The static failCount is
 * shared with other code: it resets on success, rises on failure and is set to 3 when nothing is
 * left; the next post is scheduled only when the run ends without error.
 */
package cn.gardario.analytics.upload;

import cn.gardario.analytics.storage.LogConfig;
import cn.gardario.analytics.storage.LogDataTable;
import cn.gardario.analytics.util.DeviceInfo;
import cn.gardario.analytics.util.LogUtil2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogDataPost extends Thread {
	public static String url = "http://log.analytics.example/co";
	public static int readTimeout = 20 * 1000;
	public static int connectTimeout = 10 * 1000;
	public static int failCount = 0;

	public LogDataPost() {
	}

	public boolean postLog(LogData logData) {
		HttpURLConnection uc = null;
		try {
			URL u = new URL(url);
			uc = (HttpURLConnection) u.openConnection();
			uc.setRequestMethod("POST");
			uc.setRequestProperty("id", logData.deviceId);
			uc.setRequestProperty("key", logData.appKey);
			uc.setRequestProperty("os", logData.os);
			uc.setRequestProperty("sv", logData.sdkVersion);
			uc.setRequestProperty("an", logData.packageName);
			uc.setRequestProperty("av", logData.appVersion);
			uc.setRequestProperty("net", logData.networkType);
			uc.setRequestProperty("st", logData.sign());

			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setConnectTimeout(connectTimeout);
			uc.setReadTimeout(readTimeout);

			OutputStream out = uc.getOutputStream();
			out.write(logData.toBytes());
			out.flush();
			out.close();

			int responseCode = uc.getResponseCode();

			// Any status other than 200, including other 2xx codes, is treated as failure.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (Exception e) {
			LogUtil2.printStackTrace(e);
		} finally {
			if (uc != null)
				uc.disconnect();
		}
		return false;
	}

	@Override
	public void run() {
		super.run();

		LogDataTable logTable = LogDataTable.getInstance();
		if (logTable == null) {
			LogUtil2.error("LogDataPost.run logData == null");
			return;
		}

		boolean postError = false;
		while (true) {
			LogData logData = new LogData();
			logData.networkType = "" + DeviceInfo.getInstance().getNetworkType();
			int count = logTable.exportJson(logData);
			if (count <= 0) {
				// nothing left to upload: counts as success
				postError = false;
				failCount = 3;
				break;
			}

			postError = !postLog(logData);

			// A failed post ends the run at once without scheduling a next post.
			if (postError) {
				failCount++;
				break;
			}

			logTable.deleteBefore(logData.lastId);
			failCount = 0;
		}

		if (!postError)
			LogConfig.getInstance().scheduleNextPost();
	}
}
