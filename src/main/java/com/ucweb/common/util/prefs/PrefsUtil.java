/*
 * Reads and writes one boolean per key in a private SharedPreferences file named by the caller;
 * each call looks the file up again by that name.
 */
package com.ucweb.common.util.prefs;

import android.content.Context;

/**
 * Boolean values in a named SharedPreferences file.
 */
public final class PrefsUtil {

    private PrefsUtil() {
    }

    public static boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        // apply() writes to disk in the background, but the new value is visible to getBoolean at
        // once.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
