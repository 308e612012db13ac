package com.belvalin.android.module.cache;

/**
 * 本地存储数据处理接口
 *
 */

public interface KeyValueStore {
    /**
     * 根据Key获取存储的数据，格式以格式化后的String作为了加密数据
     *
     * @param key
     * @return 返回String'
     */
    String get(String key);


    /**
     * 根据Key存储数据
     *
     * @param key
     * @param formatRaw 格式化后的String
     */
    void put(String key, String formatRaw);

}
