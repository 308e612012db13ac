/*
 * Exercises WalletSdk's card, payment and device calls against the HREWalletSDK registry. Calls
 * that answer directly deliver a Map through the test's Handler on the main looper, and
 * lastMessage reads it. Calls that start a WalletActivity for a result are completed by result,
 * which runs that activity from the intent the host started and returns its data map. setUp
 * registers and initialises the app id hc-app before each test, and openWallet binds a card for
 * one user id. The tests follow one user's balance through a deposit, a withdrawal and a payment,
 * and check the codes and messages for refused input.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvenor.wallet.HREWalletSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletSdkTest {
    /**
     * Used for binding and withdrawing; nineteen digits, whereas the five-digit number in the
     * refusal test is rejected.
     */
    private static final String CARD = "6222020200112233445";
    /**
     * Raw Map because the handler casts msg.obj without a type check; filled only on the main
     * looper.
     */
    private final List<Map> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add((Map) msg.obj);
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HREWalletSDK.registerApp("hc-app");
        WalletSdk.initSdk("hc-app", host, handler);
        // Initialisation reports success with return code 000000.
        assertEquals("000000", lastMessage().get("returnCode"));
    }

    private Map lastMessage() {
        // Idling first delivers any messages posted to the handler; if none has ever arrived,
        // get(-1) throws.
        shadowOf(Looper.getMainLooper()).idle();
        return messages.get(messages.size() - 1);
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Pairs are key then value; an odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Runs the WalletActivity the last call started and returns the result map it hands back. */
    private HashMap result(int requestCode) {
        // Takes and removes the oldest pending start-for-result, so each wallet call must be
        // followed by exactly one result call, in the same order.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(requestCode, request.getIntExtra("type", 0));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, request).setup().get();
        // WalletActivity is expected to have finished during setup, with its result already set.
        assertTrue(wallet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        return (HashMap) shadowOf(wallet).getResultIntent().getSerializableExtra("data");
    }

    private HashMap openWallet(String userId) {
        WalletSdk.CardApi.startBindCard(userId, map("realName", "张三", "cardNo", CARD,
                "identity", "310101199001011234", "mobile", "13800000000"), host);
        return result(WalletSdk.REQUEST_BIND_CARD);
    }

    @Test
    public void eachWalletRequestPassesTheChecksAndComesBack() {
        HREWalletSDK.registerDevice("HC", "0001");
        // The reply's device id joins the two parts: HC plus 0001 gives HC0001.
        WalletSdk.approveDevice("HC", "0001", handler);
        assertEquals("HC0001", lastMessage().get("deviceId"));
        assertEquals("000000", openWallet("user-a").get("returnCode"));

        WalletSdk.CardApi.startAddCard("user-a", "6222020200998877665", map("mobile", "13800000000"), host);
        // The added card joins the bound one, giving two.
        assertEquals(2, ((List) result(WalletSdk.REQUEST_ADD_CARD).get("cards")).size());
        WalletSdk.PaymentApi.startDeposits("user-a", "M0001", "D001", map("tranAmt", "100"), host);
        assertEquals("100.00", result(WalletSdk.REQUEST_DEPOSITS).get("balance"));
        WalletSdk.PaymentApi.startWithdraw("user-a", CARD, "W001", map("tranAmt", "30"), host);
        // Balance is a two-decimal string: 100.00 deposited minus 30 withdrawn gives 70.00.
        assertEquals("70.00", result(WalletSdk.REQUEST_WITHDRAW).get("balance"));
        WalletSdk.PaymentApi.startOrderPay("user-a", "1", "P001", "50", "CNY", "30", "M0001", "", "", "", "",
                map("payAmt", "50", "discountAmt", "10", "payFee", "40"), host);
        // payFee 40 is payAmt 50 minus discountAmt 10, and 70.00 minus 40 leaves 30.00.
        assertEquals("30.00", result(WalletSdk.REQUEST_ORDER_PAY).get("balance"));
        WalletSdk.PaymentApi.startAccountPlain("user-a", "M0001", map(), host);
        // Orders are listed in the order they were made: the deposit, the withdrawal, then the
        // payment.
        assertEquals("[D001, W001, P001]", result(WalletSdk.REQUEST_ACCOUNT_PLAIN).get("orders").toString());

        WalletSdk.CardApi.fetchUserIds("openID", handler);
        assertTrue(((List) lastMessage().get("userIDs")).contains("user-a"));
        // No assertion: the call only has to run without throwing.
        WalletSdk.initCrashLogger(host);
    }

    @Test
    public void badCardAndWalletStateAreRefusedWithTheirCodes() {
        WalletSdk.CardApi.startBindCard("user-b", map("realName", "李四", "cardNo", "62220"), host);
        assertEquals("银行卡号格式不正确", result(WalletSdk.REQUEST_BIND_CARD).get("returnMsg"));
        WalletSdk.CardApi.startAddCard("user-b", CARD, map("mobile", "13800000000"), host);
        // Adding a card before any bind is refused with the not-opened code.
        assertEquals(WalletCodes.codeWalletNotOpened, result(WalletSdk.REQUEST_ADD_CARD).get("returnCode"));
        openWallet("user-b");
        assertEquals(WalletCodes.codeWalletAlreadyOpened, openWallet("user-b").get("returnCode"));
        // An empty user id is refused as an empty parameter even though the card number is valid.
        WalletSdk.CardApi.startBindCard("", map("cardNo", CARD), host);
        HashMap empty = result(WalletSdk.REQUEST_BIND_CARD);
        assertEquals(WalletCodes.codeParamEmpty, empty.get("returnCode"));
        assertEquals("openID为空", empty.get("returnMsg"));
    }

    @Test
    public void amountsAreChecked() {
        openWallet("user-c");
        WalletSdk.PaymentApi.startDeposits("user-c", "M0001", "D002", map("tranAmt", "0"), host);
        // A zero deposit is treated as an empty amount.
        assertEquals(WalletCodes.codeRechargeAmountEmpty, result(WalletSdk.REQUEST_DEPOSITS).get("returnCode"));
        WalletSdk.PaymentApi.startWithdraw("user-c", CARD, "W002", map("tranAmt", "1.234"), host);
        // 1.234 has three decimal places and is refused as a format error.
        assertEquals(WalletCodes.codeAmountFormatError, result(WalletSdk.REQUEST_WITHDRAW).get("returnCode"));
        WalletSdk.PaymentApi.startOrderPay("user-c", "1", "P002", "0.3", "CNY", "30", "M0001", "", "", "", "",
                map("payAmt", "0.3", "discountAmt", "0.1", "payFee", "0.25"), host);
        // 0.3 minus 0.1 is 0.2, not the 0.25 payFee, so the payment is refused.
        assertEquals("支付金额必须等于订单金额减优惠金额", result(WalletSdk.REQUEST_ORDER_PAY).get("returnMsg"));
    }

    @Test
    public void anUnregisteredAppOrDeviceIsRefused() {
        WalletSdk.approveDevice("HC", "0002", handler);
        // Device 0002 was never registered, unlike 0001 in the first test.
        assertEquals(WalletSdk.FAILURE_CODE, lastMessage().get("returnCode"));
        WalletSdk.initSdk("other-app", host, handler);
        assertEquals(WalletCodes.codeDeveloperNotVerified, lastMessage().get("returnCode"));
        WalletSdk.PaymentApi.startDeposits("user-e", "M0001", "D004", map("tranAmt", "1"), host);
        // After the failed init with other-app, the request still starts a WalletActivity, which
        // answers with the unverified-developer message.
        assertEquals("未验证开发者", result(WalletSdk.REQUEST_DEPOSITS).get("returnMsg"));
    }

    @Test
    public void aBlankAppIdLeavesTheSdkUninitialised() {
        // A blank id replaces the initialisation that setUp made; afterwards the device call
        // reports the SDK as uninitialised.
        WalletSdk.initSdk("", host, handler);
        assertEquals("appId为空", lastMessage().get("returnMsg"));
        WalletSdk.approveDevice("HC", "0001", handler);
        assertEquals("请先初始化SDK", lastMessage().get("returnMsg"));
        WalletSdk.PaymentApi.startDeposits("user-d", "M0001", "D003", map("tranAmt", "1"), host);
        // Nothing is started, so there is no result to run.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }
}
