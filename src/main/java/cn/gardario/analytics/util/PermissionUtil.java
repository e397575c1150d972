/*
 * Checks a permission by short name, such as INTERNET becoming android.permission.INTERNET, for
 * the calling pid and uid seen by Binder.
 */
package cn.gardario.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		String name = "android.permission." + permission;
		return context.checkPermission(name, Binder.getCallingPid(),
				Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
