/*
 * Robolectric tests of push handling, from the broadcast JPush would send to the screens it leads
 * to. The first test follows an opened notification through login, the landing screen and the
 * alias the tab screen registers. The second checks that custom messages are passed on as local
 * broadcasts only while the tab screen is active. Both tests build their broadcasts with fromJPush
 * and pushBundle, and drain the main looper after each step because receivers and handlers post
 * their work there.
 */
package com.belvalin.android.healthcity_wonders.pages;

import static com.belvalin.android.healthcity_wonders.pages.PageSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Differs from PageSide.PAGE_URL and carries a query string, so the URL the landing loads can
     * only have come from the pushed extras.
     */
    private static final String PUSHED_PAGE = "http://127.0.0.1/page/notice.html?id=7";

    private static Intent fromJPush(String action, Bundle extras) {
        // Category and target package are both the app's package name, so the broadcast matches a
        // receiver filtered on that category and is delivered only inside this package.
        return new Intent(action).addCategory("com.belvalin.android.healthcity_wonders")
                .setPackage("com.belvalin.android.healthcity_wonders").putExtras(extras);
    }

    @Test
    public void openedNotificationShowsItsPageAfterLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opening a notification before login is expected to lead to the login screen first; the
        // pushed page follows only after login.
        app.sendBroadcast(fromJPush(JPushInterface.ACTION_NOTIFICATION_OPENED, pushBundle(PUSHED_PAGE)));
        idle();
        // getNextStartedActivity pops from Robolectric's queue of started intents, so each call
        // here and below consumes one, and the order of the assertions is fixed.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        CookieSyncManager.createInstance(app); // on a device, constructing a WebView does this
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        idle();
        LoginFragment loginPage = (LoginFragment) loginActivity.getSupportFragmentManager().getFragments().get(0);
        // The login page's gotoHome handler is expected to start the landing with the pushed URL
        // and then MainActivity, in that order; the second intent is checked straight from the
        // queue.
        send(loginPage.webView, "gotoHome", new JSONObject().put("username", "13800000000").put("password", "x"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(JpushActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The recorded landing intent is replayed to check which URL its web view actually loads.
        JpushActivity pushPage = Robolectric.buildActivity(JpushActivity.class, landing).setup().get();
        idle();
        assertEquals(PUSHED_PAGE, shadowOf(webView(pushPage)).getLastLoadedUrl());
        // putExtra replaces the JPush bundle with an empty one; the landing must still create its
        // page fragment without a URL.
        Intent noExtras = new Intent(landing).putExtra("JPush", new Bundle());
        assertNotNull(page(Robolectric.buildActivity(JpushActivity.class, noExtras).setup().get()));

        // aliasCounter is static and survives from test to test, so the expected sequence is taken
        // relative to its current value, e.g. 4 before start and 5 after.
        int sequence = MainActivity.aliasCounter;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The alias set when the tab screen starts is the username sent at login above.
        assertEquals("13800000000", JPushInterface.getAlias());
        assertEquals(sequence + 1, JPushInterface.getAliasSequence());
    }

    @Test
    public void pushStartsWithTheTabsAndCustomMessagesReachThemWhileInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Collects what arrives through LocalBroadcastManager under MESSAGE_RECEIVED_ACTION, which
        // is a separate channel from the app-wide broadcast sent below.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(MainActivity.MESSAGE_RECEIVED_ACTION));
        Bundle message = new Bundle();
        message.putString(JPushInterface.EXTRA_MESSAGE, "复诊提醒");
        message.putString(JPushInterface.EXTRA_EXTRA, "{\"id\":7}");

        MainActivity.isActive = false; // a tab screen of an earlier test may still be resumed
        // The message must be dropped rather than kept for later: the count below expects exactly
        // one delivery, from the second broadcast.
        app.sendBroadcast(fromJPush(JPushInterface.ACTION_MESSAGE_RECEIVED, message));
        idle();
        assertTrue("not handed on while the tabs are not in front", received.isEmpty());

        // Starting the tab screen is expected to mark it active and leave push running.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(JPushInterface.isPushStopped(app));
        app.sendBroadcast(fromJPush(JPushInterface.ACTION_MESSAGE_RECEIVED, message));
        idle();
        assertEquals(1, received.size());
        // The message text and the extras JSON are passed on unchanged under MainActivity's own
        // extra keys.
        assertEquals("复诊提醒", received.get(0).getStringExtra(MainActivity.MESSAGE_EXTRA));
        assertEquals("{\"id\":7}", received.get(0).getStringExtra(MainActivity.EXTRAS_EXTRA));
    }
}
