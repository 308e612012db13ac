/*
 * Singleton stack of activities: push adds one, and finishActivity removes one and finishes it.
 */
package com.belvalin.android.module.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    /**
     * 移出栈并结束该Activity
     */
    public void finishActivity(Activity activity) {
        // An activity is finished only if it was in the stack and is not already finishing, so a
        // second call, or a call with an activity never pushed, does nothing.
        if (activities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
