/*
 * Typed get and put over the private "share_data" preferences file, plus a one-time versioned
 * migration. put picks the typed setter by the value's runtime class, and get picks the typed
 * getter by the default's class. A value must therefore be read with a default of the same type it
 * was stored with. Call migrateIfNeeded before any get so old string values are already converted.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper that stores and reads a value by the type of the value or default.
 */
public class SharedPrefsUtils {

    public static final String FILE_NAME = "share_data";
    private static final String KEY_VERSION = "prefs_version";
    private static final int VERSION = 1;

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Strings and every other object, null included, are stored through String.valueOf, so
            // null is saved as the text "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObject);
        }
        // A String or null default ends here; a default of any other type throws
        // ClassCastException on the cast.
        return prefs.getString(key, (String) defaultObject);
    }

    /**
     * Older versions kept every value as a string; values of other types are rewritten as int
     * where they hold a number (e.g. "dysj"), once, before anything reads them.
     */
    public static void migrateIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The stored version marks the migration done; a file without it reads 0 and gets
        // migrated.
        if (prefs.getInt(KEY_VERSION, 0) >= VERSION) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            // Only the key "dysj" is converted, and only when its whole string is digits, e.g.
            // "15" becomes the int 15 while "15a" stays a string.
            if ("dysj".equals(entry.getKey()) && value instanceof String && ((String) value).matches("\\d+")) {
                editor.putInt(entry.getKey(), Integer.parseInt((String) value));
            }
        }
        // The version goes out in the same apply as the conversions, so both are committed
        // together.
        editor.putInt(KEY_VERSION, VERSION).apply();
    }
}
