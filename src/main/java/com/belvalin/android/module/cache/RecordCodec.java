/*
 * parse decodes a string into a CacheRecord; format encodes a value together with its JSON.
 */
package com.belvalin.android.module.cache;

/**
 * 在Json与"keyClass#valueClass#type#json"格式的String之间转换
 */
public interface RecordCodec {

    CacheRecord parse(String encoded);

    <T> String format(String json, T value);
}
