/*
 * Drives WalletActions' recharge, spend and extract end to end against an in-process WalletServer.
 * setUp starts the server, registers merchant "app01", points the static WalletApi.serverUrl at it
 * and initialises both wallet SDKs with a main-looper Handler. Each action either fails at once on
 * bad input or sends an order request. The reply comes back on the main thread, either as a
 * started WalletEntryActivity intent or as onFailure on the shared Recorder. awaitReply pumps the
 * looper until one of these happens. confirm then plays the user's tap and the SDK's wallet
 * screen, so the success map arrives.
 */
package com.belvalin.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.api.WalletApi;
import com.belvalin.api.WalletServer;
import com.belvalin.wallet.WalletCallback;
import com.belvalin.wallet.WalletEntryActivity;
import com.torvenor.wallet.HREWalletSDK;
import com.torvenor.walletsdk.WalletActivity;
import com.torvenor.walletsdk.WalletSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletActionsTest {
    private WalletServer server;
    private Activity host;
    /**
     * One recorder serves every call in a test, and it keeps only the latest maps. Tests reset
     * failure to null between calls because awaitReply stops as soon as failure is set.
     */
    private final Recorder result = new Recorder();

    static class Recorder implements WalletCallback {
        Map<String, Object> success, failure;

        @Override
        public void onSuccess(Map<String, Object> map) {
            success = map;
        }

        @Override
        public void onFailure(Map<String, Object> map) {
            failure = map;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new WalletServer(0);
        server.addMerchant("app01", "M0001", "健康商城");
        // The field is static, so every WalletActions created afterwards talks to this server.
        WalletApi.serverUrl = server.url();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HREWalletSDK.registerApp("hc-app");
        // The handler posts to the main looper, which is why replies only arrive while awaitReply
        // idles that looper.
        WalletSdk.initSdk("hc-app", host, new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        // Each test gets a new server from setUp, so the old one is stopped here.
        server.stop();
    }

    /**
     * Builds the fields every action needs. pairs alternates key and value and is applied last, so
     * a pair such as "merAppId", "unknown" replaces the default; an odd count throws on pairs[i +
     * 1].
     */
    private Map<String, Object> request(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        map.put("Activity", host);
        map.put("merAppId", "app01");
        map.put("merUserId", "user01");
        map.put("openID", "open01");
        map.put("personUnionID", "union01");
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Waits for the server's reply to arrive on the main thread: the started wallet screen, or null. */
    private Intent awaitReply() throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds. A success shows up as a started
        // activity, and a failure ends the wait early with null.
        for (int i = 0; i < 500 && result.failure == null; i++) {
            // Runs whatever the network thread has posted, then checks whether a screen was
            // started.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Confirms on the wallet screen the intent opens, runs the bank SDK's screen and returns what the callback got. */
    private Map<String, Object> confirm(Intent intent) {
        // The intent built by WalletActions is the wallet screen's launch intent, so its extras
        // are what the screen shows.
        WalletEntryActivity screen = Robolectric.buildActivity(WalletEntryActivity.class, intent).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup) screen.findViewById(android.R.id.content);
        ((android.view.ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        // The click starts the SDK's WalletActivity. Building that activity from the request and
        // passing its result code and intent to receiveResult stands in for the user returning
        // from it.
        Intent request = shadowOf(screen).getNextStartedActivity();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, request).setup().get();
        shadowOf(screen).receiveResult(request, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        // The entry screen must finish itself once it has handled the SDK's result.
        assertTrue(screen.isFinishing());
        return result.success;
    }

    @Test
    public void rechargeSpendAndExtractRunTheServersOrderThroughTheBankWallet() throws Exception {
        // The amount "100" is sent on to the screen as "100.00".
        new WalletActions().recharge(request("tranAmt", "100"), result);
        Intent recharge = awaitReply();
        assertEquals("Recharge", recharge.getStringExtra("PAY_TYPE"));
        assertEquals("100.00", recharge.getStringExtra("tranAmt"));
        // The server files each order under its outTradeNo, with a kind telling recharge, spend
        // and extract apart.
        assertEquals("recharge", server.order(recharge.getStringExtra("outTradeNo")).get("kind"));
        Map<String, Object> recharged = confirm(recharge);
        assertEquals(recharge.getStringExtra("outTradeNo"), recharged.get("orderNo"));
        // Recharging 100 from an empty balance gives "100.00".
        assertEquals("100.00", recharged.get("balance"));

        new WalletActions().spend(request("outTradeNo", "SO20260001", "body", "药品", "detail", "感冒药",
                "attach", "a", "confirmOrder", "Y", "payAmt", "30", "discountAmt", "5", "payFee", "25",
                "goodsTag", "drug", "timeValid", "30"), result);
        Intent spend = awaitReply();
        assertEquals("Spend", spend.getStringExtra("PAY_TYPE"));
        assertEquals("30.00", spend.getStringExtra("payAmt"));
        assertEquals("健康商城", spend.getStringExtra("mchName"));
        // The sign handed to the wallet screen must be the one the server stored for the
        // merchant's order.
        assertEquals(server.order("SO20260001").get("sign"), spend.getStringExtra("sign"));
        // The balance is 100 - 25 = 75: payFee 25 is charged, not payAmt 30.
        assertEquals("75.00", confirm(spend).get("balance"));

        new WalletActions().extract(request("tranAmt", "20.5"), result);
        Intent extract = awaitReply();
        assertEquals("Extract", extract.getStringExtra("PAY_TYPE"));
        assertEquals("extract", server.order(extract.getStringExtra("outTradeNo")).get("kind"));
        // The balance is 75 - 20.5 = 54.50.
        assertEquals("54.50", confirm(extract).get("balance"));
        // None of the three steps reported a failure.
        assertNull(result.failure);
    }

    @Test
    public void aMissingAmountFailsBeforeAnyOrder() throws Exception {
        // Without tranAmt the failure is reported synchronously, so no awaitReply is needed.
        new WalletActions().recharge(request(), result);
        assertEquals("PARAM_ERROR", result.failure.get("returnCode"));
        assertEquals("tranAmt参数有误", result.failure.get("returnMsg"));
        result.failure = null;
        // The message names payAmt, the field holding 1.234.
        new WalletActions().spend(request("outTradeNo", "SO20260002", "body", "", "detail", "d", "attach", "a",
                "confirmOrder", "Y", "payAmt", "1.234", "discountAmt", "0", "payFee", "1", "goodsTag", "g",
                "timeValid", "30"), result);
        assertEquals("参数有误：payAmt！", result.failure.get("returnMsg"));
        // Rejected input never reaches the server, so no order exists under this number.
        assertNull(server.order("SO20260002"));
    }

    @Test
    public void serverRefusalsAndAnUnreachableServerReachOnFailure() throws Exception {
        // An unknown merAppId makes the server refuse. No screen starts, and returnCode "01"
        // reaches onFailure.
        new WalletActions().extract(request("merAppId", "unknown", "tranAmt", "10"), result);
        assertNull(awaitReply());
        assertEquals("01", result.failure.get("returnCode"));

        result.failure = null;
        // payFee 30 does not match payAmt 30 minus discountAmt 5, which is 25 as in the first
        // test, so the server refuses with the returnMsg asserted below.
        new WalletActions().spend(request("outTradeNo", "SO20260003", "body", "b", "detail", "d", "attach", "a",
                "confirmOrder", "Y", "payAmt", "30", "discountAmt", "5", "payFee", "30", "goodsTag", "g",
                "timeValid", "30"), result);
        assertNull(awaitReply());
        assertEquals("金额有误", result.failure.get("returnMsg"));

        // With the server stopped the request cannot connect, and the SDK's network-error code and
        // errorMsg reach onFailure.
        server.stop();
        result.failure = null;
        new WalletActions().recharge(request("tranAmt", "10"), result);
        assertNull(awaitReply());
        assertEquals("sdk090001", result.failure.get("returnCode"));
        assertEquals("网络错误", result.failure.get("errorMsg"));
    }
}
