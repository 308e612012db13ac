// Plain stand-in for Bugly crash reporting (its served AAR is empty): keeps the settings, reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static Context applicationContext;
    public static String appId;
    public static boolean isDebug;

    /**
     * Only stores the settings; the real Bugly.init also starts crash reporting.
     */
    public static synchronized void init(Context context, String appId, boolean isDebug) {
        Bugly.applicationContext = context;
        Bugly.appId = appId;
        Bugly.isDebug = isDebug;
    }
}
