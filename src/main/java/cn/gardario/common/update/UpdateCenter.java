/*
 * Builds an update-check URL from vendor, type, package, version and udid and fetches it on a new
 * thread, reporting to an IUpdateListener. Setters ignore null or empty strings and trim the rest,
 * and setTimeout ignores values that are not positive. update clears the cancel flag, then runs
 * onUpdateStart, the GET, and onResult or onError, all on the worker thread. cancel only sets a
 * flag that is checked before the request and before each report, so a request already running
 * finishes but its outcome is dropped.
 */
package cn.gardario.common.update;

import android.text.TextUtils;

import cn.gardario.common.DataTool;
import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.common.util.ErrorUtil;

public class UpdateCenter {

	public static final String TAG = "UpdateCenter";
	int mTimeout = 10000;
	String mDomain = "http://update.example:8080/update/update.php";
	/**
	 * getParams fills {0} through {4} in order with vendor, type, package, version and udid.
	 */
	private String PARAMS_FORMAT = "vendor={0}&type={1}&package={2}&version={3}&udid={4}";
	private String mVendor = "";
	private String mType = "";
	private String mPackage = "";
	private String mVersion = "";
	private String mUdid = "";
	IUpdateListener mUpdateListener = null;
	/**
	 * Written by the caller's thread and read by the worker thread that update starts.
	 */
	boolean mCancelMark = false;

	final String getParams() {
		return DataTool.formatString(PARAMS_FORMAT, mVendor, mType, mPackage,
				mVersion, mUdid);
	}

	public void cancel() {
		mCancelMark = true;
	}

	public void setDomain(String domain) {
		if (domain != null && !domain.equals("")) {
			mDomain = domain.trim();
		}
	}

	public void setListener(IUpdateListener listener) {
		mUpdateListener = listener;
	}

	public void setPackage(String packageName) {
		if (packageName != null && !packageName.equals("")) {
			this.mPackage = packageName.trim();
		}
	}

	public void setTimeout(int time) {
		// For example, setTimeout(0) keeps the current value, which starts at 10000.
		mTimeout = time <= 0 ? mTimeout : time;
	}

	public void setType(String type) {
		if (type != null && !type.equals("")) {
			mType = type.trim();
		}
	}

	public void setUdid(String udid) {
		if (udid != null && !udid.equals("")) {
			this.mUdid = udid.trim();
		}
	}

	public void setVendor(String vendor) {
		if (vendor != null && !vendor.equals("")) {
			mVendor = vendor.trim();
		}
	}

	public void setVersion(String version) {
		if (version != null && !version.equals("")) {
			mVersion = version.trim();
		}
	}

	public void update() {
		mCancelMark = false;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// setDomain("  ") trims to "", so this check can still fire; it reports error
				// -110001 and starts no request.
				if (mDomain == null || mDomain.equals("")) {
					if (mUpdateListener != null) {
						mUpdateListener.onError(new ErrorUtil(
								-110001, "未指定自动更新服务地址"));
					}
					return;
				}

				String urlOfGet = mDomain + "?" + getParams();
				String result = "";
				if (!TextUtils.isEmpty(urlOfGet)) {
					if (mUpdateListener != null) {
						mUpdateListener.onUpdateStart();
					}
					// If cancelled before the request, nothing is fetched, and the check before
					// onResult also suppresses the empty result.
					if (!mCancelMark) {
						try {
							result = DefaultHttpRequest.getHttpResponse(
									urlOfGet, "GET", mTimeout);
						} catch (Exception e) {
							e.printStackTrace();
							// A timeout or I/O failure reports -110002 unless cancelled, and the
							// return skips onResult.
							if (mUpdateListener != null && !mCancelMark) {
								mUpdateListener.onError(new ErrorUtil(
										-110002,
										"自动更新服务访问超时，请检查网络后再试"));
							}
							return;
						}
					}
				}
				// A non-200 reply still reaches onResult, as an empty string.
				if (!mCancelMark && mUpdateListener != null) {
					mUpdateListener.onResult(result);
				}
			}
		}).start();

	}
}
