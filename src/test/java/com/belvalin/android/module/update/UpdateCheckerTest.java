/*
 * Starts MainActivity while the shared PortalServer publishes a version at "/app/version", then
 * checks whether an update dialog appears. The IO scheduler is replaced with trampoline so the
 * version request runs synchronously on the test thread, and tearDown resets RxJavaPlugins so this
 * does not leak into other tests. A higher versionCode shows an AlertDialog naming the new
 * versionName, whose positive button opens downloadUrl with ACTION_VIEW. An equal versionCode
 * shows no dialog.
 */
package com.belvalin.android.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.portal.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The update service publishes a version, then MainActivity starts (installed: code 20, 1.1.8). */
    private AlertDialog startMainWith(String published) throws Exception {
        CookieSyncManager.createInstance(app);
        // Trampoline runs scheduled IO work immediately on the calling thread, so the check
        // completes within setup() and the idle that follows.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        PortalServer portal = PortalServer.shared();
        portal.store("/app/version", published);
        ModuleManager.getInstance().init(app, new ConfigOption().setBaseUrl(portal.url() + "/"));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog returns null when no dialog was shown, which
        // theSameVersionOffersNothing relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndItsButtonOpensTheDownload() throws Exception {
        String apk = PortalServer.shared().url() + "/files/healthcity.apk";
        AlertDialog dialog = startMainWith("{\"versionCode\":21,\"versionName\":\"1.1.9\",\"downloadUrl\":\"" + apk + "\"}");
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.9"));
        // getNextStartedActivity pops one intent per call, so this loop empties the queue; the
        // next intent read can then only come from the button.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own requests (permissions) come first
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The view intent's data is exactly the published downloadUrl.
        assertEquals(apk, download.getDataString());
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        // versionCode 20 equals the installed code, so no dialog appears and the download URL is
        // never used.
        assertNull(startMainWith("{\"versionCode\":20,\"versionName\":\"1.1.8\",\"downloadUrl\":\"http://127.0.0.1/a.apk\"}"));
    }
}
