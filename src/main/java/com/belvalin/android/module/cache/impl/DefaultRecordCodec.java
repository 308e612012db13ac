/*
 * Wraps serialized JSON in a text header that records element classes and the shape of the value,
 * and parses that header back, so a reader can rebuild typed lists, maps and plain objects. format
 * writes keyClass#valueClass#type#json, where type is 0 for a List, 1 for a Map and 2 for anything
 * else. parse splits the same layout and loads the class names by reflection.
 */
package com.belvalin.android.module.cache.impl;

import android.text.TextUtils;

import com.belvalin.android.module.cache.CacheRecord;
import com.belvalin.android.module.cache.RecordCodec;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 格式化String
 */
public class DefaultRecordCodec implements RecordCodec {
    private String nameOfClass(Class<?> clazz) {
        // A null class is written as an empty name, which parse reads back as a null class.
        return clazz != null ? clazz.getName() : "";
    }

    /**
     * 加载数据时，将格式化过的String转换回对应的格式
     *
     * @param encoded
     * @return
     */
    @Override
    public CacheRecord parse(String encoded) {
        // Expects keyClass#valueClass#type#json; an empty class name leaves an empty field, which
        // split keeps because it is not trailing. The json may itself hold '#', so at most 4 parts.
        String[] split = encoded.split("#", 4);

        String keyClassPath = split[0];
        String valueClassPath = split[1];

        Class keyClass = null;
        Class valueClass = null;

        if (!TextUtils.isEmpty(keyClassPath)) {
            try {
                // A class that cannot be loaded is printed and left null instead of failing the
                // read.
                keyClass = Class.forName(keyClassPath);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(valueClassPath)) {
            try {
                valueClass = Class.forName(valueClassPath);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // format writes this field as a plain int from 0 to 2.
        int type = Integer.parseInt(split[2]);

        String json = split[3];

        return new CacheRecord(type, keyClass, valueClass, json);
    }

    /**
     * 存储数据时，将数据转换成指定的String类，方便后面区分
     *
     * @param json
     * @param value
     * @param <T>
     * @return
     */
    @Override
    public <T> String format(String json, T value) {
        int type;

        Class<?> keyClass = value.getClass();
        Class<?> valueClass = null;

        // For a list, the first item's class stands for all items, and an empty list records no
        // class; a list of two Strings gives java.lang.String##0# followed by the JSON.
        if (List.class.isAssignableFrom(value.getClass())) {
            List list = ((List) value);
            if (!list.isEmpty()) {
                Object item = list.get(0);
                keyClass = item.getClass();
            } else {
                keyClass = null;
            }

            type = 0;

        } else if (Map.class.isAssignableFrom(value.getClass())) {
            keyClass = null;
            Map map = (Map) value;
            Set<Map.Entry> entrySet = map.entrySet();
            // Each entry overwrites both classes, so the last entry iterated decides them; an
            // empty map leaves both names empty.
            for (Map.Entry entry : entrySet) {
                keyClass = entry.getKey().getClass();
                valueClass = entry.getValue().getClass();
            }
            type = 1;
        } else {
            // For any other value, keyClass stays the value's own class, which the serializer then
            // reads the JSON into directly.
            type = 2;
        }

        return nameOfClass(keyClass) + "#" + nameOfClass(valueClass) + "#" + type + "#" + json;
    }
}
