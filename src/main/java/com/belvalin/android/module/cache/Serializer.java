/*
 * Turns values into strings and CacheRecords back into typed values.
 */
package com.belvalin.android.module.cache;

public interface Serializer {

    <T> T deserialize(CacheRecord record);

    <T> String serialize(T value);

}
