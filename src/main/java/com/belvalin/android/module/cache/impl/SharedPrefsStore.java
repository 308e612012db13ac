/*
 * Stores record strings in a private SharedPreferences file named after the package plus
 * .dataStorage; a key that is absent reads as null.
 */
package com.belvalin.android.module.cache.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.android.module.cache.KeyValueStore;

/**
 * 使用SharedPreferences来存储与获取数据
 *
 * @see com.belvalin.android.module.cache.KeyValueStore
 */
public class SharedPrefsStore implements KeyValueStore {
    private final SharedPreferences prefs;

    public SharedPrefsStore(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName() + ".dataStorage", Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key) {
        return this.prefs.getString(key, null);
    }

    @Override
    public void put(String key, String json) {
        // apply writes to disk in the background, while later reads through prefs already see the
        // new value.
        prefs.edit().putString(key, json).apply();
    }
}
