/*
 * Once init has run, holds the package name, the version name, a device identifier and the
 * manifest meta-data in static fields, and offers lookups and string helpers over them. Until init
 * has read the meta-data, getValue returns its default.
 */
package cn.gardario.preference;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The application's settings, read from the manifest's application meta-data.
 */
public class PrivatePreference {
	public static String IMEI = "";
	public static String VERSION = "";
	public static String PACKAGE = "";

	private static Bundle values = null;

	public static void init(Context context) {
		PackageManager pm = context.getPackageManager();
		PACKAGE = context.getPackageName();
		try {
			ApplicationInfo info = pm.getApplicationInfo(PACKAGE, PackageManager.GET_META_DATA);
			values = info.metaData;
			// If the package is not found, values stays null and VERSION keeps its earlier value.
			VERSION = pm.getPackageInfo(PACKAGE, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (VERSION == null) VERSION = "";
		// Falls back from the telephony device id to ANDROID_ID and then to an empty string, so
		// IMEI always ends non-null; any exception from the telephony call is swallowed.
		IMEI = null;
		try {
			IMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (IMEI == null) IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (IMEI == null) IMEI = "";
	}

	public static String getValue(String key, String def) {
		if (values == null || !values.containsKey(key)) return def;
		// A stored value of any type comes back as its String.valueOf text; for example, an
		// integer meta-data value 5 comes back as "5".
		return String.valueOf(values.get(key));
	}

	/** Parses a comma separated list of numbers; null when it holds none or a non-number. */
	public static int[] str2IntArray(String text) {
		if (text == null || text.trim().equals("")) return null;
		// Every part must parse: "1, 2,3" gives {1,2,3}, while "1,,3" gives null because its empty
		// middle part fails. A trailing comma, as in "1,2,", is dropped by split and gives {1,2}.
		String[] parts = text.split(",");
		int[] result = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				result[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	public static String transPath(String path) {
		if (path == null) return null;
		// Replaces every %sdcard% placeholder with the absolute path of the external storage root.
		return path.replace("%sdcard%", Environment.getExternalStorageDirectory().getAbsolutePath());
	}
}
