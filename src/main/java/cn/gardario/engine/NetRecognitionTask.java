/*
 * Builds a signed GET request for a text understanding query from the fields given at
 * construction, sends it once in run(), and hands the one-line body or an error to a
 * MessageListener. The parameters sit in a sorted TreeMap, so the signature and the query string
 * both list them in key order. The stopped and finished flags it checks are inherited.
 */
package cn.gardario.engine;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.preference.RecognizerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asks the understanding server about a text: GET {serverUrl}/service/iss with
 * method=iss.getTalk, signed by appSig = HEX(SHA1(secret&k1=v1&...&kn=vn&secret)) over the
 * sorted parameters. The body goes to onMessage; an empty text gives "NO_RESULT" without a
 * request. stopTask before the request also skips it; finish drops the result.
 */
class NetRecognitionTask extends BaseTask {
	private MessageListener listener;
	private String serverUrl;
	private String secret;
	/**
	 * Sorted by key, so the signed string and the query string list the parameters in the same,
	 * reproducible order; null values are never stored here.
	 */
	private TreeMap<String, String> params = new TreeMap<String, String>();

	NetRecognitionTask(MessageListener listener, String text, String serverUrl, String appKey,
			String secret, String udid, String version, String history, String latitude,
			String longitude, String city, String sendData, String context, String extraKey,
			String extraValue) {
		this.listener = listener;
		this.serverUrl = serverUrl;
		this.secret = secret;
		put("appKey", appKey);
		put("method", "iss.getTalk");
		put("v", RecognizerConfig.nluVersion);
		put("udid", udid);
		// Even with both coordinates null this stores "null,null", because the concatenation is
		// never null.
		put("gps", longitude + "," + latitude);
		put("version", version);
		put("text", text);
		put("history", history);
		put("city", city);
		put("asrText", sendData);
		put("context", context);
		// An extra pair is added only when its key is non-null; a null extraValue is then skipped
		// by put, and a key equal to a fixed one replaces that value.
		if (extraKey != null)
			put(extraKey, extraValue);
	}

	/**
	 * Skipping nulls keeps URLEncoder.encode in buildUrl from getting a null value, and it leaves
	 * the parameter out of both the request and the signature.
	 */
	private void put(String key, String value) {
		if (value != null)
			params.put(key, value);
	}

	private String buildUrl() throws Exception {
		// The signed text uses raw values while the URL carries encoded ones. For example, with
		// secret s and params a=1 and b=x y, the signed text is "s&a=1&b=x y&s" and the query is
		// "a=1&b=x+y&appSig=...".
		StringBuilder sign = new StringBuilder(secret).append("&");
		StringBuilder url = new StringBuilder(serverUrl).append("/service/iss?");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sign.append(e.getKey()).append("=").append(e.getValue()).append("&");
			url.append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8")).append("&");
		}
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(sign.append(secret).toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		// Two uppercase hex digits per byte, so the 20-byte SHA-1 digest gives a 40-character
		// appSig.
		for (byte b : digest)
			hex.append(String.format("%02X", b));
		// Each loop pass leaves a trailing '&', so appSig follows directly as the last parameter.
		return url.append("appSig=").append(hex).toString();
	}

	@Override
	public void run() {
		// This stays the answer when no request is sent: the text is null or empty, or the task
		// was stopped or finished first.
		String result = "NO_RESULT";
		String text = params.get("text");
		if (text != null && !text.equals("") && !stopped && !finished) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
				conn.setConnectTimeout(RecognizerConfig.netGetResultTimeout);
				// The same timeout bounds the connect and each read.
				conn.setReadTimeout(RecognizerConfig.netGetResultTimeout);
				// Only HTTP 200 gives a body; any other status answers "".
				result = "";
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; )
						out.write(buf, 0, n);
					in.close();
					// Carriage returns and newlines are removed, so the listener gets the body as
					// a single line.
					result = new String(out.toByteArray(), "UTF-8").replaceAll("[\r\n]", "");
				}
				conn.disconnect();
			} catch (Exception e) {
				// Any failure, from building the URL to reading the body, reports one fixed error
				// and returns, so onMessage is not called.
				if (!finished && listener != null)
					listener.onError(new ErrorUtil(-100002, "语义服务器访问异常"));
				return;
			}
		}
		// A finish during the request drops the result here; a stop after the request has begun
		// does not.
		if (!finished && listener != null)
			listener.onMessage(result);
	}
}
