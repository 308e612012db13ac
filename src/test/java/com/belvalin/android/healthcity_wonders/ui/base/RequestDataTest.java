/*
 * Drives the page's "requestData" bridge call end to end. The login page's BridgeWebView is
 * brought up, and a scripted page message asks native code to fetch a portal URL. The test then
 * waits for native code to call back the handler named in callBackMethod. PortalServer.shared()
 * serves stored responses and records what it received, so each case checks both the answer on the
 * page and the request the portal saw. ModuleManager is initialised with the portal's URL before
 * LoginActivity starts, so the module's HTTP layer targets the portal.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.Page;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;
import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.portal.PortalServer;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestDataTest {

    /** The page calls requestData and waits until native calls back its callBackMethod. */
    private static JSONObject request(BridgeWebView web, JSONObject data) throws Exception {
        Page.send(web, "requestData", data.toString());
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, because the request
        // finishes off the main thread. Each turn idles the main looper so the answer posted back
        // can reach the web view.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject call = Page.lastMessage(web);
            // Only a message whose handlerName equals this request's callBackMethod counts, so a
            // leftover message from an earlier request with another callback name is skipped.
            if (call != null && call.getString("handlerName").equals(data.getString("callBackMethod"))) {
                // The callback's payload arrives as a JSON string under "data" and is parsed a
                // second time.
                return new JSONObject(call.getString("data"));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + data);
    }

    @Test
    public void pageRequestsGoToThePortalAndTheAnswerToTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app);
        PortalServer portal = PortalServer.shared();
        // The base URL ends in "/" so relative page URLs such as "app/app/queryAll" resolve under
        // the portal root.
        ModuleManager.getInstance().init(app, new ConfigOption().setDebug(true).setBaseUrl(portal.url() + "/"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // The grant is delivered by hand with the activity's own request code; the login fragment
        // is only added after this result arrives.
        activity.onRequestPermissionsResult(548, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        BridgeWebView web = ((LoginFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName())).webView;
        // The page load is completed before any bridge message is sent to the web view.
        Page.finishLoading(web);

        portal.store("/app/app/queryAll", "{\"state\":true,\"rows\":[\"健康\"]}");
        JSONObject rows = request(web, new JSONObject().put("type", "get").put("url", "app/app/queryAll")
                .put("params", new JSONObject().put("page", 2)).put("callBackMethod", "onRows"));
        assertEquals("健康", rows.getJSONArray("rows").getString(0));
        // GET params go into the query string, so the number 2 is read back by the portal as the
        // string "2".
        assertEquals("2", portal.received("/app/app/queryAll").get(0).param("page"));

        JSONObject saved = request(web, new JSONObject().put("type", "post").put("url", "app/app/saveWtfk")
                .put("params", new JSONObject().put("content", "很好")).put("callBackMethod", "onSaved"));
        assertEquals(true, saved.getBoolean("state"));
        // POST params travel as a JSON body, which is why the received body is parsed instead of
        // reading a form parameter.
        assertEquals("很好", new JSONObject(portal.received("/app/app/saveWtfk").get(0).body).getString("content"));

        // a page the portal does not have: the portal's own refusal reaches the page
        JSONObject missing = request(web, new JSONObject().put("type", "get").put("url", "app/app/none")
                .put("params", new JSONObject()).put("callBackMethod", "onNone"));
        assertEquals(false, missing.getBoolean("state"));
    }
}
