/*
 * Reads, writes and removes one preference string; its format is left to callers.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;

/**
 * The search history, kept as one string under PreferenceKeys.PREF_SEARCH_HISTORY.
 */
public class SearchHistoryUtil {

    public static String getSearchHistory(Context context) {
        // Returns "" when nothing is stored, including after clearSearchHistory.
        return PreferenceUtil.getString(PreferenceKeys.PREF_SEARCH_HISTORY, "", context);
    }

    public static void saveSearchHistory(Context context, String history) {
        PreferenceUtil.putString(PreferenceKeys.PREF_SEARCH_HISTORY, history, context);
    }

    public static void clearSearchHistory(Context context) {
        // Removes the key itself, so the next read falls back to "".
        PreferenceUtil.remove(PreferenceKeys.PREF_SEARCH_HISTORY, context);
    }
}
