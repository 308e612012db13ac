/*
 * Keeps strings in an Android LruCache that evicts the least recently used entries once their
 * summed size passes a quarter of the VM's maximum heap.
 */
package com.belvalin.android.module.cache.memory;

import android.util.LruCache;

/**
 * 使用LruCache实现内存缓存
 */
public class LruMemoryCache implements MemoryCache {
    private LruCache<String, String> cache;

    public LruMemoryCache() {
        initCache();
    }

    private void initCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Both the limit and the entry sizes are counted in KiB: a 256 MiB heap gives 262144, so
        // the cache may hold 65536 KiB.
        int cacheSize = maxMemory / 4;
        cache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, String value) {
                // Whole KiB plus one, so entries under 1024 bytes still count; bytes use the
                // platform default charset.
                return value.getBytes().length / 1024 + 1;
            }
        };
    }


    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }
}
