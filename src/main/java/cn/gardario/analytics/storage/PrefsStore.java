/*
 * Thin wrapper over the default SharedPreferences: bind must run before any get or put, because
 * prefs stays null until then.
 */
package cn.gardario.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
    protected SharedPreferences prefs;// 通过SharedPreferences将数据保存于文件里

    public PrefsStore() {
    }

    public void bind(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void putInt(String key, int val) {
        // commit writes synchronously before returning, and each put saves its single key on its
        // own.
        prefs.edit().putInt(key, val).commit();
    }

    public void putLong(String key, long val) {
        prefs.edit().putLong(key, val).commit();
    }

    public void putBoolean(String key, boolean val) {
        prefs.edit().putBoolean(key, val).commit();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
