/*
 * Static facade that opens the map screen and turns shared-location links into map launches.
 * initWithConfig validates a config, keeps the application context and config in static fields and
 * starts the speech utility. When a share callback is set, it also registers activity lifecycle
 * callbacks. On each resume those callbacks parse share text from the clipboard into an
 * IpsMapActivity intent and build a ConfirmDialog whose listeners launch or discard it, and on
 * each pause the dialog is dismissed. handleUrlIntent parses the same parameters from a view
 * intent's URI.
 */
package com.quarovia.ipsmap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarovia.ipsmap.dto.RegionItem;
import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.iflytek.cloud.SpeechUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

/**
 * Static entry point. context and config are shared by every call, so init or initWithConfig must
 * run before the other methods.
 */
public class IpsMap extends IpsMapSdk {
    /**
     * Application context set in initWithConfig and read by the dialog listeners and
     * LaunchRunnable; it is null until initialization.
     */
    public static Context context;
    public static String appKey;
    public static RegionItem shareCallback;
    /**
     * Set only in initWithConfig; getShareCallback and registerClipboardCheck read it.
     */
    private static IpsMapConfig config;
    /**
     * Dialog built for the current clipboard text; the pause callback dismisses it and sets this
     * back to null.
     */
    private static ConfirmDialog dialog;
    protected static final Object lock = new Object();
    // last values read from the clipboard, used when the dialog is confirmed
    static String locationName = "";
    static String groupId = "";

    /**
     * config is null until initWithConfig runs, so calling this earlier throws
     * NullPointerException.
     */
    public static ShareCallback getShareCallback() {
        return config.shareCallback;
    }

    /**
     * This config carries only an app key. With no share callback set, registerClipboardCheck registers nothing
     * and the clipboard is never checked.
     */
    public static void init(Context context, String appKey) {
        IpsMap.initWithConfig(new IpsMap.IpsMapConfig.Builder(context).setAppKey(appKey).build());
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set here, unlike handleUrlIntent, so the given context starts
     * the activity within its own task.
     */
    public static void openMap(Context context, String mapId, String targetId) {
        Intent intent = new Intent(context, IpsMapActivity.class);
        intent.putExtra("map_id", mapId);
        intent.putExtra("request_target_id", targetId);
        context.startActivity(intent);
    }

    /**
     * Fields are copied from a Builder in the constructor and have no setters; IpsMap reads them
     * directly.
     */
    public static class IpsMapConfig {
        private Context context;
        private String appKey;
        private boolean enableShare;
        private ShareCallback shareCallback;

        /**
         * Building the config already calls IpsMapSdk.checkAppRecord. The share module counts
         * as integrated only when a share callback was given.
         */
        public IpsMapConfig(Builder builder) {
            context = builder.context;
            appKey = builder.appKey;
            enableShare = builder.enableShare;
            shareCallback = builder.shareCallback;
            // The null checks in initWithConfig run only after this constructor, so checkAppRecord
            // already sees whatever context and app key were set.
            IpsMapSdk.Config sdkConfig = new IpsMapSdk.Config.ConfigBuilder(context)
                    .setAppKey(appKey)
                    .setShareModule(shareCallback != null)
                    .build();
            IpsMapSdk.checkAppRecord(sdkConfig);
        }


        /**
         * Only the context is required up front. Each setter returns the same builder so calls
         * chain, and fields left unset stay null or false.
         */
        public static final class Builder {
            private Context context;
            private String appKey;
            private boolean enableShare;
            private ShareCallback shareCallback;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setCallback(ShareCallback callback) {
                this.shareCallback = callback;
                return this;
            }

            public Builder setAppKey(String appKey) {
                this.appKey = appKey;
                return this;
            }

            public Builder setEnableShare(boolean enableShare) {
                this.enableShare = enableShare;
                return this;
            }

            /**
             * Each call makes a new IpsMapConfig and therefore repeats the checkAppRecord call in
             * its constructor.
             */
            public IpsMapConfig build() {
                return new IpsMapConfig(this);
            }
        }
    }

    /**
     * A null config.context or config.appKey throws RuntimeException before any static field
     * changes. Registration happens on every successful call with a share callback, so each such
     * call adds another set of lifecycle callbacks.
     */
    public static void initWithConfig(IpsMapConfig config) {

        // The lock keeps concurrent initializations from interleaving, so context and config
        // always come from the same config.
        synchronized (lock) {
            if (config.context == null) {
                throw new RuntimeException("context is null");
            }
            if (config.appKey == null) {
                throw new RuntimeException("appKey is null");
            }
            // The application context is stored rather than the given one, so the stored reference
            // is not tied to one activity's lifetime.
            context = config.context.getApplicationContext();
            IpsMap.config = config;
            // initSdkClient and registerClipboardCheck both read the static context and config, so
            // these assignments must come first.
            initSdkClient();
            // registerClipboardCheck casts context to Application when a share callback is set, which the
            // application context kept above always is.
            registerClipboardCheck();
        }

    }

    /**
     * Only ACTION_VIEW intents with a data URI are handled; others are ignored. Query parameters
     * missing from the URI become null extras. The locals groupId and locationName shadow the
     * static fields, so this path leaves the values read by ConfirmClickListener unchanged.
     */
    public static void handleUrlIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String mapId = data.getQueryParameter("map_id");
                String groupId = data.getQueryParameter("group_id");
                String locationName = data.getQueryParameter("loc_name");
                String floorName = data.getQueryParameter("loc_floor");
                String lat = data.getQueryParameter("lat");
                String lng = data.getQueryParameter("lng");
                Intent intent1 = new Intent(context, IpsMapActivity.class);
                intent1.putExtra("map_id", mapId);
                intent1.putExtra("group_id", groupId);
                intent1.putExtra("loc_name", locationName);
                intent1.putExtra("loc_floor", floorName);
                intent1.putExtra("lat", lat);
                intent1.putExtra("lng", lng);
                // NEW_TASK is needed because the stored context is the application context, not an
                // activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);

                String eventType = "Location Region";
                if (!TextUtils.isEmpty(groupId)) {
                    eventType = "Location Share";
                } else if (!TextUtils.isEmpty(locationName)) {
                    if (context.getString(R.string.ipsmap_dialog_content1).equals(locationName)) {
                        eventType = "Friend Location";
                    }
                }
                AnalyticsTracker.trackLocationShareJoin("Url", eventType);
            }
        }
    }

    /**
     * Example: for text "<key>:map_id=12&group_id=g7&lat=1.5" containing the share key, the part
     * after the colon splits at "&" into three pairs. These give map_id, group_id and lat extras
     * and set groupId to "g7".
     */
    private static void showClipboardDialog(Activity activity) {
        String clipboard = DistanceUtils.getClipboardText(context);
        // Text is handled only if it names map_id and contains the share key from appRecord. The
        // null checks skip the text when no record is loaded.
        if (clipboard.contains("map_id")
                && appRecord != null
                && appRecord.getShareKey() != null
                && clipboard.contains(appRecord.getShareKey())) {
            // Everything after the first colon is kept; with no colon indexOf returns -1, so the
            // whole text is parsed.
            String params = clipboard.substring(clipboard.indexOf(":") + 1,
                    clipboard.length());
            String[] p = params.split("&");
            if (p.length > 0) {
                List<String> addressList = Arrays.asList(p);
                Intent intent = new Intent(context, IpsMapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for (int i = 0; i < addressList.size(); i++) {
                    String[] params1 = addressList.get(i).split("=");
                    // Only pairs that split into exactly two parts are used. "lat=1=2" has three
                    // parts and "lng=" has one, since split drops the trailing empty string, so
                    // both are skipped, as are unknown keys. A repeated key overwrites the earlier
                    // extra.
                    if (params1.length == 2) {
                        if (params1[0].equals("map_id")) {
                            intent.putExtra("map_id", params1[1]);
                        } else if (params1[0].equals("group_id")) {
                            // Also stored in the static field so ConfirmClickListener can pick the
                            // analytics event type.
                            groupId = params1[1];
                            intent.putExtra("group_id", groupId);
                        } else if (params1[0].equals("loc_name")) {
                            try {
                                // loc_name is URL-encoded in the text. A malformed escape such as
                                // "%zz" leaves the name empty.
                                locationName = URLDecoder.decode(params1[1], "UTF-8");
                                intent.putExtra("loc_name", locationName);
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                intent.putExtra("loc_name", "");
                                e.printStackTrace();
                            }

                        } else if (params1[0].equals("loc_floor")) {
                            intent.putExtra("loc_floor",
                                    params1[1]);
                        } else if (params1[0].equals("lat")) {
                            intent.putExtra("lat", params1[1]);
                        } else if (params1[0].equals("lng")) {
                            intent.putExtra("lng", params1[1]);
                        }
                    }
                }
                // The dialog is kept in the static field so the pause callback can dismiss it;
                // building a new one replaces the reference to any earlier dialog.
                dialog = new ConfirmDialog(activity, context.getString(R.string.ipsmap_dilog_content),
                        ConfirmClickListener.create(activity, intent),
                        CancelClickListener.getInstance());
            }
        }
    }

    public static void openMapById(Context context, String mapId) {
        Intent intent = new Intent(context, IpsMapActivity.class);
        intent.putExtra("map_id", mapId);
        context.startActivity(intent);
    }

    /**
     * Passes the speech utility comma-separated key=value settings together with the application
     * context, so it must run after context is set.
     */
    private static void initSdkClient() {
        StringBuffer param = new StringBuffer();
        param.append("appid=" + "YOUR_APP_ID");
        param.append(",");
        param.append("engine_mode=" + "msc");
        SpeechUtility.createUtility(context, param.toString());
    }

    private static void registerClipboardCheck() {
        // Without a share callback nothing is registered, so clipboard text is never inspected.
        if(config.shareCallback == null) return;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Reading the clipboard needs no permission. This runs on every resume, so the
                // same clipboard text prompts again until a dialog button clears the clipboard.
                showClipboardDialog(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A pause can arrive when no dialog was built. Clearing the field keeps a later
                // pause from dismissing it again and drops the reference to that activity's
                // dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
            }
        });
    }

}
