/*
 * Tests MdUtil's log reporting against a PortalServer whose URL is saved as "cover_url". It covers
 * a login report that yields a login id, clicks held in DeviceInfo.clickLogs, a click upload that
 * re-arms itself through the caller's Handler, and a logout report. DeviceInfo's static loginId
 * and clickLogs are reset in the constructor, since JUnit builds a new instance for every test
 * while static fields outlive it. Uploads finish off the test thread, so the tests poll with
 * await, and nothing may be sent while loginId is empty.
 */
package com.belvalin.android.module.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.belvalin.android.portal.PortalServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MdUtilTest {
    /**
     * Any message code works as long as scheduleClickUpload and the hasMessages checks use the
     * same one.
     */
    private static final int UPLOAD = 1;

    private final PortalServer portal;
    private final Context context = RuntimeEnvironment.getApplication();
    // the caller's handler: each UPLOAD message is its next turn of the upload loop
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MdUtilTest() throws Exception {
        portal = PortalServer.start(0);
        SharedPrefsUtils.put(context, "cover_url", portal.url());
        SharedPrefsUtils.put(context, "dysj", 60);
        // An empty login id means no login has been reported yet.
        DeviceInfo.loginId = "";
        DeviceInfo.clickLogs = new JSONArray();
    }

    @After
    public void stop() {
        portal.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most about ten seconds, 1000 turns of 10 ms, and returns quietly on timeout so
        // the assertions that follow report the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void loginClicksAndLogoutReachTheLogServer() throws Exception {
        MdUtil.reportLogin(context);
        // The login id "1" is taken from the portal's answer to the login report.
        await(() -> "1".equals(DeviceInfo.loginId));
        JSONObject login = new JSONObject(portal.received("/recordLog/recordLoginData").get(0).param("loginData"));
        assertEquals("login", login.getString("type"));
        assertEquals("健康城市", login.getString("area"));
        assertEquals("1", DeviceInfo.loginId);

        MdUtil.recordClick("首页");
        MdUtil.recordArticleClick("42");
        // The delay of 1000 ms applies to the next turn. The main looper is not idled, so the
        // queued UPLOAD message stays pending and can be observed.
        MdUtil.scheduleClickUpload(context, handler, UPLOAD, 1000);
        // The next UPLOAD message is queued only once the upload request has finished, so its
        // presence marks the end of this turn.
        await(() -> handler.hasMessages(UPLOAD));
        JSONArray clicks = new JSONArray(portal.received("/recordLog/clickBQ").get(0).param("recordClick"));
        assertEquals(2, clicks.length());
        assertEquals("首页", clicks.getJSONObject(0).getString("bqName"));
        assertEquals("article", clicks.getJSONObject(1).getString("type"));
        // The article click carries the login id current when it was recorded.
        assertEquals("1", clicks.getJSONObject(1).getString("logId"));
        // A successful upload empties the pending clicks.
        assertEquals(0, DeviceInfo.clickLogs.length());

        MdUtil.reportLogout(context);
        await(() -> !portal.received("/recordLog/recordLogData").isEmpty());
        JSONObject logout = new JSONObject(portal.received("/recordLog/recordLogData").get(0).param("logData"));
        assertEquals("loginOut", logout.getString("type"));
        assertEquals("1", logout.getString("logId"));
    }

    @Test
    public void failedUploadKeepsTheClicksAndTheLoop() throws Exception {
        DeviceInfo.loginId = "9";
        MdUtil.recordClick("个人");
        // the log server is gone
        portal.stop();
        // With the server stopped, the upload request fails.
        MdUtil.scheduleClickUpload(context, handler, UPLOAD, 1000);
        await(() -> handler.hasMessages(UPLOAD));
        assertTrue(handler.hasMessages(UPLOAD));
        // After a failure the click stays pending, and the next turn is still queued, so the loop
        // keeps running.
        assertEquals(1, DeviceInfo.clickLogs.length());
    }

    @Test
    public void clickDuringTheUploadIsKept() throws Exception {
        // a log collector that sees a new click arrive while it takes the upload
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // recordClick runs on the server's thread while the upload is still in flight, so the
            // click lands between sending and the reply.
            MdUtil.recordClick("我的");
            byte[] reply = "{\"state\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        slow.start();
        SharedPrefsUtils.put(context, "cover_url", "http://127.0.0.1:" + slow.getAddress().getPort());
        DeviceInfo.loginId = "9";
        MdUtil.recordClick("首页");
        MdUtil.scheduleClickUpload(context, handler, UPLOAD, 1000);
        await(() -> handler.hasMessages(UPLOAD));
        slow.stop(0);
        // Only the clicks that were sent are removed; the one recorded during the upload remains
        // as the single pending entry.
        assertEquals(1, DeviceInfo.clickLogs.length());
        assertEquals("我的", DeviceInfo.clickLogs.getJSONObject(0).getString("bqName"));
    }

    @Test
    public void nothingIsSentBeforeLogin() throws Exception {
        MdUtil.recordClick("首页");
        // Without a login id, the logout report sends nothing.
        MdUtil.reportLogout(context);
        MdUtil.scheduleClickUpload(context, handler, UPLOAD, 1000);
        // without a login id the upload only waits for the next turn
        assertTrue(handler.hasMessages(UPLOAD));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper and sleeping 200 ms gives any wrongly started request time to reach
        // the portal before its record is checked.
        Thread.sleep(200);
        assertTrue(portal.received("/recordLog/clickBQ").isEmpty());
        assertFalse(portal.received("/recordLog/recordLogData").size() > 0);
    }
}
