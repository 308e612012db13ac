/*
 * Wraps one private SharedPreferences file of string values and creates a single editor in the
 * constructor that every write reuses. Reads return "" for a missing key rather than null, and
 * writes commit synchronously before returning.
 */
package cn.lanriza.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于 Android SharedPreferences 的键值存储实现。
 *
 * <p>存储名为 {@link #PREFERENCE_NAME}。</p>
 */
public class PreferenceStore {

    /**
     * SharedPreferences 文件名。
     */
    public static final String PREFERENCE_NAME = "UnionStore";
    /** SharedPreferences 实例 */
    private SharedPreferences preferences;
    /** SharedPreferences.Editor 实例 */
    private SharedPreferences.Editor editor;

    /**
     * 创建 SharedPreferences 存储访问对象。
     *
     * @param context 应用上下文，不能为 {@code null}。
     */
    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 读取单个值；键不存在时返回空字符串。
     *
     * @param key 键。
     * @return 对应的字符串值；不存在时为空字符串。
     */
    public String getValue(String key) {
        // The "" default is what UnionEnc.loadEncrypted treats as an unset entry.
        return preferences.getString(key, "");
    }

    /**
     * 批量读取指定键的值。
     *
     * @param keys 需要读取的键列表。
     * @return 键到值的映射；不存在的键对应空字符串。
     */
    public Map<String, String> getValues(List<String> keys) {
        // Duplicate keys in the list collapse into a single map entry.
        Map<String, String> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, preferences.getString(key, ""));
        }
        return values;
    }

    /**
     * 保存单个键值并立即提交。
     *
     * @param key 键，不能为 {@code null}。
     * @param val 要保存的值。
     */
    public void putValue(String key, String val) {
        editor.putString(key, val);
        // commit writes synchronously, so a later read through a new PreferenceStore on the same
        // file sees the value.
        editor.commit();
    }

    /**
     * 批量保存键值并立即提交。
     *
     * @param vals 要保存的键值映射，不能为 {@code null}。
     */
    public void putValues(Map<String, String> vals) {
        for (String key: vals.keySet()) {
            editor.putString(key, vals.get(key));
        }
        // All pending puts are committed together in one write; an empty map still commits.
        editor.commit();
    }
}
