/*
 * Holds app identity in static fields filled once by init; getVersionName returns an empty string
 * when the package lookup fails or yields no version.
 */
package cn.gardario.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfo {
	public static String versionName = "";
	public static String packageName = "";
	public static String appName = "";
	/**
	 * init never sets appKey; it stays empty unless assigned.
	 */
	public static String appKey = "";

	private static boolean initialized = false;

	public static String getVersionName(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (version != null) {
			return version;
		} else {
			try {
				return "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return version;
	}


	public static void init(Context context) {
		// A null context leaves initialized false, so a later call with a context still fills the
		// fields.
		if (initialized || context == null) {
			return;
		}

		packageName = context.getPackageName();

		ApplicationInfo applicationInfo = context.getApplicationInfo();
		if (applicationInfo != null) {
			appName = applicationInfo.name;
		}

		versionName = getVersionName(context);

		initialized = true;
	}
}
