/*
 * Returns the label the package manager gives the host application, converted to a String.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.Context;

/**
 * The host app's label.
 */
public class AppUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
