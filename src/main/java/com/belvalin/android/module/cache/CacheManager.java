/*
 * Caches objects under string keys in two layers: a per-instance LRU memory cache sits in front of
 * a KeyValueStore. put turns an object into text through the Serializer and lets the RecordCodec
 * prepend type information. It then optionally encodes the result with the StringCodec and writes
 * that same string to both the store and memory. get reverses the path: it checks memory first,
 * falls back to the store on a miss (filling memory), then decodes, parses and deserializes.
 * Instances come from Builder, whose build fills any unset collaborator with Gson, the default
 * record format, Base64 and SharedPreferences.
 */
package com.belvalin.android.module.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belvalin.android.module.cache.memory.LruMemoryCache;
import com.belvalin.android.module.cache.memory.MemoryCache;
import com.belvalin.android.module.cache.impl.Base64Codec;
import com.belvalin.android.module.cache.impl.DefaultRecordCodec;
import com.belvalin.android.module.cache.impl.GsonSerializer;
import com.belvalin.android.module.cache.impl.SharedPrefsStore;

public class CacheManager {
    private final Context context;
    private Serializer serializer;
    private RecordCodec recordCodec;
    private StringCodec codec;
    private KeyValueStore store;
    /**
     * When false, the formatted record text is stored as it is and can be read without the
     * StringCodec.
     */
    private boolean encode;
    // 添加内存缓存
    private MemoryCache memoryCache = new LruMemoryCache();

    /**
     * Copies the builder's fields as they stand; defaults are applied only in build, so a builder
     * passed here directly may leave collaborators null.
     */
    public CacheManager(Builder builder) {
        context = builder.context;
        serializer = builder.serializer;
        recordCodec = builder.recordCodec;
        codec = builder.codec;
        store = builder.store;
        encode = builder.encode;
    }

    public static final class Builder {
        private final Context context;
        private Serializer serializer;
        private RecordCodec recordCodec;
        private StringCodec codec;
        private KeyValueStore store;
        private boolean encode;


        public Builder(Context context) {
            // Only the application context is kept, so an activity passed in is not retained by
            // the manager or by its default store.
            this.context = context.getApplicationContext();
        }

        public Builder setRecordCodec(RecordCodec recordCodec) {
            this.recordCodec = recordCodec;
            return this;
        }

        public Builder setCodec(StringCodec codec) {
            this.codec = codec;
            return this;
        }

        public Builder setSerializer(Serializer serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder setStore(KeyValueStore store) {
            this.store = store;
            return this;
        }

        public Builder setEncode(boolean encode) {
            this.encode = encode;
            return this;
        }

        public CacheManager build() {
            if (null == serializer) {
                serializer = new GsonSerializer();
            }
            if (null == recordCodec) {
                recordCodec = new DefaultRecordCodec();
            }
            if (null == codec) {
                codec = new Base64Codec();
            }
            if (null == store) {
                store = new SharedPrefsStore(context);
            }
            return new CacheManager(this);
        }

    }

    @Nullable
    public <T> T get(String key) {
        // 优先从内存中获取缓存
        String cached = memoryCache.get(key);
        // An empty string counts as a miss just like null, so an empty value is never returned
        // from memory or copied into it.
        if (TextUtils.isEmpty(cached)) {
            cached = store.get(key);
            if (!TextUtils.isEmpty(cached)) {
                memoryCache.put(key, cached);
            }
        }

        // When neither layer has the key, get returns null rather than throwing.
        if (!TextUtils.isEmpty(cached)) {
            // The codec runs only when encode is set; put uses the same condition, so data must
            // be read with the setting it was written with.
            if (encode) {
                cached = codec.decode(cached);
            }

            CacheRecord record = recordCodec.parse(cached);
            return serializer.deserialize(record);
        }
        return null;
    }

    public <T> void put(@NonNull String key, @NonNull T obj) {
        String raw = serializer.serialize(obj);
        // format may inspect obj itself, for example a list's first item, to record the classes
        // that get will need later.
        String formatRaw = recordCodec.format(raw, obj);
        if (encode) {
            formatRaw = codec.encode(formatRaw);
        }

        // The memory copy holds exactly the stored, possibly encoded, text, so get treats a hit in
        // either layer the same way.
        store.put(key, formatRaw);
        // 添加到内存
        memoryCache.put(key, formatRaw);
    }
}
