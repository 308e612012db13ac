/*
 * Pays from the web page side of the app. The test starts a local CheckoutServer with one merchant
 * and points the wd.checkout.server property at it. It then builds MainActivity and uses the first
 * web fragment of MainFragment. payFromPage sends the bridge message and polls until the page has
 * received a reply for callBackMethod. The test checks the parsed payStateCode and payBackInfo for
 * a paid order, a cancelled order and a rejected order.
 */
package cn.wd.checkout.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.alipay.sdk.app.PayTask;
import com.belvalin.android.healthcity_wonders.Page;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wd.checkout.processor.PayContext;
import cn.wd.checkout.server.CheckoutServer;

/** The page pays through the bridge's nativePermission message and hears the outcome at its callBackMethod. */
@RunWith(RobolectricTestRunner.class)
public class PagePayTest {
    private CheckoutServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject payFromPage(BaseWebviewFragment page, String billNum) throws Exception {
        // The payment fields travel as a JSON string inside the message's params, not as a nested
        // object.
        JSONObject params = new JSONObject().put("appid", "wdmerchant01").put("appSecret", "s3cret-01").put("channelType", "alipay")
                .put("submerno", "sub001").put("billTitle", "门诊缴费").put("goods_desc", "体检套餐").put("billTotalFee", 1250)
                .put("billNum", billNum).put("order_desc", "门诊缴费");
        Page.send(page.webView, "nativePermission",
                new JSONObject().put("type", "pay").put("params", params.toString()).put("callBackMethod", "onPayResult").toString());
        // The URL loaded last before the reply, so a different URL later shows that the app has
        // written back into the page.
        String sent = shadowOf(page.webView).getLastLoadedUrl();
        // Polls for up to 10 seconds in 20 ms steps, idling the main looper each time so posted
        // work reaches the WebView.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject message = Page.lastMessage(page.webView);
            // Waiting also for PayContext to stop paying ensures the next payFromPage does not
            // start while this payment is still marked as running.
            if (!sent.equals(shadowOf(page.webView).getLastLoadedUrl()) && message != null && !PayContext.getInstance().isPaying()) {
                assertEquals("onPayResult", message.getString("handlerName"));
                return new JSONObject(message.getString("data"));
            }
        }
        throw new AssertionError("the page heard nothing");
    }

    @Test
    public void pageOrderIsPaidCancelledOrRejected() throws Exception {
        server = new CheckoutServer();
        server.addMerchant("wdmerchant01", "s3cret-01", "wx0123456789abcdef");
        System.setProperty("wd.checkout.server", server.getUrl());
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        BaseWebviewFragment page = (BaseWebviewFragment) main.fragments.get(0);
        Page.finishLoading(page.webView);

        // Status "9000" for this bill number gives payStateCode 1 and payBackInfo "SUCCESS".
        PayTask.setResultStatus("HC20240101", "9000");
        JSONObject paid = payFromPage(page, "HC20240101");
        assertEquals(1, paid.getInt("payStateCode"));
        assertEquals("SUCCESS", paid.getString("payBackInfo"));
        // No status is set for this bill number, which gives payStateCode -1.
        assertEquals(-1, payFromPage(page, "HC20240102").getInt("payStateCode"));
        // This bill number contains a hyphen; it is refused with payStateCode 0 and
        // FAIL_INVALID_PARAMS.
        JSONObject rejected = payFromPage(page, "HC-102");
        assertEquals(0, rejected.getInt("payStateCode"));
        assertEquals("FAIL_INVALID_PARAMS", rejected.getString("payBackInfo"));
    }
}
