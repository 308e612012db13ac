package com.belvalin.android.module.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 页面通用设置, 在setContentView之前调用
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        // 竖屏显示
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
