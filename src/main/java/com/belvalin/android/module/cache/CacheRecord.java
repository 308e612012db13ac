/*
 * Plain mutable record returned by RecordCodec.parse; all fields are public and are set together
 * by the constructor.
 */
package com.belvalin.android.module.cache;

/**
 * 一条缓存记录: 类型(0 list, 1 map, 2 object)、元素或键的类、值的类和Json
 */
public class CacheRecord {
    public int type;
    public Class keyClass;
    public Class valueClass;
    public String json;

    public CacheRecord(int type, Class keyClass, Class valueClass, String json) {
        this.type = type;
        this.keyClass = keyClass;
        this.valueClass = valueClass;
        this.json = json;
    }
}
