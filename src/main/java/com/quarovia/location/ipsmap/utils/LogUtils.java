/*
 * Thin wrappers over android.util.Log at info and warning level; tag and message are passed
 * through unchanged.
 */
package com.quarovia.location.ipsmap.utils;

import android.util.Log;

/**
 * The SDK's log lines.
 */
public class LogUtils {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
