/*
 * start copies the url and path, then a new thread fetches with 10-second timeouts and streams the
 * body to the file in 10 KB reads. It reports completion, or an ErrorUtil with code -110003 on any
 * failure. Every callback runs on that download thread, and the listener field is read afresh at
 * each call.
 */
package cn.gardario.common.download;

import cn.gardario.common.FileTool;
import cn.gardario.common.util.ErrorUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url to a file on its own thread, reporting start, progress and the finished path.
 */
public class DownloadCenter {

	private String mUrl = "";
	private String mFilePath = "";
	IDownloadListener mDownloadListener = null;

	public void setListener(IDownloadListener listener) {
		mDownloadListener = listener;
	}

	public void setFilePath(String path) {
		mFilePath = path;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Later setUrl or setFilePath calls do not affect a download already running. Each call starts
	 * another thread.
	 */
	public void start() {
		final String url = mUrl;
		final String path = mFilePath;
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadStart();
				}
				FileOutputStream out = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					// This is -1 when the server sends no length, so onProgress then receives -1
					// as total.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					// The result is ignored; a folder that cannot be made fails at the open below
					// and goes to onError.
					FileTool.isPathValid(path);
					out = new FileOutputStream(path);
					byte[] buf = new byte[1024 * 10];
					long downloaded = 0;
					int readLen;
					while ((readLen = in.read(buf)) > 0) {
						out.write(buf, 0, readLen);
						downloaded += readLen;
						if (mDownloadListener != null) {
							mDownloadListener.onProgress(downloaded, total);
						}
					}
					in.close();
					out.close();
					// Set to null so the finally block does not close the stream a second time.
					out = null;
					if (mDownloadListener != null) {
						mDownloadListener.onDownloadComplete(path);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mDownloadListener != null) {
						mDownloadListener.onError(new ErrorUtil(-110003, "更新文件下载失败：" + e.getMessage()));
					}
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}).start();
	}
}
