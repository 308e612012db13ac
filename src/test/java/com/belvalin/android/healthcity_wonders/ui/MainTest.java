/*
 * Robolectric tests of the tab screen and the web pages stacked over it. Each test starts
 * MainActivity, finds its fragments through the fragment manager, and plays the web page's part by
 * sending bridge messages through Page. It then checks the fragment stack, the loaded URLs and the
 * title bar views. setUp swaps RxJava's computation scheduler for a TestScheduler, so send can
 * move virtual time past the forward throttle. tearDown resets RxJava and Page so one test's state
 * does not carry into the next, and native graphics mode lets one test render the window to a PNG.
 */
package com.belvalin.android.healthcity_wonders.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.Page;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.base.FormWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.module.entity.eventbus.TabSelectedEvent;
import com.belvalin.android.module.utils.PreferenceUtils;
import com.belvalin.android.module.utils.SharedPrefsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import homeland.wanda.com.kehulibrary.SDKMainActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import me.yokeyword.eventbusactivityscope.EventBusActivityScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /**
     * A virtual clock that stands in for the computation scheduler; it moves only when a test
     * calls advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app); // on a device, constructing a WebView does this
        // From here on, every request for the computation scheduler, including the default one
        // used by RxJava's timed operators, resolves to clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Runs after every test, so URL state kept by Page cannot satisfy another test's
        // assertions.
        Page.resetUrls();
    }

    /**
     * Records the tab positions announced on the activity-scoped EventBus; the class and its
     * method are public so EventBus can call them.
     */
    public static class TabEvents {
        final List<Integer> positions = new ArrayList<>();

        @Subscribe
        public void onTab(TabSelectedEvent event) {
            positions.add(event.position);
        }
    }

    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() leaves posted work such as fragment commits pending on the main looper; idle
        // runs it so the tabs exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MainFragment main(MainActivity activity) {
        // Looked up by a tag equal to the class name; returns null if no fragment was added under
        // that tag.
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    private static BaseWebviewFragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is treated as the page in front, e.g. the page
        // opened by the most recent forward.
        return (BaseWebviewFragment) fragments.get(fragments.size() - 1);
    }

    private static String loaded(BaseWebviewFragment page) {
        // Robolectric's shadow web view records loadUrl calls, so this is the URL last asked for;
        // nothing is rendered.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    private static CharSequence text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText();
    }

    private static int titleColor(Fragment page) {
        // The title bar's background must be a ColorDrawable, otherwise the cast throws.
        return ((android.graphics.drawable.ColorDrawable) page.getView().findViewById(R.id.ll_title).getBackground()).getColor();
    }

    private static int visibility(Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility();
    }

    /** The page sends a bridge message; forwards are throttled to one per 300 ms, so time moves on first. */
    private void send(BaseWebviewFragment page, String handler, String json) throws Exception {
        // One virtual second is well past the 300 ms window, so every message counts as a new
        // forward and none is dropped.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Page.send(page.webView, handler, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(ViewGroup bar) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each tab is a ViewGroup whose second child is the TextView holding its title.
            titles.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void mainShowsFourTabPagesSwitchesReselectsAndBackCloses() throws Exception {
        MainActivity activity = startMain();
        MainFragment main = main(activity);
        assertEquals(Arrays.asList("首页", "就诊", "健康", "个人"), titles(main.mBottomBar));
        String[] urls = {WebUrls.INDEX_URL, WebUrls.TREATMENT_URL, WebUrls.SELF_TEST_URL, WebUrls.PERSONAL_URL};
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], loaded((BaseWebviewFragment) main.fragments.get(i)));
            // Only the first tab is shown at start; the other three are added but hidden.
            assertEquals(i != 0, main.fragments.get(i).isHidden());
        }
        BaseWebviewFragment home = (BaseWebviewFragment) main.fragments.get(0);
        // The user agent is checked only by its ending, so whatever WebView puts before the
        // appended suffix does not matter.
        assertTrue(home.webView.getSettings().getUserAgentString().endsWith(" android_appName"));
        // Scrolling the home page changes the title bar: at 600 px it is fully colorPrimary, and
        // back at 100 px its color is 0, which is transparent.
        home.webView.scrollTo(0, 600);
        assertEquals(app.getResources().getColor(R.color.colorPrimary), titleColor(home));
        home.webView.scrollTo(0, 100);
        assertEquals(0, titleColor(home));

        View root = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap saved under target/screens; nothing is asserted on
        // the image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Clicking the third tab shows its fragment and hides the first; the show and hide take
        // effect only after the looper runs.
        main.mBottomBar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.fragments.get(2).isHidden());
        assertTrue(main.fragments.get(0).isHidden());
        assertEquals(2, main.mBottomBar.getCurrentItemPosition());

        // Registered after the first click, so only the second click on tab 2, a reselect, is
        // recorded: one event, at position 2.
        TabEvents events = new TabEvents();
        EventBusActivityScope.getDefault(activity).register(events);
        main.mBottomBar.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), events.positions);

        // With no page stacked over the tabs, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelsWithoutTreatmentShowThreeTabsAndSignsTheMeasurementPage() {
        // The "SD" preference picks the channel; with "taizhou" the tabs are three and the second
        // one loads MEASUREMENT_URL.
        PreferenceUtils.putString(app, "SD", "taizhou");
        MainFragment main = main(startMain());
        assertEquals(Arrays.asList("首页", "体征", "个人"), titles(main.mBottomBar));
        assertEquals(WebUrls.MEASUREMENT_URL, loaded((BaseWebviewFragment) main.fragments.get(1)));
    }

    @Test
    public void forwardPushesFormPagePopsBackWithRefreshAndPresentsInPlace() throws Exception {
        MainActivity activity = startMain();
        MainFragment main = main(activity);
        BaseWebviewFragment home = (BaseWebviewFragment) main.fragments.get(0);
        // An H5 forward resolves toPage against BASE_URL, so "/a.html" loads BASE_URL + "/a.html"
        // in a new page on top, and the tab fragment is hidden.
        send(home, "forward", "{\"type\":\"H5\",\"toPage\":\"/a.html\"}");
        BaseWebviewFragment a = top(activity);
        assertEquals(WebUrls.BASE_URL + "/a.html", loaded(a));
        assertTrue(main.isHidden());

        // With params.from set to "visit" the new page is a FormWebviewFragment, and its title
        // comes from params.title.
        send(a, "forward", "{\"type\":\"H5\",\"toPage\":\"/b.html\",\"params\":{\"from\":\"visit\",\"title\":\"预约表单\"}}");
        BaseWebviewFragment form = top(activity);
        assertTrue(form instanceof FormWebviewFragment);
        assertEquals("预约表单", text(form, R.id.txt_title));

        // No idle after this send, so the reload of a can be checked before the pop takes effect:
        // the refreshUrl load happens at once, and the form page is removed only after the looper
        // runs.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Page.send(form.webView, "forward", "{\"type\":\"H5\",\"toPage\":\"/a.html\",\"animate\":\"pop\",\"refreshUrl\":\"/a.html?r=1\"}");
        assertEquals(WebUrls.BASE_URL + "/a.html?r=1", loaded(a));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(a, top(activity));

        // With animate set to "present" the target loads in the current page instead of a new one
        // being stacked.
        send(a, "forward", "{\"type\":\"H5\",\"toPage\":\"/c.html\",\"animate\":\"present\"}");
        assertSame(a, top(activity));
        assertEquals(WebUrls.BASE_URL + "/c.html", loaded(a));
    }

    @Test
    public void pagesKeepTheLoginCookieAndForwardToNativeTargetsSurvivesMissingParams() throws Exception {
        // The stored cookie is expected to be set for the site's URLs in WebView's CookieManager
        // once the pages exist.
        SharedPrefsUtils.put(app, "cookie", "JSESSIONID=abc");
        MainActivity activity = startMain();
        BaseWebviewFragment home = (BaseWebviewFragment) main(activity).fragments.get(0);
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(WebUrls.INDEX_URL).contains("JSESSIONID=abc"));
        // gotoMap without params must not throw and must start no activity, because the next
        // started intent read below has to be the one for provideAged.
        send(home, "forward", "{\"type\":\"native\",\"toPage\":\"gotoMap\"}");
        // provideAged starts SDKMainActivity, passing params.identifyNum as the idCard extra and
        // the stored cookie as the cookie extra.
        send(home, "forward", "{\"type\":\"native\",\"toPage\":\"provideAged\",\"params\":{\"identifyNum\":\"320102199001011234\"}}");
        Intent aged = shadowOf(app).getNextStartedActivity();
        assertEquals(SDKMainActivity.class.getName(), aged.getComponent().getClassName());
        assertEquals("320102199001011234", aged.getStringExtra("idCard"));
        assertEquals("JSESSIONID=abc", aged.getStringExtra("cookie"));
    }

    @Test
    public void setHeaderDrawsTheTitleBarAndItsTapsCallThePage() throws Exception {
        MainActivity activity = startMain();
        send((BaseWebviewFragment) main(activity).fragments.get(0), "forward", "{\"type\":\"H5\",\"toPage\":\"/a.html\"}");
        BaseWebviewFragment a = top(activity);
        // The page is marked loaded before setHeader is sent, as openWithBackUrl also does.
        Page.finishLoading(a.webView);
        // A back item on the left shows img_left. The title and right items set their texts and
        // tap callbacks, and mark true on the right item shows a badge.
        send(a, "setHeader", "{\"left\":{\"type\":\"back\"},\"titleView\":{\"type\":\"title\",\"title\":\"详情\",\"callBackMethod\":\"onTitle\"},"
                + "\"right\":{\"type\":\"title\",\"title\":\"保存\",\"callBackMethod\":\"onSave\",\"mark\":true}}");
        assertEquals("详情", text(a, R.id.txt_title));
        assertEquals("保存", text(a, R.id.txt_right));
        assertEquals(View.VISIBLE, visibility(a, R.id.txt_right));
        assertEquals(View.VISIBLE, visibility(a, R.id.img_left));
        // The badge is the second child of the right image's parent.
        ViewGroup badged = (ViewGroup) a.getView().findViewById(R.id.img_right).getParent();
        assertEquals(View.VISIBLE, badged.getChildAt(1).getVisibility());

        a.getView().findViewById(R.id.txt_right).performClick();
        // A tap sends the item's callBackMethod name to the page as the message's handlerName.
        assertEquals("onSave", Page.lastMessage(a.webView).getString("handlerName"));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        a.getView().findViewById(R.id.txt_title).performClick();
        assertEquals("onTitle", Page.lastMessage(a.webView).getString("handlerName"));

        // A search titleView replaces the title with a search box: placeholder fills the hint, and
        // searchMethods maps edit events to page handlers.
        send(a, "setHeader", "{\"titleView\":{\"type\":\"search\",\"placeholder\":\"搜索医生\","
                + "\"searchMethods\":{\"editingdidbegin\":\"onBegin\",\"editingchanged\":\"onChange\"}}}");
        assertEquals(View.VISIBLE, visibility(a, R.id.rl_et));
        assertEquals("搜索医生", text(a, R.id.txt_hint));
        EditText search = a.getView().findViewById(R.id.et_search);
        search.requestFocus();
        assertEquals("onBegin", Page.lastMessage(a.webView).getString("handlerName"));
        // The input is sent trimmed: " 心内科 " arrives as "心内科" in data.inputValue, reported through
        // the editingchanged handler when search is pressed.
        search.setText(" 心内科 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JSONObject changed = Page.lastMessage(a.webView);
        assertEquals("onChange", changed.getString("handlerName"));
        assertEquals("心内科", new JSONObject(changed.getString("data")).getString("inputValue"));

        // The header's back button removes the page once the looper runs.
        a.getView().findViewById(R.id.img_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isAdded());
    }

    /** Opens the pages in turn, the last one's header going back to {@code backUrl}; returns it. */
    private BaseWebviewFragment openWithBackUrl(MainActivity activity, String backUrl, String... pages) throws Exception {
        // Each forward starts from whatever page is on top, so the pages stack in the order given.
        for (String page : pages) {
            send(top(activity), "forward", "{\"type\":\"H5\",\"toPage\":\"" + page + "\"}");
        }
        Page.finishLoading(top(activity).webView);
        // The left back item names backUrl, the page that going back should return to, passing
        // over the pages in between.
        send(top(activity), "setHeader", "{\"left\":{\"type\":\"back\",\"backUrl\":\"" + backUrl + "\"}}");
        return top(activity);
    }

    @Test
    public void backAndTheBackButtonOfAPageWithABackUrlStopAtThatPage() throws Exception {
        MainActivity activity = startMain();
        send((BaseWebviewFragment) main(activity).fragments.get(0), "forward", "{\"type\":\"H5\",\"toPage\":\"/a.html\"}");
        BaseWebviewFragment a = top(activity);
        // The stack becomes a, b, c, d with d's backUrl set to a, so a single back press removes
        // all three pages above a.
        openWithBackUrl(activity, "/a.html", "/b.html", "/c.html", "/d.html");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(a, top(activity));

        // The header's back button must do the same, here from a second stack of a, b, c; the tabs
        // stay hidden because a is still above them.
        openWithBackUrl(activity, "/a.html", "/b.html", "/c.html").getView().findViewById(R.id.img_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(a, top(activity));
        assertTrue(main(activity).isHidden());
    }

    @Test
    public void refreshPagesAreAppliedWhenTheirPageShowsAgain() throws Exception {
        MainActivity activity = startMain();
        send((BaseWebviewFragment) main(activity).fragments.get(0), "forward", "{\"type\":\"H5\",\"toPage\":\"/a.html\"}");
        BaseWebviewFragment a = top(activity);
        send(a, "forward", "{\"type\":\"H5\",\"toPage\":\"/b.html\"}");
        BaseWebviewFragment b = top(activity);
        // Both refresh requests for the same page are kept, so the list holds 2 entries. When a
        // shows again, the later refreshUrl (x=2) is the one loaded, and the list is emptied.
        send(b, "refreshPage", "{\"pageUrl\":\"/a.html\",\"refreshUrl\":\"/a.html?x=1\"}");
        send(b, "refreshPage", "{\"pageUrl\":\"/a.html\",\"refreshUrl\":\"/a.html?x=2\"}");
        assertEquals(2, AppApplication.getInstance().getRefreshPages().size());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(a, top(activity));
        assertEquals(WebUrls.BASE_URL + "/a.html?x=2", loaded(a));
        assertTrue(AppApplication.getInstance().getRefreshPages().isEmpty());
        // What finishLoading returns for a contains a visibleRefresh key after a load that a
        // refresh started.
        assertTrue(Page.finishLoading(a.webView).containsKey("visibleRefresh"));
    }

    @Test
    public void aSwipeFromTheLeftEdgePopsThePageButNotTheTabs() throws Exception {
        MainActivity activity = startMain();
        MainFragment main = main(activity);
        // A swipe on a tab page must not remove it.
        swipe(main.fragments.get(0).getView());
        assertTrue(main.fragments.get(0).isAdded());

        send((BaseWebviewFragment) main.fragments.get(0), "forward", "{\"type\":\"H5\",\"toPage\":\"/a.html\"}");
        BaseWebviewFragment a = top(activity);
        swipe(a.getView());
        assertFalse(a.isAdded());
        assertFalse(main.isHidden());
    }

    private static void swipe(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        int width = view.getWidth();
        // The swipe starts 2 px from the left edge, drags to 70% of the width within 100 ms, then
        // lifts; e.g. on a 480 px wide view the move ends at x 336.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 2, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, width * 0.7f, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, width * 0.7f, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutByForwardOrBroadcastReturnsToTheLoginPage() throws Exception {
        // Logging out must clear this to an empty string; assertLoggedOut reads it with the
        // default "x", so a removed key fails too.
        SharedPrefsUtils.put(app, "isAutoLogin", "true");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A native forward to login is the first way to log out.
        send((BaseWebviewFragment) main(first.get()).fragments.get(0), "forward", "{\"type\":\"native\",\"toPage\":\"login\"}");
        assertLoggedOut(first.get());
        // The first activity is destroyed before the second starts, so only one tab screen is
        // alive when the broadcast is sent.
        first.pause().stop().destroy();

        SharedPrefsUtils.put(app, "isAutoLogin", "true");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get(); // left and come back
        shadowOf(Looper.getMainLooper()).idle();
        // This broadcast is the second way to log out, and it must still work after the screen was
        // paused and resumed.
        app.sendBroadcast(new Intent("com.wonder.sendBroadCast"));
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOut(again);
    }

    private void assertLoggedOut(MainActivity activity) {
        List<Intent> logins = new ArrayList<>();
        // Drains every started intent, since other activities may be queued around the login;
        // intents without a component are skipped, and exactly one must be LoginActivity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                logins.add(started);
            }
        }
        assertEquals(1, logins.size());
        // The login intent carries loginout set to true.
        assertTrue(logins.get(0).getBooleanExtra("loginout", false));
        assertEquals("", SharedPrefsUtils.get(app, "isAutoLogin", "x"));
        assertTrue(activity.isFinishing());
    }
}
