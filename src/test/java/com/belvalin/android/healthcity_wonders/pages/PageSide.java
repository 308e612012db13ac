/*
 * Test helpers shared by the pages tests: they build the extras a push carries, launch
 * JpushActivity through Robolectric with them, and pass bridge messages into its web view.
 * openPage builds its intent with pushBundle, then drains the main looper with idle before calling
 * finishLoading on the fragment's web view. send also drains the looper after each message, so the
 * handler's main-thread effects have happened by the time it returns.
 */
package com.belvalin.android.healthcity_wonders.pages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belvalin.android.healthcity_wonders.Page;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushWebFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;


/** Opens a web page in the app for the pages tests; the app's Page plays the page's side of the bridge. */
final class PageSide {
    /**
     * The page openPage lands on; it reaches the landing screen inside the extras built by
     * pushBundle.
     */
    static final String PAGE_URL = "http://127.0.0.1/page/index.html";

    /** A notification's extras as JPush hands them on, naming the page to open. */
    static Bundle pushBundle(String url) throws Exception {
        // The URL sits under params.url with action "3". The inner object is turned into text and
        // stored under a key of an outer object, which is itself stored as a string under the
        // EXTRA key. So the payload is JSON text inside JSON text inside a Bundle string.
        JSONObject inner = new JSONObject().put("action", "3").put("params", new JSONObject().put("url", url));
        Bundle bundle = new Bundle();
        bundle.putString("cn.jpush.android.EXTRA", new JSONObject().put("androidNotification extras key", inner.toString()).toString());
        return bundle;
    }

    /** Opens a web page in the app (the push landing), loaded and ready for bridge messages. */
    static JpushActivity openPage() throws Exception {
        Intent intent = new Intent().putExtra("JPush", pushBundle(PAGE_URL));
        // setClassName gives the intent an explicit component in the app's package, and setup()
        // runs the activity through create, start and resume.
        JpushActivity activity = Robolectric.buildActivity(JpushActivity.class, intent.setClassName("com.belvalin.android.healthcity_wonders", JpushActivity.class.getName())).setup().get();
        // Runs posted main-thread work, such as fragment commits, before the fragment's web view
        // is read.
        idle();
        Page.finishLoading(page(activity).webView);
        return activity;
    }

    static JpushWebFragment page(JpushActivity activity) {
        // Takes the first fragment the manager lists as the landing page; the cast throws
        // ClassCastException if it is of another type.
        return (JpushWebFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    static BridgeWebView webView(JpushActivity activity) {
        return page(activity).webView;
    }

    /** The page calls a native handler; what follows on the main thread runs. */
    static void send(BridgeWebView webView, String handler, JSONObject data) throws Exception {
        Page.send(webView, handler, data.toString());
        idle();
    }

    static void idle() {
        // Runs every task that is due on the main looper now, including tasks posted by bridge
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PageSide() {
    }
}
