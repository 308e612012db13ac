package com.belvalin.android.module.update;

import android.app.Activity;

import com.tencent.bugly.beta.Beta;

/**
 * OTA check through Bugly's upgrade service.
 */
public class UpdateChecker {

    public static void checkUpdate(Activity activity) {
        Beta.checkUpgrade(false, false);
    }
}
