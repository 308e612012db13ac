/*
 * Converts objects to JSON with Gson and back, using the CacheRecord's type and classes to rebuild
 * lists and maps whose elements would otherwise come back as Gson's generic types. Lists and maps
 * are first read untyped, then each element is written back to JSON and re-read with the recorded
 * class.
 */
package com.belvalin.android.module.cache.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvalin.android.module.cache.CacheRecord;
import com.belvalin.android.module.cache.Serializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实现Serializer接口,使用Gson对数据进行序列化、反序列化操作
 *
 */

public class GsonSerializer implements Serializer {
    private Gson gson = new Gson();

    private <T> T deserializeList(CacheRecord record) {
        String json = record.json;
        Class<?> itemClass = record.keyClass;

        List list = gson.fromJson(json, List.class);

        int size = list.size();
        List resultList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Round-tripping each item through JSON turns the generic object Gson produced into an
            // instance of itemClass.
            String itemJson = this.gson.toJson(list.get(i));
            Object obj = this.gson.fromJson(itemJson, itemClass);
            resultList.add(obj);
        }
        return (T) resultList;
    }

    private <K, V, T> T deserializeMap(CacheRecord record) {
        String json = record.json;
        Class<?> keyClazz = record.keyClass;
        Class<?> valueClazz = record.valueClass;

        // Map序列化只能使用TypeToken
        TypeToken<Map<K, V>> typeToken = new TypeToken<Map<K, V>>() {
        };
        Type type = typeToken.getType();
        // K and V are type variables here, so this Map carries no real element types; the loop
        // below converts each key and value using the recorded classes.
        Map<K, V> map = gson.fromJson(json, type);

        HashMap<K, V> resultMap = new HashMap<>();
        Set<Map.Entry<K, V>> entrySet = map.entrySet();
        for (Map.Entry<K, V> entry : entrySet) {
            String keyJson = this.gson.toJson(entry.getKey());
            String entityJson = this.gson.toJson(entry.getValue());
            K key = (K) this.gson.fromJson(keyJson, keyClazz);
            V entity = (V) this.gson.fromJson(entityJson, valueClazz);
            resultMap.put(key, entity);
        }
        return (T) resultMap;
    }

    /**
     * 通过Gson序列化，返回Java对象
     *
     * @param <T>
     * @return
     */
    @Override
    public <T> T deserialize(CacheRecord record) {
        // The codes match those DefaultRecordCodec writes: 0 for a list, 1 for a map and 2 for a
        // single object; any other code yields null.
        switch (record.type) {
            case 0:
                return deserializeList(record);
            case 1:
                return deserializeMap(record);
            case 2:
                return (T) this.gson.fromJson(record.json, record.keyClass);
            default:
                return null;
        }
    }

    /**
     * 将Java对象转为Json
     *
     * @return
     */
    @Override
    public <T> String serialize(T obj) {
        return this.gson.toJson(obj);
    }
}
