/*
 * Runs LoginActivity under Robolectric through the launch flow: app initialisation, the storage
 * permission request, and the login page in a BridgeWebView with its timed guide image. It then
 * covers the server-setting screen of the "city" channel and the hand-off of a login to
 * MainActivity and back on the next start. State persists between tests in static WebUrls fields
 * and shared preferences. For that reason tearDown calls Page.resetUrls, and the start helper
 * performs the permission step each test needs.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.AppBuildConfig;
import com.belvalin.android.healthcity_wonders.Page;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.utils.PreferenceUtils;
import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.quarovia.ipsmap.IpsMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The only permission these tests answer for the launcher.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app); // on a device, constructing a WebView does this
    }

    @After
    public void tearDown() {
        // theGearOfTheCityChannelsSwitchesServerAndRestarts rewrites the static WebUrls fields.
        // Resetting after every test keeps later tests from loading the other server's pages.
        Page.resetUrls();
    }

    /** Starts the launcher as the user would, allowing storage when asked. */
    private LoginActivity start(Intent intent) {
        // setup() runs create, start and resume; the activity then waits for the permission result
        // before adding the login page.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(app).grantPermissions(STORAGE);
        // The result is delivered directly with the request code the activity used, which the
        // first test checks is 548.
        activity.onRequestPermissionsResult(548, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs the fragment transaction that the permission result posts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static LoginFragment loginPage(LoginActivity activity) {
        // The fragment is looked up by its class name as tag, so this returns null until the login
        // page has been added.
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
    }

    @Test
    public void startInitialisesTheAppAsksForStorageThenShowsTheLoginPage() throws Exception {
        // These checks need no activity: the Application created by Robolectric has already set
        // the app singleton, the "SD" flavour preference, IpsMap's context and the module base
        // URL.
        assertSame(app, AppApplication.getInstance());
        assertEquals(AppBuildConfig.FLAVOR, PreferenceUtils.getString(app, "SD"));
        assertSame(app, IpsMap.context);
        assertEquals(AppBuildConfig.BASE_URL, BaseModuleApplication.getBaseUrl());

        // A server URL saved under the serverurl key takes precedence when the login page is
        // built. The loaded URL below is exactly this value plus "/html/gzd/login/login.html".
        SharedPrefsUtils.put(app, app.getString(R.string.serverurl), "https://portal.test");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        assertEquals(548, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Until storage is answered, no login page exists.
        assertNull(loginPage(activity));

        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(548, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment page = loginPage(activity);
        assertEquals("https://portal.test/html/gzd/login/login.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.img_guide).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.setting_imageview).getVisibility());
        // idleFor advances the main looper's clock by three seconds so delayed tasks run; by then
        // the guide image has been hidden.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, page.getView().findViewById(R.id.img_guide).getVisibility());

        // Finishing the load makes native code call initLoginInfo; with nothing stored yet, the
        // username is an empty string.
        JSONObject message = Page.finishLoading(page.webView).get("initLoginInfo");
        assertEquals("", new JSONObject(message.getString("data")).getString("username"));
    }

    @Test
    public void gotoHomeStoresTheLoginOpensMainAndIsHandedBackOnTheNextStart() throws Exception {
        LoginActivity activity = start(new Intent(app, LoginActivity.class));
        LoginFragment page = loginPage(activity);
        // The session cookie set for the login URL is what ends up in the "cookie" preference
        // checked below.
        CookieManager.getInstance().setCookie(WebUrls.LOGIN_URL, "JSESSIONID=abc");
        // The keys, spelling included, are those the page sends with its gotoHome call.
        Page.send(page.webView, "gotoHome", new JSONObject().put("username", "13800000000").put("password", "pw")
                .put("isSavaPass", "true").put("isAutoLogin", "true").put("cover_url", "https://log.test")
                .put("dysj", 60).put("token", "t1").toString());

        assertEquals("13800000000", SharedPrefsUtils.get(app, "username", ""));
        assertEquals("true", SharedPrefsUtils.get(app, "isAutoLogin", ""));
        assertEquals("https://log.test", SharedPrefsUtils.get(app, "cover_url", ""));
        // "dysj" is stored as an int. 180 is only the default the read would fall back to if
        // nothing were saved.
        assertEquals(60, SharedPrefsUtils.get(app, "dysj", 180));
        assertTrue(((String) SharedPrefsUtils.get(app, "cookie", "")).contains("JSESSIONID=abc"));
        // getNextStartedActivity pops the queue, so this check consumes the MainActivity intent.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second launch reads the stored login back and hands the username, password, auto-login
        // flag and token to the page through initLoginInfo.
        LoginFragment next = loginPage(start(new Intent(app, LoginActivity.class)));
        JSONObject login = new JSONObject(Page.finishLoading(next.webView).get("initLoginInfo").getString("data"));
        assertEquals("13800000000", login.getString("username"));
        assertEquals("pw", login.getString("password"));
        assertEquals("true", login.getString("isAutoLogin"));
        assertEquals("t1", login.getString("token"));
    }

    @Test
    public void theGearOfTheCityChannelsSwitchesServerAndRestarts() {
        // The gear shows only when "SD" is "city"; under the build flavour the first test sees it
        // GONE.
        PreferenceUtils.putString(app, "SD", "city");
        LoginActivity activity = start(new Intent(app, LoginActivity.class));
        LoginFragment page = loginPage(activity);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.setting_imageview).getVisibility());
        page.getView().findViewById(R.id.setting_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SetServerFragment setServer = (SetServerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SetServerFragment.class.getName());
        View view = setServer.getView();
        ((android.widget.EditText) view.findViewById(R.id.setserver_edittext)).setText(" https://other.test ");
        view.findViewById(R.id.setserver_btn).performClick();

        assertEquals("https://other.test", SharedPrefsUtils.get(app, "serverurl", ""));
        // Saving rewrites the static WebUrls fields at once, not just the preference.
        assertEquals("https://other.test/html/gzd/login/login.html", WebUrls.LOGIN_URL);
        assertEquals("https://other.test/html/gzd/navigation/index.html", WebUrls.INDEX_URL);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries the launcher category, as a launch from the home screen
        // would.
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void deniedStorageStillShowsTheLoginPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The permission is denied and never granted on the app, yet the login page still loads
        // the current login URL.
        activity.onRequestPermissionsResult(548, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebUrls.LOGIN_URL, shadowOf(loginPage(activity).webView).getLastLoadedUrl());
    }

    @Test
    public void afterLogoutTheLoginPageShowsWithoutTheGuide() {
        // With the "loginout" extra, the guide is already hidden without idling through the
        // three-second delay.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("loginout", true);
        LoginFragment page = loginPage(start(intent));
        assertEquals(View.GONE, page.getView().findViewById(R.id.img_guide).getVisibility());
    }
}
