/*
 * Blank-string test that PushReceiver uses on message extras.
 */
package com.belvalin.android.healthcity_wonders.jpush;

/**
 * 推送工具
 */
public class PushUtils {

    /**
     * A string of only blanks counts as empty too.
     */
    public static boolean isEmpty(String s) {
        // trim strips leading and trailing characters up to and including the space, so "  "
        // counts as empty.
        return s == null || s.trim().length() == 0;
    }
}
