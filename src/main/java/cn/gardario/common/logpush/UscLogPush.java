/*
 * Wraps an analytics logging service as a lazily created single instance that reports device,
 * network and app facts as key/value events. The constructor starts the service with a key decoded
 * from preferences. If the service reports the app as not yet installed, the constructor also
 * sends install and channel events and collects device ID, operator, MAC address and IP.
 * updateData is the later entry point that re-reports network type, vendor and app version. All
 * instance events pass through setLogServiceEvent, which logs each pair locally before forwarding
 * it with the stored context.
 */
package cn.gardario.common.logpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import cn.gardario.analytics.LogService;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;

import java.util.HashMap;

public class UscLogPush {

	public static final String TAG = "USC";

	private static final String KEY_APP_KEY = "asr_service_key";
	private static final String KEY_CHANNEL = "LogPushChannelId";
	private static final String KEY_NET_STATE = "LogPushNetState";
	private static final String KEY_NET_IP = "LogPushNetIP";
	private static final String KEY_OPERATOR = "LogPushTelephonyOperator";
	private static final String KEY_DEVICE_IMEI = "LogPushDeviceIMEI";
	private static final String KEY_APP_VENDOR = "LogPushAppVendor";
	private static final String KEY_APP_VERSION = "LogPushAppVersion";
	private static final String KEY_MAC_ADDRESS = "LogPushMacAddress";
	private static final String KEY_PKG_NAME = "LogPushPackageName";
	private static final String KEY_APP_INSTALL = "LogPushAppInstall";

	/**
	 * Context kept from the first getSingelUscLogInstance call; every instance event method passes
	 * it to LogService.
	 */
	private Context mContext;
 
	private static UscLogPush mInstance;

	// 单例模式
	public static UscLogPush getSingelUscLogInstance(Context context) {
		// Only the first caller's context is kept, and later calls return the existing instance
		// whatever context they pass.
		if (mInstance == null) {
			mInstance = new UscLogPush(context);
		}
		return mInstance;
	}

	/**
	 * 私有的构造函数，只允许新建一个实例
	 * 
	 * @param context
	 */
	private UscLogPush(Context context) {
		mContext = context;
		// The key is decoded before LogService.init needs it, and it is null when the preference
		// is empty.
		String appkey = getAppkey();
		String channelId = getUmengChannel(context);
		LogService.init(context, appkey);
		LogService.setCrashReport(true);
		// markInstalled runs before the install-only events, so those events are reported once for
		// as long as the service keeps its installed mark.
		if (!LogService.isInstalled()) {
			LogService.markInstalled();
			setLogServiceEvent(KEY_APP_INSTALL, "1");
			setLogServiceEvent(KEY_CHANNEL, channelId);
			firstInit();
		}
		LogService.setDebug(true);
		LogService.setPostStrategy(context, 0, 0);
		LogUtil.i(TAG, "channelId:" + channelId);
		// getDeviceModel only writes to the local log and sends no event; on a first run firstInit
		// has already called it, so the model is logged twice.
		getDeviceModel();
	}
 
	/**
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setLogServiceEve(Context context, String key,
			String value) {
		// Takes the context explicitly and skips the local log line, so it can be called without
		// creating the singleton.
		LogService.onEvent(context, key, value);// 对一次事件的描述
	}

	// 在初始化的方法中调用
	private void firstInit() {
		getDeviceIMEI();
		getMacAddress();
		getDeviceModel();
	}

	/**
	 * 设置日志统计key， 此处为确定值
	 * 
	 * @param key
	 * @param value
	 */
	public void setLogServiceEvent(String key, String value) {
		LogUtil.i(TAG, "key: " + key + " value:" + value);
		LogService.onEvent(mContext, key, value);// 对一次事件的描述
	}

	/**
	 * 设置日志统计key，此处可以传递map类型
	 * 
	 * @param key
	 * @param map
	 */
	public void setLogServiceActionEnd(String key, HashMap map) {
		LogService.onEventMap(mContext, key, map);// 对一次事件的描述，传递map类型
	}

	/**
	 * 日志事件开始
	 * 
	 * @param key
	 */
	public void setLogServiceActionBegin(String key) {
		LogService.onEventStart(mContext, key);
	}

	/**
	 * 日志事件结束
	 * 
	 * @param Key
	 */
	public void setLogServiceActionEnd(String Key) {
		LogService.onEventEnd(mContext, Key);
	}

	/**
	 * Reports the device ID, then maps the SIM operator code to a name; "46000" and "46002" share
	 * one name, and any code outside the four listed sends no operator event.
	 */
	private void getDeviceIMEI() {
		TelephonyManager manager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			setLogServiceEvent(KEY_DEVICE_IMEI, manager.getDeviceId());
			String operator = manager.getSimOperator();
			String operatorName = null;
			if ("46000".equals(operator) || "46002".equals(operator)) {
				// 中国移动
				operatorName = "中国移动";
			} else if ("46001".equals(operator)) {
				// 中国联通
				operatorName = "中国联通";
			} else if ("46003".equals(operator)) {
				// 中国电信
				operatorName = "中国电信";
			}
			if (null != operatorName) {
				setLogServiceEvent(KEY_OPERATOR, operatorName);
			}
		}
	}

	private void getNetState() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo mobileInfo = manager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			// mobile is null when the device has no mobile network info; null never equals
			// CONNECTED, so it counts as not connected.
			State mobile = mobileInfo == null ? null : mobileInfo.getState();
			State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			// An event is sent only when exactly one of mobile or wifi is connected; both or
			// neither sends nothing.
			if (mobile == State.CONNECTED && wifi != State.CONNECTED) {
				setLogServiceEvent(KEY_NET_STATE, "Mobile");
			} else if (mobile != State.CONNECTED && wifi == State.CONNECTED) {
				setLogServiceEvent(KEY_NET_STATE, "Wifi");
			}
		}
	}

	private void getAppVendor() {
		// An empty string is sent when the vendor preference is missing.
		setLogServiceEvent(KEY_APP_VENDOR,
				PrivatePreference.getValue("project_vendor", ""));
	}

	private void getAppVersion() {
		PackageManager pm = mContext.getPackageManager();
		String pkgName = mContext.getPackageName();
		// The package name is reported before the lookup, so it is sent even if the version lookup
		// fails.
		setLogServiceEvent(KEY_PKG_NAME, pkgName);
		try {
			PackageInfo info = pm.getPackageInfo(pkgName, 0);
			setLogServiceEvent(KEY_APP_VERSION, info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void getMacAddress() {
		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (wifiInfo != null) {
				setLogServiceEvent(KEY_MAC_ADDRESS, wifiInfo.getMacAddress());
			}
			DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
			if (dhcpInfo != null) {
				setLogServiceEvent(KEY_NET_IP,
						Formatter.formatIpAddress(dhcpInfo.ipAddress));
			}
		}
	}

	private String getAppkey() {
		String result = null;
		// An empty or missing preference leaves enCoded null, so the method returns null rather
		// than an empty key.
		String value = PrivatePreference.getValue(KEY_APP_KEY, "");
		int[] enCoded = null;
		if (value != null && !value.equals("")) {
			enCoded = PrivatePreference.str2IntArray(value);
		}
		if (enCoded != null) {
			result = DeEncrypt(enCoded);
		}
		return result;
	}

	private static String DeEncrypt(int[] pwd) {
		String result = "";
		if (pwd != null) {
			char[] pwdChars = new char[pwd.length];
			for (int i = 0; i < pwd.length; i++) {
				// Each int is bit-inverted and then reduced by twice its index; for example, -100
				// at index 1 gives ~(-100) = 99, then 99 - 2 = 97, which is 'a'.
				int deCodeCh = ~pwd[i] - i - i;
				pwdChars[i] = (char) deCodeCh;
			}
			result = new String(pwdChars);
		}
		return result;
	}

	private String getUmengChannel(Context context) {
		String channel = "";
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Without metadata the channel stays "", but Bundle.getString returns null when the
			// key is absent, so null can be returned and logged.
			if (appInfo.metaData != null) channel = appInfo.metaData.getString(KEY_CHANNEL);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	private void getDeviceModel() {
		LogUtil.i(TAG, "model:" + android.os.Build.MODEL + " version: "
				+ android.os.Build.DEVICE + " product:"
				+ android.os.Build.PRODUCT + " manufacture : "
				+ android.os.Build.MANUFACTURER);
	}

	public void setDeviceScreen(String screen) {
	}

	/**
	 * Re-sends network state, vendor and app version, the values that may change after
	 * construction.
	 */
	public void updateData() {
		getNetState();
		getAppVendor();
		getAppVersion();
	}

}
