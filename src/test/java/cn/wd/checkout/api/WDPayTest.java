/*
 * Exercises pay and identity checks through the cn.wd.checkout API against a local CheckoutServer
 * that knows one merchant. For replies the real server would not send, answerWith runs a
 * fixed-reply HTTP server instead. Results arrive on two routes: the public WDCallBack, and a
 * Handler route reached by reflection, whose messages are turned into WDPayResult. Both feed one
 * queue, which awaitResult drains while running the main looper. awaitStarted catches the activity
 * a payment or check starts, so the test can play the pay app or certifying app and send the
 * answer back.
 */
package cn.wd.checkout.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.belvalin.android.healthcity_wonders.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.wd.checkout.processor.PayContext;
import cn.wd.checkout.server.CheckoutServer;

/** Pay and identity check through the cn.wd.checkout API, the local pay server and the pay-app stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WDPayTest {
    private static final String APP_ID = "wdmerchant01";
    private static final String SECRET = "s3cret-01";

    /**
     * Written from the callback and Handler routes and read by the test thread, so it must be a
     * thread-safe queue that supports timed polls.
     */
    private final BlockingQueue<WDPayResult> results = new LinkedBlockingQueue<>();
    private final WDCallBack callback = result -> results.add((WDPayResult) result);
    // The Handler route's messages ("code /detail" under what) read as results.
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(
            new WDPayResult(String.valueOf(msg.what), String.valueOf(msg.obj).split(" /")[0], String.valueOf(msg.obj))));
    private CheckoutServer server;
    private HttpServer fixed;
    private Application app;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        server = new CheckoutServer();
        server.addMerchant(APP_ID, SECRET, "wx0123456789abcdef");
        // The API reads its server address from this property; answerWith later points it at the
        // fixed server instead.
        System.setProperty("wd.checkout.server", server.getUrl());
        CheckOut.setNetworkWay("");
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releasing the pay service after each test keeps a payment still in progress from leaking
        // into the next test.
        WDPay.ReleasePayserver();
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    /** Points the app at a server that answers every request with body once the gate opens. */
    private void answerWith(String body, CountDownLatch gate) throws Exception {
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            try {
                // Each request waits until the gate opens or 10 seconds pass, which lets a test
                // start a second payment while the first is still waiting for its reply.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then replies anyway so the client is not left
                // hanging.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixed.start();
        System.setProperty("wd.checkout.server", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
    }

    /** The Handler route of reqPayAsync (not public). */
    private void payWithHandler(String billNum) throws Exception {
        // The parameter types must match the private overload exactly, including Long for the fee
        // and Handler as the last parameter.
        Method route = WDPay.class.getDeclaredMethod("reqPayAsync", android.content.Context.class, String.class, String.class,
                WDReqParams.WDChannelTypes.class, String.class, String.class, String.class, Long.class, String.class, String.class,
                java.util.Map.class, Handler.class);
        route.setAccessible(true);
        // The receiver is null because the method is static; the fee is boxed to match the Long
        // parameter.
        route.invoke(null, page, APP_ID, SECRET, WDReqParams.WDChannelTypes.alipay, "sub001", "门诊缴费", "体检套餐", 1250L, billNum, "门诊缴费", null, handler);
    }

    private void pay(android.content.Context context, String secret, WDReqParams.WDChannelTypes channel, String title, String billNum) {
        WDPay.reqPayAsync(context, APP_ID, secret, channel, "sub001", title, "体检套餐", 1250L, billNum, "门诊缴费", null, callback);
    }

    private WDPayResult awaitResult() throws InterruptedException {
        // Each round idles the main looper so posted callbacks can run, then waits 20 ms on the
        // queue, for up to 10 seconds in total.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            WDPayResult result = results.poll(20, TimeUnit.MILLISECONDS);
            // The flag is cleared just after the callback returns; the next payment waits for it.
            while (result != null && PayContext.getInstance().isPaying() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result reached the callback");
    }

    private Intent awaitStarted(android.content.Context context) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records a start on the activity when the context is one, otherwise on
            // the application, so the lookup must use the same context the API was given.
            Intent intent = shadowOf(context instanceof Activity ? (Activity) context : app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("nothing was started");
    }

    private static void assertResult(String result, String errMsg, WDPayResult actual) {
        assertEquals(result, actual.getResult());
        assertEquals(errMsg, actual.getErrMsg());
    }

    @Test
    public void alipayOrderIsPaidOrCancelled() throws Exception {
        PayTask.setResultStatus("HC20240001", "9000");
        // With status "9000" the order is paid, and the server keeps it with the 1250 fee that was
        // sent.
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240001");
        assertResult("SUCCESS", "SUCCESS", awaitResult());
        assertEquals(1250L, server.getOrder(APP_ID, "HC20240001").totalFee);

        // No status is set for HC20240002, which gives CANCEL; status "4000" gives
        // FAIL_ERR_FROM_CHANNEL.
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240002");
        assertResult("CANCEL", "CANCEL", awaitResult());

        PayTask.setResultStatus("HC20240003", "4000");
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240003");
        assertResult("FAIL", "FAIL_ERR_FROM_CHANNEL", awaitResult());
    }

    private WDUnionPaymentActivity startUnionPayment(String billNum) throws InterruptedException {
        // This channel opens WDUnionPaymentActivity, and the intent carries the tn the server
        // stored for the order.
        pay(page, SECRET, WDReqParams.WDChannelTypes.uppaydirect_appand, "门诊缴费", billNum);
        Intent intent = awaitStarted(page);
        assertEquals(WDUnionPaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getOrder(APP_ID, billNum).tn, intent.getStringExtra("tn"));
        return Robolectric.buildActivity(WDUnionPaymentActivity.class, intent).setup().get();
    }

    private void finishUnionControl(WDUnionPaymentActivity union) {
        // The activity starts the UnionPay control for a result; the test builds that screen from
        // the same intent and returns its result code and data, as Android would.
        Intent control = shadowOf(union).getNextStartedActivityForResult().intent;
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, control).setup().get();
        shadowOf(union).receiveResult(control, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
    }

    @Test
    public void unionPayOrderIsPaidThroughTheControl() throws Exception {
        WDUnionPaymentActivity union = startUnionPayment("HC20240011");
        // The control's outcome is looked up by tn, so it is set before the control screen is
        // built.
        UPPayAssistEx.setPayResult(union.getIntent().getStringExtra("tn"), "success");
        finishUnionControl(union);
        assertResult("SUCCESS", "SUCCESS", awaitResult());
        assertTrue(union.isFinishing());
    }

    @Test
    public void wechatPayNeedsWechatAndItsAnswerReachesTheCallback() throws Exception {
        pay(page, SECRET, WDReqParams.WDChannelTypes.wepay, "门诊缴费", "HC20240021");
        // WeChat is not installed here, so the payment fails with WEIXIN_VERSION_ERROR, yet the
        // server still holds the order with a prepayId used below.
        assertResult("FAIL", "WEIXIN_VERSION_ERROR", awaitResult());
        assertFalse(WDPay.isWXAppInstalledAndSupported());

        // WeChat answers the pay request by opening the app's WXPayEntryActivity through the OpenSDK channel.
        PayResp resp = new PayResp();
        // errCode -2 is reported to the callback as CANCEL.
        resp.errCode = -2;
        resp.prepayId = server.getOrder(APP_ID, "HC20240021").prepayId;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        // The started intent is the one WeChat's reply produces, so building WXPayEntryActivity
        // from it sends the answer to the callback.
        Robolectric.buildActivity(WXPayEntryActivity.class, awaitStarted(app)).setup();
        assertResult("CANCEL", "CANCEL", awaitResult());
    }

    @Test
    public void rejectedPaymentsReachTheCallbackWithTheirCause() throws Exception {
        // A title of seventeen characters is refused as invalid, and the assert at the end shows
        // no order is created for it.
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "一二三四五六七八九十一二三四五六七", "HC20240031");
        assertResult("FAIL", "FAIL_INVALID_PARAMS", awaitResult());
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC-0032");
        WDPayResult badOrderNo = awaitResult();
        assertResult("FAIL", "FAIL_INVALID_PARAMS", badOrderNo);
        assertTrue(badOrderNo.getDetailInfo().contains("订单号"));
        // A null channel gives UNKNOWN_WAY.
        pay(page, SECRET, null, "门诊缴费", "HC20240033");
        assertResult("FAIL", "UNKNOWN_WAY", awaitResult());
        // A wrong secret is refused by the server; the server's message becomes the detail and no
        // order is stored.
        pay(page, "wrong-secret", WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240034");
        WDPayResult refused = awaitResult();
        assertResult("FAIL", "FAIL_ERR_FROM_SERVER", refused);
        assertEquals("商户验证失败", refused.getDetailInfo());
        assertNull(server.getOrder(APP_ID, "HC20240031"));
        assertNull(server.getOrder(APP_ID, "HC20240034"));
    }

    @Test
    public void aPaymentThatThrowsDoesNotBlockTheNextOne() throws Exception {
        // Alipay needs an Activity; with the application context the channel step throws.
        pay(app, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240041");
        // After the exception the paying flag is released, so the next payment runs and, with no
        // status set, ends as CANCEL.
        assertResult("FAIL", "FAIL_EXCEPTION", awaitResult());
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240042");
        assertResult("CANCEL", "CANCEL", awaitResult());
    }

    @Test
    public void repliesWithoutOrderDataFailAndFreeTheNextPayment() throws Exception {
        // An HTML body has no order data; the open latch (count 0) lets every reply go out at
        // once.
        answerWith("<html>busy</html>", new CountDownLatch(0));
        payWithHandler("HC20240043");
        assertResult("0", "FAIL_EXCEPTION", awaitResult());
        // The first fixed server is stopped before answerWith replaces the field, so it is not
        // left running.
        fixed.stop(0);
        answerWith("{\"retcode\":\"000000\",\"retmsg\":\"OK\"}", new CountDownLatch(0));
        pay(page, SECRET, WDReqParams.WDChannelTypes.uppaydirect_appand, "门诊缴费", "HC20240044");
        // A success code with no order data gives result FAIL_ERR_FROM_SERVER and errMsg
        // FAIL_INVALID_PARAMS, and the paying flag is cleared.
        assertResult("FAIL_ERR_FROM_SERVER", "FAIL_INVALID_PARAMS", awaitResult());
        assertFalse(PayContext.getInstance().isPaying());
    }

    @Test
    public void aCallbackPaymentDroppedWhileAHandlerPaymentRunsLeavesItsResultRoute() throws Exception {
        // The closed gate holds the Handler payment at the server while the callback payment is
        // started.
        CountDownLatch gate = new CountDownLatch(1);
        answerWith("{\"retcode\":\"100001\",\"retmsg\":\"商户验证失败\"}", gate);
        payWithHandler("HC20240045");
        pay(page, SECRET, WDReqParams.WDChannelTypes.alipay, "门诊缴费", "HC20240046");
        gate.countDown();
        // The first result queued is the Handler payment's server refusal, arriving on the Handler
        // route even though a callback payment was requested meanwhile.
        assertResult("0", "FAIL_ERR_FROM_SERVER", awaitResult());
    }

    @Test
    public void releasedPayServiceSendsNoLateResultToTheClosedPage() throws Exception {
        WDUnionPaymentActivity union = startUnionPayment("HC20240051");
        UPPayAssistEx.setPayResult(union.getIntent().getStringExtra("tn"), "success");
        // The pay service is released before the control returns its result, so the activity still
        // finishes but the callback receives nothing within 200 ms.
        WDPay.ReleasePayserver();
        finishUnionControl(union);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(union.isFinishing());
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
    }

    private WDVertifyData vertifyData(String transationId) {
        WDVertifyData data = new WDVertifyData();
        data.setAppid(APP_ID);
        data.setSubmerno("sub001");
        data.setStrAppsecret(SECRET);
        data.setTransationId(transationId);
        data.setNonce("n0nce");
        data.setVertifyChannel(WDVertifyData.WDVertifyChannel.alipay_vertify);
        // Return links use the wdcheckout scheme, which the app resolves to WDVertifyActivity.
        data.setMerfontUrl("wdcheckout://vertify/done");
        data.setMerfailfontUrl("wdcheckout://vertify/failed");
        return data;
    }

    /** Starts the certification and comes back through the return link, as the certifying app opens it. */
    private WDPayResult certify(String transationId, boolean passed, String reason, boolean forgeSign) throws Exception {
        WDPay.wDVertify(app, vertifyData(transationId), callback);
        Intent certification = awaitStarted(app);
        assertEquals(Intent.ACTION_VIEW, certification.getAction());
        assertTrue(certification.getDataString().startsWith(server.getUrl() + "verify/"));
        // The server returns a signed return link; forging adds a "0" after "sign=" so the
        // signature no longer matches.
        String link = server.certify(transationId, passed, reason);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(forgeSign ? link.replace("sign=", "sign=0") : link));
        // Resolving checks that the manifest sends the return link to WDVertifyActivity before the
        // activity is built from it.
        ResolveInfo target = app.getPackageManager().resolveActivity(back, 0);
        assertEquals(WDVertifyActivity.class.getName(), target.activityInfo.name);
        WDVertifyActivity activity = Robolectric.buildActivity(WDVertifyActivity.class, back).setup().get();
        WDPayResult result = awaitResult();
        assertTrue(activity.isFinishing());
        return result;
    }

    @Test
    public void identityCheckIsConfirmedByTheVerifyServer() throws Exception {
        assertResult("SUCCESS", "SUCCESS", certify("VT20240001", true, null, false));
        WDPayResult failed = certify("VT20240002", false, "姓名与证件号 不符", false);
        assertResult("FAIL", "FAIL", failed);
        assertEquals("姓名与证件号 不符", failed.getDetailInfo());
    }

    @Test
    public void unconfirmedIdentityCheckReportsResultUnknown() throws Exception {
        // A forged signature cannot be confirmed, so the outcome is RESULT_UNKNOWN rather than
        // SUCCESS.
        assertResult("FAIL", "RESULT_UNKNOWN", certify("VT20240011", true, null, true));
        String link = server.certify("VT20240011", true, null);
        // Port 1 has nothing listening, so even a valid link cannot be confirmed with the server
        // and gives RESULT_UNKNOWN.
        System.setProperty("wd.checkout.server", "http://127.0.0.1:1/");
        Robolectric.buildActivity(WDVertifyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        assertResult("FAIL", "RESULT_UNKNOWN", awaitResult());

        // the server confirms a return whose biz_content cannot be read
        answerWith("{\"code\":\"10000\",\"msg\":\"Success\"}", new CountDownLatch(0));
        // %7B is a percent-encoded opening brace, so biz_content is broken JSON that gives
        // RESULT_UNKNOWN even though the server confirms.
        Robolectric.buildActivity(WDVertifyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wdcheckout://vertify/done?biz_content=%7Bpassed&sign=0"))).setup();
        assertResult("FAIL", "RESULT_UNKNOWN", awaitResult());
    }

    @Test
    public void missingIdentityFieldsAreRejectedWithTheirMessage() {
        WDVertifyData noMerchant = vertifyData("VT20240021");
        noMerchant.setAppid(null);
        // checkParameters returns the message for the first missing field instead of throwing.
        assertEquals("商户号参数异常", noMerchant.checkParameters());
        WDVertifyData unionWithoutName = vertifyData("VT20240022");
        unionWithoutName.setVertifyChannel(WDVertifyData.WDVertifyChannel.uppay_vertify);
        // The UnionPay check needs a user name that vertifyData never sets; the result is already
        // queued when wDVertify returns, so a plain poll finds it.
        WDPay.wDVertify(app, unionWithoutName, callback);
        WDPayResult rejected = results.poll();
        assertNotNull(rejected);
        assertResult("FAIL", "FAIL_INVALID_PARAMS", rejected);
        assertEquals("用户名参数异常", rejected.getDetailInfo());
    }
}
