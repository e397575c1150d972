/*
 * Runs one semantic request on its own thread. run builds a signed URL through TalkServiceRequest
 * from the text, the history and a "longitude,latitude" location, fetches it with request, and
 * reports the body to the ResultListener. The listener must be set before start, or the outcome is
 * dropped. stopped and cancelled are checked before the request, and cancelled is checked again
 * before reporting.
 */
package cn.gardario.vui.recognizer.session;

import android.text.TextUtils;
import android.util.Log;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.InputStreamReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OnlinePvrThread extends CancelableThread {
	
	/**
	 * Used as both connect and socket timeout, which HttpConnectionParams takes in milliseconds.
	 */
	private int timeout = 500000;
	private String text;
	private String serverUrl;
	private String appKey;
	private String signKey;
	private String udid;
	private String version;
	private String longitude;
	private String latitude;
	private String history;
	private ResultListener listener = null;
	
	public OnlinePvrThread(String text, String serverUrl, String appKey, String signKey, 
							String udid, String version, String history, String longitude, String latitude) {
		this.text = text;
		this.serverUrl = serverUrl;
		this.appKey = appKey;
		this.signKey = signKey;
		this.udid = udid;
		this.version = version;
		this.history = history;
		this.longitude = longitude;
		this.latitude = latitude;
	}

    /**
     * Builds a fresh client for each call and shuts its connection manager down afterwards, so no
     * connection is reused between requests.
     */
    public static String request(String url, final String method, int timeout) throws IOException {
        HttpUriRequest req = null;
        Log.d("OnlinePVRThread", "getHttpResponse:method " + method + ",url " + url
                + ",timeout " + timeout);
        // Only GET, POST and DELETE are accepted; any other method throws a RuntimeException
        // before a connection is made.
        if ("GET".equals(method)) {
            req = new HttpGet(url);
        } else if ("POST".equals(method)) {
            req = new HttpPost(url);
        } else if ("DELETE".equals(method)) {
            req = new HttpDelete(url);
        } else {
            throw new RuntimeException("Method illegal!");
        }
        // 超时设置
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);

        HttpClient client = new DefaultHttpClient(httpParams);
        BufferedReader buffReader = null;
        InputStream inputStream = null;
        StringBuilder strBuilder = new StringBuilder();
        try {
            HttpResponse response = client.execute(req);
            // A non-200 status raises no error here: the method then returns an empty string.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                inputStream = response.getEntity().getContent();
                buffReader = new BufferedReader(new InputStreamReader(inputStream, 3));
                String line = null;
                // readLine drops line breaks, so a multi-line body comes back as one joined line.
                while ((line = buffReader.readLine()) != null) {
                    strBuilder.append(line);
                }
            }
        } finally {
            // Cleanup runs even when execute throws, and close failures are only printed, so the
            // original exception still propagates.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            client.getConnectionManager().shutdown();
        }
        return strBuilder.toString();
    }

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Stays NO_RESULT when the URL is empty (empty text) or the thread was stopped or
		// cancelled before the request.
		String result = "NO_RESULT";
		TalkServiceRequest request = new TalkServiceRequest(serverUrl, appKey, signKey, udid, version, longitude + "," + latitude);
		String url = request.buildUrl("1.0", text, history);
		if(!TextUtils.isEmpty(url) && !stopped && !cancelled){
			try {
				result = request(url, "GET", timeout);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request is reported with type 1 and code -100002, and no result
				// follows.
				if (listener != null) {
					listener.onError(1, new ErrorUtil(-100002,
									"\u8bed\u4e49\u670d\u52a1\u5668\u8bbf\u95ee\u5f02\u5e38"));
				}
				return;
			}
		}
		// A cancel during the request drops the response; stopped alone does not.
		if(!cancelled && listener != null){
			listener.onResult(result);
		}
	}
}
