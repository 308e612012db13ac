/*
 * Thin wrapper over the app's default SharedPreferences for string values; a missing key reads as
 * an empty string, the same as a stored empty value.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Default-preferences helper; holds the channel under "SD".
 */
public class PreferenceUtils {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the next getString sees the new value at
        // once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
