/*
 * Wraps the app's default SharedPreferences with static getters and single-value setters that take
 * the Context last. Each getter returns the supplied default when the key is absent. Each setter
 * opens its own editor and commits with apply, which updates memory at once and writes to disk in
 * the background.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceUtil {

	/**
	 * The private constructor keeps this a static-only helper.
	 */
	private PreferenceUtil() {
	}

	public static SharedPreferences getPreferences(Context context) {
		// Every method goes through this, so all reads and writes hit the one default preferences
		// file for the context's package.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Use this to batch several changes. Each put method opens its own editor, so consecutive
	 * puts are not applied together.
	 */
	public static SharedPreferences.Editor edit(Context context) {
		return getPreferences(context).edit();
	}

	public static String getString(String key, String defValue, Context context) {
		return getPreferences(context).getString(key, defValue);
	}

	public static Set<String> getStringSet(String key, Set<String> defValues, Context context) {
		return getPreferences(context).getStringSet(key, defValues);
	}

	public static int getInt(String key, int defValue, Context context) {
		// As with the other typed getters, a key stored under a different type raises
		// ClassCastException rather than returning defValue.
		return getPreferences(context).getInt(key, defValue);
	}

	public static long getLong(String key, long defValue, Context context) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static float getFloat(String key, float defValue, Context context) {
		return getPreferences(context).getFloat(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue, Context context) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putString(String key, String value, Context context) {
		edit(context).putString(key, value).apply();
	}

	public static void putStringSet(String key, Set<String> value, Context context) {
		edit(context).putStringSet(key, value).apply();
	}

	public static void putInt(String key, int value, Context context) {
		edit(context).putInt(key, value).apply();
	}

	public static void putLong(String key, long value, Context context) {
		edit(context).putLong(key, value).apply();
	}

	public static void putFloat(String key, float value, Context context) {
		edit(context).putFloat(key, value).apply();
	}

	public static void putBoolean(String key, boolean value, Context context) {
		edit(context).putBoolean(key, value).apply();
	}

	public static void clear(Context context) {
		// Removes every entry in the default file, not only the keys listed in PreferenceKeys.
		edit(context).clear().apply();
	}

	public static void remove(String key, Context context) {
		edit(context).remove(key).apply();
	}

}
