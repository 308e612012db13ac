/*
 * Prepares an activity's window and registers the activity in ActivityCollector's shared list;
 * call it once per activity, because that list keeps duplicates.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.module.utils.ActivityCollector;

/**
 * Per-activity setup: status bar in the title colour, and the activity joins ActivityCollector.
 */
public class WindowHelper {

    public static void init(Activity activity) {
        // setStatusBarColor exists from API 21 on; older devices keep the default bar but the
        // activity is still registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        ActivityCollector.addActivity(activity);
    }
}
