/*
 * Returns the in-process broadcast manager for a context. PushReceiver uses it to hand push
 * messages to MainActivity, and such broadcasts reach only receivers registered with this manager.
 */
package com.belvalin.android.healthcity_wonders.jpush;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts for push messages: they never leave the process.
 */
public class BroadcastHelper {

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
