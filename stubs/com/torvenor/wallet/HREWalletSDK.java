// Stand-in for the bank's wallet SDK jar (vendor code): keeps the cards, balances and orders it is told about.
package com.torvenor.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Found by WalletSdk through reflection. The request methods return the map WalletActivity checks
 * ("openID", "personUnionID", "extraMessage", "tradeData"); the layout methods carry the request
 * out on the wallet and finish WalletActivity with {"data": result map}. Until initWithAppID is given an
 * appID the bank has issued, a request's "openID" is the 未验证开发者 code, which WalletActivity hands back.
 */
public class HREWalletSDK {
    private static final String OK = "000000";
    private static final String FAIL = "999999";
    private static final String NOT_VERIFIED = "sdk000002";

    private static class Account {
        String unionId = "";
        ArrayList<String> cards = new ArrayList<>();
        BigDecimal balance = BigDecimal.ZERO;
        ArrayList<String> orders = new ArrayList<>();
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static String deviceId;
    /** The appIDs and devices the bank has issued: only a test's own registerApp / registerDevice call adds one. */
    private static final Set<String> issuedApps = ConcurrentHashMap.newKeySet();
    private static final Set<String> issuedDevices = ConcurrentHashMap.newKeySet();
    private static String verifiedAppID;

    public static void registerApp(String appID) {
        issuedApps.add(appID);
    }

    public static void registerDevice(String deviceHead, String deviceFooter) {
        issuedDevices.add(deviceHead + deviceFooter);
    }

    public static void initWithAppID(String appID, Context context, Handler handler) {
        verifiedAppID = issuedApps.contains(appID) ? appID : null;
        send(handler, verifiedAppID == null ? result(NOT_VERIFIED, "未验证开发者", "appID", appID) : result(OK, "初始化成功", "appID", appID));
    }

    public static void approveDev(String deviceHead, String deviceFooter, Handler handler) {
        if (!issuedDevices.contains(deviceHead + deviceFooter)) {
            send(handler, result(FAIL, "设备未认证", "deviceId", deviceHead + deviceFooter));
            return;
        }
        deviceId = deviceHead + deviceFooter;
        send(handler, result(OK, "设备已认证", "deviceId", deviceId));
    }

    /** Crashes stay with the platform's own log here. */
    public static void initCrashLog(Context context) {
    }

    public static void getUserIDs(String idType, Handler handler) {
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (!e.getValue().unionId.isEmpty()) {
                ids.add("personUnionID".equals(idType) ? e.getValue().unionId : e.getKey());
            }
        }
        send(handler, result(OK, "查询成功", "userIDs", ids));
    }

    public static ConcurrentHashMap bindCard(String userId, Map extra) {
        return request(userId, "extraMessage", extra);
    }

    public static ConcurrentHashMap addCard(String userId, String cardNo, Map extra) {
        return request(userId, "extraMessage", extra, "cardNo", cardNo);
    }

    public static ConcurrentHashMap deposits(String userId, String merNo, String orderNo, Map extra) {
        return request(userId, "tradeData", extra, "merNo", merNo, "orderNo", orderNo);
    }

    public static ConcurrentHashMap withdraw(String userId, String cardNo, String orderNo, Map extra) {
        return request(userId, "tradeData", extra, "cardNo", cardNo, "orderNo", orderNo);
    }

    public static ConcurrentHashMap accountPlain(String userId, String merNo, Map extra) {
        return request(userId, "tradeData", extra, "merNo", merNo);
    }

    public static ConcurrentHashMap orderPay(String userId, String checkPwdType, String orderNo, String amount, String currency, String timeliness, String merchNo, String backFreeDesc, String merchURL, String merURLParam, String espText, Map extra) {
        return request(userId, "tradeData", extra, "checkPwdType", checkPwdType, "orderNo", orderNo, "payAmt", amount,
                "currency", currency, "timeliness", timeliness, "merchNo", merchNo, "backFreeDesc", backFreeDesc,
                "merchURL", merchURL, "merURLParam", merURLParam, "espText", espText);
    }

    /** Opens the wallet of the request's user with the card it names. */
    public static void initOpenWalletLayout(Activity activity, ConcurrentHashMap data) {
        Account account = account((String) data.get("openID"));
        Map extra = (Map) data.get("extraMessage");
        account.unionId = "PU" + Long.toHexString(System.nanoTime());
        account.cards.add((String) extra.get("cardNo"));
        finish(activity, result(OK, "开通成功", "personUnionID", account.unionId));
    }

    /** Carries out an add-card (6), recharge (5), withdraw (4), statement (3) or pay (2) request. */
    public static void initWalletLayout(Activity activity, ConcurrentHashMap data, Integer type) {
        Account account = account((String) data.get("openID"));
        Map trade = data.get("tradeData") instanceof Map ? (Map) data.get("tradeData") : new HashMap();
        String orderNo = (String) trade.get("orderNo");
        switch (type) {
            case 6:
                account.cards.add((String) ((Map) data.get("extraMessage")).get("cardNo"));
                finish(activity, result(OK, "绑卡成功", "cards", new ArrayList<>(account.cards)));
                return;
            case 5:
                account.balance = account.balance.add(new BigDecimal((String) trade.get("tranAmt")));
                break;
            case 4:
            case 2:
                BigDecimal amount = type == 4 ? new BigDecimal((String) trade.get("tranAmt")) : payFee(trade);
                if (account.balance.compareTo(amount) < 0) {
                    finish(activity, result(FAIL, "余额不足", "balance", account.balance.toPlainString()));
                    return;
                }
                account.balance = account.balance.subtract(amount);
                break;
            case 3:
                finish(activity, result(OK, "查询成功", "orders", new ArrayList<>(account.orders)));
                return;
            default:
                finish(activity, result(FAIL, "不支持的请求", "type", String.valueOf(type)));
                return;
        }
        account.orders.add(orderNo);
        HashMap res = result(OK, "交易成功", "balance", account.balance.setScale(2).toPlainString());
        res.put("orderNo", orderNo);
        finish(activity, res);
    }

    public static void walletBackPressed(Activity activity) {
        finish(activity, result(FAIL, "用户取消", "canceled", "true"));
    }

    /** Takes the result of a screen the wallet started; this stand-in starts none. */
    public static void putDataToLayout(Integer type, Intent data) {
    }

    /** payFee, or payAmt less discountAmt when payFee is 0. */
    private static BigDecimal payFee(Map trade) {
        BigDecimal fee = new BigDecimal((String) trade.get("payFee"));
        if (fee.signum() > 0) {
            return fee;
        }
        return new BigDecimal((String) trade.get("payAmt")).subtract(new BigDecimal((String) trade.get("discountAmt")));
    }

    private static Account account(String userId) {
        Account account = accounts.get(userId);
        if (account == null) {
            account = new Account();
            accounts.put(userId, account);
        }
        return account;
    }

    private static ConcurrentHashMap request(String userId, String key, Map extra, String... pairs) {
        HashMap part = new HashMap();
        if (extra != null) {
            part.putAll(extra);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                part.put(pairs[i], pairs[i + 1]);
            }
        }
        ConcurrentHashMap map = new ConcurrentHashMap();
        map.put("openID", verifiedAppID == null ? NOT_VERIFIED : userId);
        map.put("personUnionID", account(userId).unionId);
        map.put(key, part);
        return map;
    }

    private static HashMap result(String code, String msg, String key, Object value) {
        HashMap map = new HashMap();
        map.put("returnCode", code);
        map.put("returnMsg", msg);
        map.put(key, value);
        return map;
    }

    private static void send(Handler handler, HashMap map) {
        Message message = handler.obtainMessage();
        message.obj = map;
        handler.sendMessage(message);
    }

    private static void finish(Activity activity, HashMap map) {
        Intent intent = new Intent();
        intent.putExtra("data", map);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
