/*
 * Checks the SDK entry point against the local Parse server. initWithConfig starts a lookup of the
 * app row for the key in the background, so each test polls LocalParse.await until
 * IpsMapSdk.appRecord is set before relying on it. The second test then opens a map three ways: by
 * id, by a view intent, and from share text that sits on the clipboard when a host activity
 * resumes. Each result is read from the intent that was started.
 */
package com.quarovia.ipsmap;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.LocalParse;
import com.quarovia.location.ipsmap.utils.DistanceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IpsMapTest {
    /**
     * Application context of the Robolectric sandbox; intents started without an activity are read
     * back through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initFindsTheAppRowOfTheAppKey() {
        IpsMap.initWithConfig(new IpsMap.IpsMapConfig.Builder(app).setAppKey(LocalParse.APP_KEY).setEnableShare(false).build());
        // appRecord is filled in by a background query, so the assertions below can only run once
        // this poll sees it set.
        LocalParse.await(() -> IpsMapSdk.appRecord != null);

        assertEquals("健康城市", IpsMapSdk.appRecord.getName());
        // The scheme comes from the app row found for the key; the view intent in the next test
        // uses this same scheme.
        assertEquals("healthcity", IpsMap.Config.getScheme());
        assertFalse(IpsMapSdk.debug);
    }

    @Test
    public void mapsOpenByIdByLinkAndFromACopiedShareText() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup because the support AlertDialog the SDK shows on
        // resume needs an AppCompat theme.
        host.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        host.setup();
        // started from an activity, with a share callback
        IpsMap.initWithConfig(new IpsMap.IpsMapConfig.Builder(host.get()).setAppKey(LocalParse.APP_KEY)
                .setCallback((title, content, url, bitmap) -> { }).build());
        LocalParse.await(() -> IpsMapSdk.appRecord != null);

        IpsMap.openMap(host.get(), LocalParse.MAP_ID, "poiPharmacy");
        // openMap starts from the host activity, so the intent is read from that activity's shadow
        // rather than the application's.
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(IpsMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("poiPharmacy", opened.getStringExtra("request_target_id"));

        // Link query parameters become extras: the assertions show map_id demoMap01 arrives as
        // LocalParse.MAP_ID and group_id 1234 as the string 1234.
        IpsMap.handleUrlIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("healthcity://ipsmap?map_id=demoMap01&group_id=1234&loc_floor=1")));
        // handleUrlIntent is given no activity, so the started intent is taken from the
        // application's shadow.
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalParse.MAP_ID, opened.getStringExtra("map_id"));
        assertEquals("1234", opened.getStringExtra("group_id"));

        // a share text copied from another app: the prompt opens the map it names (no storage permission needed)
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hcshare:map_id=demoMap01&loc_floor=2&lat=31.98&lng=120.89"));
        // The pause and resume of the host is what makes the SDK look at the clipboard and raise
        // its prompt.
        host.pause().resume();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run forward 1.1 s so that work posted with a delay by the positive button
        // has run before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IpsMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("loc_floor"));
        // The share text is taken off the clipboard once used, which the empty clipboard text
        // confirms.
        assertEquals("", DistanceUtils.getClipboardText(app));

        // a place name with a broken escape still gives the prompt, with no name
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hcshare:map_id=demoMap01&loc_name=50%zz"));
        // A new clip and a second resume bring the prompt up again.
        host.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // loc_name=50%zz cannot be percent-decoded, yet the map still opens, with an empty
        // loc_name extra.
        assertEquals("", shadowOf(app).getNextStartedActivity().getStringExtra("loc_name"));
    }
}
