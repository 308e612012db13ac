/*
 * Shared mutable list of activities; add appends even when the activity is already present, and
 * remove drops only the first equal entry.
 */
package com.belvalin.android.module.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, added when their window is set up and removed when destroyed.
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
