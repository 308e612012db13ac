/*
 * String-to-string in-memory cache supporting lookup, insert and removal.
 */
package com.belvalin.android.module.cache.memory;

/**
 * 内存缓存接口
 */
public interface MemoryCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
