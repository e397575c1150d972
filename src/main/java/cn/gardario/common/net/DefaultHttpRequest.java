/*
 * Sends one blocking HTTP request through a fresh Apache client per call and returns the body of a
 * 200 response as a single string. Only GET, POST and DELETE are accepted; any other method throws
 * RuntimeException before a connection is made. The connect timeout is fixed at 6000 ms and the
 * read timeout comes from the caller. IOExceptions are rethrown unchanged but undeclared, so
 * callers must catch Exception.
 */
package cn.gardario.common.net;

import android.util.Log;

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

public class DefaultHttpRequest {

	public static final String TAG = "DefaultHttpRequest";
	private final static int DEFAULT_CONNECT_TIMEOUT = 6000; // 默认连接超时时间

	public static String getHttpResponse(String url, String method,
			int timeout) {
		StringBuilder content = new StringBuilder();
		InputStream is = null;
		HttpUriRequest request = null;
		BufferedReader reader = null;

		Log.d(TAG, "getHttpResponse:method " + method + ",url " + url
				+ ",soTimeout " + timeout);

		if ("GET".equals(method)) {
			request = new HttpGet(url);
		} else if ("POST".equals(method)) {
			request = new HttpPost(url);
		} else if ("DELETE".equals(method)) {
			request = new HttpDelete(url);
		} else {
			throw new RuntimeException("Method illegal!");
		}
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				DEFAULT_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		try {
			HttpResponse response = httpClient.execute(request);
			// A non-200 response reads nothing, so it returns "" exactly like an empty body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				is = response.getEntity().getContent();

				reader = new BufferedReader(new InputStreamReader(is, 3));
				String line;
				// readLine drops line terminators, so multi-line bodies are joined with no
				// separators.
				while ((line = reader.readLine()) != null) {
					content.append(line);
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The client is built per call and never reused, so its connection manager is shut
			// down on every path.
			httpClient.getConnectionManager().shutdown();
		}

		return content.toString();
	}

	// 不声明受检异常，原样向调用者抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
