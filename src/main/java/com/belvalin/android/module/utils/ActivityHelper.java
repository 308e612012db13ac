/*
 * Tints the status bar with the module's colorPrimary on API 21 and above; unlike WindowHelper it
 * does not register the activity anywhere.
 */
package com.belvalin.android.module.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.belvalin.android.base_module.R;

/**
 * 页面通用设置: 状态栏使用标题栏颜色
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
