/*
 * Stores, reads and removes strings in a single private preferences file named "config".
 */
package telnoza.com.cn.peixunjia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved strings (login, user fields, caches of lists).
 */
public class SharedPreferencesUtil {
    private static final String NAME = "config";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        // commit writes synchronously before returning, so a read straight after sees the saved
        // value, at the cost of blocking the calling thread on disk.
        preferences(context).edit().putString(key, value).commit();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void removeStringData(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }
}
