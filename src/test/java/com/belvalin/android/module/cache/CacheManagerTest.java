/*
 * Round-trips an object, a list and a map through CacheManager and inspects how its
 * SharedPrefsStore holds them. Each cache(...) call builds a new manager over the same context, so
 * a value written by one and read by another must come back from the store's serialised form. The
 * encode flag decides whether stored strings keep the class name in clear or are Base64.
 */
package com.belvalin.android.module.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.belvalin.android.module.cache.impl.SharedPrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Public and static, with plain fields, so the cache can rebuild it from the stored form.
     */
    public static class Note {
        String title;
        int count;
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private CacheManager cache(boolean encode) {
        // a fresh manager has an empty memory cache, so reads come from the store
        return new CacheManager.Builder(context).setEncode(encode).build();
    }

    @Test
    public void valuesReadBackAfterMemoryIsCleared() {
        Note note = new Note();
        // The title holds '#' and JSON braces, the kinds of characters the stored form itself
        // uses, to prove they survive decoding.
        note.title = "room #3 {\"a\":1}";
        note.count = 7;
        Map<String, Integer> map = new HashMap<>();
        map.put("k#1", 5);
        CacheManager writer = cache(true);
        writer.put("note", note);
        writer.put("list", Arrays.asList("a", "b#c"));
        writer.put("map", map);

        CacheManager reader = cache(true);
        Note back = reader.get("note");
        assertEquals(note.title, back.title);
        assertEquals(7, back.count);
        List<String> list = reader.get("list");
        assertEquals(Arrays.asList("a", "b#c"), list);
        Map<String, Integer> mapBack = reader.get("map");
        assertEquals(map, mapBack);
    }

    @Test
    public void encodeFlagDecidesWhetherTheStoreHoldsBase64() {
        Note note = new Note();
        note.title = "plain";
        cache(false).put("plain", note);
        cache(true).put("coded", note);
        SharedPrefsStore store = new SharedPrefsStore(context);
        // Unencoded values begin with the class name followed by "##2#"; the rest of the string is
        // not checked here.
        assertTrue(store.get("plain").startsWith(Note.class.getName() + "##2#"));
        // With encoding on, the class name must not appear in clear anywhere in the stored string.
        assertTrue(!store.get("coded").contains(Note.class.getName()));
        // A fresh manager still decodes the Base64 form back into a Note.
        assertEquals("plain", ((Note) cache(true).get("coded")).title);
    }
}
