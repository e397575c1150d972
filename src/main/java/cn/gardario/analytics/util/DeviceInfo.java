/*
 * Reports device identity and network state through a lazily created singleton. init must run
 * first: it stores the context and system services that the permission checks and lookups use, and
 * sets the static deviceId. Network lookups fall back to -1 or null when ACCESS_NETWORK_STATE is
 * not granted, and the static fields are read by other classes such as LogData.
 */
package cn.gardario.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private Context context;
	private boolean initialized = false;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	static DeviceInfo instance;
	
	public static String deviceId = "";
	public static String os = "android";
	public static String model = "";

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * Returns null without the permission, which makes getConnectionType report -1.
	 */
	private NetworkInfo getActiveNetworkInfo() {
		if (connectivityManager != null
				&& PermissionUtil.hasPermission(context, "ACCESS_NETWORK_STATE")) {
			return connectivityManager.getActiveNetworkInfo();
		}
		return null;
	}

	public void init(Context context) {
		if (initialized || context == null) {
			return;
		}

		this.context = context;
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		deviceId = getDeviceId(context);
		initialized = true;
	}

	/**
	 * 获取设备的deviceId 优先使用IMEI 若IMEI不存在，则用ANDROID_ID 若ANDROID_ID不存在，则使用 MAC addr
	 * 若无法获取 WiFi 连接信息，则为: unknow android device
	 */
	public String getDeviceId(Context context) {
		String deviceId = "";
		if (telephonyManager != null
				&& PermissionUtil.hasPermission(context, "READ_PHONE_STATE")) {
			deviceId = telephonyManager.getDeviceId();
		}

		if (null == deviceId || "".equals(deviceId)
				|| deviceId.equals("000000000000000")) {
			deviceId = Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}

		// A Wi-Fi MAC is returned as is without the empty checks; the text fallback applies only
		// when no WifiManager or connection info is available.
		if (null == deviceId || "".equals(deviceId)
				|| deviceId.equals("000000000000000")) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					return info.getMacAddress();
				}
			}
			deviceId = "unknow android device";
		}

		return deviceId;
	}

	/**
	 * With INTERNET but without ACCESS_NETWORK_STATE the state can't be read, so the device is
	 * assumed online.
	 */
	public boolean isOnline() {
		if (PermissionUtil.hasPermission(context, "INTERNET")) {
			if (!PermissionUtil.hasPermission(context, "ACCESS_NETWORK_STATE")) {
				return true;
			} else {
				NetworkInfo networkInfo = getActiveNetworkInfo();
				return networkInfo != null && networkInfo.isAvailable();
			}
		} else {
			return false;
		}
	}

	public boolean isMobile() {
		return getConnectionType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Mobile links report the telephony subtype, or 0 if there is no TelephonyManager; other types
	 * are offset by 1000, so Wi-Fi (type 1) gives 1001 and no active network (-1) gives 999.
	 */
	public int getNetworkType() {
		int nType = getConnectionType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			if (telephonyManager != null) {
				nType = telephonyManager.getNetworkType();
			}
		} else {
			nType += 1000;
		}
		return nType;
	}

	public int getConnectionType() {
		NetworkInfo networkInfo = getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.getType();
		} else {
			return -1;
		}
	}
}
