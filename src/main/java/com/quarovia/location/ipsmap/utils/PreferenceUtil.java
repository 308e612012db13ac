package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Thin wrappers over the context's default SharedPreferences. A getter throws ClassCastException
 * if the key holds a different type.
 */
public class PreferenceUtil {

	private PreferenceUtil() {
	}

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Use this to batch several changes. Each put2 method opens its own editor, so consecutive
	 * puts are not applied together.
	 */
	public static SharedPreferences.Editor edit2(Context context) {
		return getPreferences(context).edit();
	}

	public static String getString2(String key, String defValue, Context context) {
		return getPreferences(context).getString(key, defValue);
	}

	/**
	 * The returned set must not be modified. Copy it before changing it and writing it back.
	 */
	public static Set<String> getStringSet2(String key, Set<String> defValues, Context context) {
		return getPreferences(context).getStringSet(key, defValues);
	}

	public static int getInt2(String key, int defValue, Context context) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static long getLong2(String key, long defValue, Context context) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static float getFloat2(String key, float defValue, Context context) {
		return getPreferences(context).getFloat(key, defValue);
	}

	public static boolean getBoolean2(String key, boolean defValue, Context context) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putString2(String key, String value, Context context) {
		// apply makes the value readable at once but writes to disk in the background, with no
		// result reported.
		edit2(context).putString(key, value).apply();
	}

	public static void putStringSet2(String key, Set<String> value, Context context) {
		edit2(context).putStringSet(key, value).apply();
	}

	public static void putInt2(String key, int value, Context context) {
		edit2(context).putInt(key, value).apply();
	}

	public static void putLong2(String key, long value, Context context) {
		edit2(context).putLong(key, value).apply();
	}

	public static void putFloat2(String key, float value, Context context) {
		edit2(context).putFloat(key, value).apply();
	}

	public static void putBoolean2(String key, boolean value, Context context) {
		edit2(context).putBoolean(key, value).apply();
	}

	/**
	 * Removes every key in the default preferences, including keys not listed in PreferenceKeys.
	 */
	public static void clear2(Context context) {
		edit2(context).clear().apply();
	}

	public static void remove2(String key, Context context) {
		edit2(context).remove(key).apply();
	}

}
