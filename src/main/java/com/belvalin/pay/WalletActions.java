/*
 * Turns a caller's loosely typed map into a wallet order request, sends it through WalletApi, and
 * on an accepted reply launches WalletEntryActivity with extras taken from both the caller's map
 * and the server reply. Recharge, spend and extract each run the same steps. They read keys, check
 * them in a fixed order and stop at the first failure. Then they build a params map and react to
 * the asynchronous reply. Only the caller's onFailure is called here; on the success path the
 * callback is stored in the static WalletEntryActivity.resultCallback just before startActivity,
 * so that field is shared by all three flows and the latest assignment wins.
 */
package com.belvalin.pay;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.api.WalletApi;
import com.belvalin.wallet.WalletCallback;
import com.belvalin.wallet.WalletEntryActivity;
import com.torvenor.walletsdk.WalletCodes;
import com.torvenor.walletsdk.WalletCodes.ErrorCode;
import com.torvenor.walletsdk.WalletUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for the three wallet flows. Each flow checks the caller's map, creates an order
 * through WalletApi, and on a "00" reply opens WalletEntryActivity tagged with one of the PAY_TYPE
 * values below. Every outcome goes to the caller's callback, including a bad argument, a server
 * refusal or a missing reply field.
 */
public class WalletActions {

    /**
     * Each flow writes exactly one of these strings under the PAY_TYPE extra, so changing a value
     * changes what the launched activity receives.
     */
    public static final String rechargeType = "Recharge";
    public static final String spendType = "Spend";
    public static final String extractType = "Extract";

    /**
     * Validates six caller keys, sends merAppId, merUserId and tranAmt to createRechargeOrder, and
     * passes openID and personUnionID only to the launched activity, never to the server. Keys are
     * read case-sensitively: "openID" and "personUnionID" with capital ID, and "Activity"
     * capitalized.
     */
    public void recharge(Map<String, Object> map, final WalletCallback callback) {
        // Filled only after every check passes, so a rejected call never reaches WalletApi.
        final Map<String, Object> params = new HashMap<String, Object>();
        // Each value is cast directly, so a non-String under one of these keys throws
        // ClassCastException instead of producing a PARAM_ERROR result; a missing key yields null,
        // which the checks below reject.
        String merAppId = (String) map.get("merAppId");
        String merUserId = (String) map.get("merUserId");
        String tranAmt = (String) map.get("tranAmt");
        final String openId = (String) map.get("openID");
        final String personUnionId = (String) map.get("personUnionID");
        final Activity activity = (Activity) map.get("Activity");

        // Checks run in a fixed order and return after the first failure, so a map missing both
        // merAppId and tranAmt is reported only as a merAppId error.
        if (WalletUtil.isBlank(merAppId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "merAppId参数有误"));
            return;
        }
        if (WalletUtil.isBlank(merUserId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "merUserId参数有误"));
            return;
        }
        // Blank is tested first, so a null or blank amount is reported without reaching
        // isAmountValid.
        if (WalletUtil.isBlank(tranAmt) || !WalletUtil.isAmountValid(tranAmt)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "tranAmt参数有误"));
            return;
        }
        if (WalletUtil.isBlank(openId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "openID参数有误"));
            return;
        }
        if (WalletUtil.isBlank(personUnionId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "personUnionID参数有误"));
            return;
        }
        if (activity == null) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "activity参数有误"));
            return;
        }

        // The activity is sent as the request's Context and is also the starting point of the
        // Intent below.
        params.put("Context", activity);
        params.put("merAppId", merAppId);
        params.put("merUserId", merUserId);
        params.put("tranAmt", tranAmt);
        params.put("terminalType", "android");

        // The reply arrives through this anonymous callback, which uses the outer callback and the
        // final locals captured above to report or launch.
        WalletApi.createRechargeOrder(params, new WalletCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Comparing from the literal is null-safe: a reply without returnCode, or with a
                // non-String value such as an Integer, counts as refused, and the whole reply map
                // is passed on unchanged.
                if (!"00".equals(map.get("returnCode"))) {
                    callback.onFailure(map);
                } else {
                    // These locals shadow the caller's tranAmt, so the activity receives the
                    // amount the server returned, and the server's orderId becomes the outTradeNo
                    // extra.
                    String outTradeNo = (String) map.get("orderId");
                    String tranAmt = (String) map.get("tranAmt");
                    // A missing order number or amount in an accepted reply is reported as
                    // SERVER_ERROR, which keeps a bad reply distinct from a bad argument.
                    if (WalletUtil.isBlank(outTradeNo)) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "outTradeNo参数有误"));
                        return;
                    }
                    if (WalletUtil.isBlank(tranAmt)) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "tranAmt参数有误"));
                        return;
                    }

                    // Set before startActivity so the callback is in place when the activity
                    // starts; any flow that launches later replaces it.
                    WalletEntryActivity.resultCallback = callback;
                    Intent intent = new Intent(activity, WalletEntryActivity.class);
                    intent.putExtra("PAY_TYPE", rechargeType);
                    intent.putExtra("openID", openId);
                    intent.putExtra("outTradeNo", outTradeNo);
                    intent.putExtra("personUnionID", personUnionId);
                    intent.putExtra("tranAmt", tranAmt);
                    activity.startActivity(intent);
                }
            }

            // WalletApi failures are passed through untouched, so the caller sees WalletApi's own
            // result map.
            @Override
            public void onFailure(Map<String, Object> map) {
                callback.onFailure(map);
            }
        });
    }

    /**
     * Validates the caller's order fields and sends them to createSpendOrder with fixed limitPay
     * "01", feeType "CNY" and terminalType "android". It then builds the activity's extras from
     * the server's reply plus some of the caller's values.
     */
    public void spend(Map<String, Object> map, final WalletCallback callback) {
        final Activity activity = (Activity) map.get("Activity");
        final String openId = (String) map.get("openID");
        final String personUnionId = (String) map.get("personUnionID");
        final String merAppId = (String) map.get("merAppId");
        final String merUserId = (String) map.get("merUserId");
        final String outTradeNo = (String) map.get("outTradeNo");
        // body is only checked against null below, so an empty string is accepted, while detail
        // and the other text fields must be non-blank.
        final String body = (String) map.get("body");
        final String detail = (String) map.get("detail");
        final String attach = (String) map.get("attach");
        final String confirmOrder = (String) map.get("confirmOrder");
        final String payAmt = (String) map.get("payAmt");
        final String discountAmt = (String) map.get("discountAmt");
        final String payFee = (String) map.get("payFee");
        final String goodsTag = (String) map.get("goodsTag");
        final String timeValid = (String) map.get("timeValid");
        // deviceInfo is never checked; a null here goes into params and into the Intent as is.
        final String deviceInfo = (String) map.get("deviceInfo");
        //参数验证
        if (activity == null) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：activity为空！"));
            return;
        }
        if (WalletUtil.isBlank(openId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：openID为空！"));
            return;
        }
        if (WalletUtil.isBlank(personUnionId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：personUnionID为空！"));
            return;
        }
        if (WalletUtil.isBlank(merAppId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：merAppId为空！"));
            return;
        }
        if (WalletUtil.isBlank(merUserId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：merUserId为空！"));
            return;
        }
        if (WalletUtil.isBlank(outTradeNo)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：outTradeNo为空！"));
            return;
        }
        if (body == null) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：body为空！"));
            return;
        }
        if (WalletUtil.isBlank(detail)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：detail为空！"));
            return;
        }
        if (WalletUtil.isBlank(attach)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：attach为空！"));
            return;
        }
        if (WalletUtil.isBlank(confirmOrder)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：confirmOrder为空！"));
            return;
        }
        // payAmt, discountAmt and payFee all follow the amount rule, which allows 0.
        if (!WalletUtil.isAmountValid(payAmt)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：payAmt！"));
            return;
        }
        if (!WalletUtil.isAmountValid(discountAmt)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：discountAmt！"));
            return;
        }
        if (!WalletUtil.isAmountValid(payFee)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：payFee！"));
            return;
        }
        if (WalletUtil.isBlank(goodsTag)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：goodsTag为空！"));
            return;
        }
        if (WalletUtil.isBlank(timeValid)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：timeValid为空！"));
            return;
        }
        // Built only after all checks pass; the caller's payAmt is sent under payAmt, but the
        // reply returns the order amount as totalFee.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("Context", activity); //Android端入参。activity
        params.put("merAppId", merAppId); //商户应用ID
        params.put("merUserId", merUserId); //商户用户号
        params.put("outTradeNo", outTradeNo); //必须，商户订单号
        params.put("body", body); //必须，商品描述
        params.put("detail", detail); //必须，商品详情
        params.put("attach", attach); //必须，附加数据
        params.put("confirmOrder", confirmOrder); //必须，确认下单标识
        params.put("discountAmt", discountAmt); //必须，优惠金额
        params.put("payAmt", payAmt);//必须，订单金额
        params.put("payFee", payFee);//必须，支付金额
        params.put("limitPay", "01");
        params.put("feeType", "CNY");//货币类型
        params.put("goodsTag", goodsTag);//商品标记
        params.put("timeValid", timeValid);//必须，有效时长
        params.put("deviceInfo", deviceInfo);//设备号
        params.put("terminalType", "android");//终端类型
        LogUtil.d("DBG", "后台通讯前：订单金额:" + payAmt + ";支付金额:" + payFee + ";优惠金额:" + discountAmt);
        WalletApi.createSpendOrder(params, new WalletCallback() {
            @Override
            public void onSuccess(Map<String, Object> payParams) {
                LogUtil.d("DBG", "消费后台SUCCESS：" + payParams.toString());
                // Same null-safe test as in recharge: anything other than the String "00" forwards
                // the reply to onFailure unchanged.
                if (!"00".equals(payParams.get("returnCode"))) {
                    callback.onFailure(payParams);
                } else {
                    // These locals shadow the caller's outTradeNo, discountAmt, payFee and payAmt,
                    // so the extras carry the server's values for them, while attach, goodsTag,
                    // timeValid, deviceInfo and detail still come from the caller.
                    String outTradeNo = (String) payParams.get("outTradeNo");
                    String discountAmt = (String) payParams.get("discountAmt");
                    String payFee = (String) payParams.get("payFee");
                    // The reply's totalFee is held under the name payAmt so that it goes into the
                    // Intent under the payAmt key.
                    String payAmt = (String) payParams.get("totalFee");
                    String random = (String) payParams.get("random");
                    String sign = (String) payParams.get("sign");
                    String mchName = (String) payParams.get("merName");
                    String mchID = (String) payParams.get("merId");
                    LogUtil.d("DBG", "后台返回订单金额:" + payAmt + ";支付金额:" + payFee + ";优惠金额:" + discountAmt);
                    // Only null is rejected in the reply, not blank, so an empty value still
                    // reaches the activity; each missing field is reported as SERVER_ERROR with a
                    // message naming the reply key.
                    if (outTradeNo == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：outTradeNo为空！"));
                        return;
                    }

                    if (discountAmt == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：discountAmt为空！"));
                        return;
                    }
                    if (payFee == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：payFee为空！"));
                        return;
                    }
                    if (payAmt == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：totalFee为空！"));
                        return;
                    }
                    if (random == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：random为空！"));
                        return;
                    }
                    if (sign == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：sign为空！"));
                        return;
                    }
                    if (mchName == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：merName为空！"));
                        return;
                    }
                    if (mchID == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.SERVER_ERROR.toString(), "参数有误：merId为空！"));
                        return;
                    }

                    // Stored just before the launch, as in recharge; on this path it is the only
                    // hand-off of the caller's callback.
                    WalletEntryActivity.resultCallback = callback;
                    Intent intent = new Intent(activity, WalletEntryActivity.class);
                    intent.putExtra("PAY_TYPE", spendType);
                    intent.putExtra("openID", openId);
                    intent.putExtra("personUnionID", personUnionId);
                    intent.putExtra("mchName", mchName);
                    intent.putExtra("mchID", mchID);
                    intent.putExtra("outTradeNo", outTradeNo);
                    intent.putExtra("random", random);
                    intent.putExtra("sign", sign);
                    intent.putExtra("payAmt", payAmt);
                    intent.putExtra("payFee", payFee);
                    intent.putExtra("discountAmt", discountAmt);
                    // feeType and limitPay repeat the constants sent to the server, and
                    // confirmOrder is always "N" here, whatever the caller passed.
                    intent.putExtra("feeType", "CNY");
                    intent.putExtra("attach", attach);
                    intent.putExtra("confirmOrder", "N");
                    intent.putExtra("limitPay", "01");
                    intent.putExtra("goodsTag", goodsTag);
                    intent.putExtra("timeValid", timeValid);
                    intent.putExtra("deviceInfo", deviceInfo);
                    intent.putExtra("body", "手机");
                    intent.putExtra("detail", detail);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Map<String, Object> payParams) {
                // Logs the failure map under "DBG", then forwards it unchanged.
                LogUtil.d("DBG", "消费后台FAIL：" + payParams.toString());
                callback.onFailure(payParams);
            }
        });
    }

    /**
     * Checks run in the order activity, openID, personUnionID, merAppId, merUserId, tranAmt, so
     * for the same bad map the first error reported can differ from recharge's.
     */
    public void extract(Map<String, Object> map, final WalletCallback callback) {
        // Filled only after the checks, with merAppId, merUserId, tranAmt and terminalType;
        // openID, personUnionID and the activity stay local for the launch.
        final Map<String, Object> params = new HashMap<String, Object>();

        final Activity activity = (Activity) map.get("Activity");
        final String openId = (String) map.get("openID");
        final String personUnionId = (String) map.get("personUnionID");
        String merAppId = (String) map.get("merAppId");
        String merUserId = (String) map.get("merUserId");
        final String tranAmt = (String) map.get("tranAmt");

        if (activity == null) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "activity参数有误"));
            return;
        }
        if (WalletUtil.isBlank(openId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "openID参数有误"));
            return;
        }
        if (WalletUtil.isBlank(personUnionId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "personUnionID参数有误"));
            return;
        }
        if (WalletUtil.isBlank(merAppId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "merAppId参数有误"));
            return;
        }
        if (WalletUtil.isBlank(merUserId)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "merUserId参数有误"));
            return;
        }
        // Extract has no separate emptiness check, so null or empty amounts are left to
        // isAmountValid.
        if (!WalletUtil.isAmountValid(tranAmt)) {
            callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "tranAmt参数有误"));
            return;
        }

        params.put("merAppId", merAppId); //商户应用ID
        params.put("merUserId", merUserId); //商户用户号
        params.put("tranAmt", tranAmt); //必须 转账金额
        params.put("terminalType", "android");

        WalletApi.createExtractOrder(params, new WalletCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // A reply whose returnCode is anything but the String "00" is forwarded as is.
                if (!"00".equals(map.get("returnCode"))) {
                    callback.onFailure(map);
                } else {
                    // Shadows the caller's tranAmt, so the extra carries the server's amount;
                    // orderId is passed on under the outTradeNo key, as in recharge.
                    String tranAmt = (String) map.get("tranAmt");
                    String orderId = (String) map.get("orderId");
                    // Only null is rejected; a missing reply field is reported with PARAM_ERROR
                    // and a message naming the key.
                    if (tranAmt == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：tranAmt为空！"));
                        return;
                    }
                    if (orderId == null) {
                        callback.onFailure(WalletCodes.buildResultMap(ErrorCode.PARAM_ERROR.toString(), "参数有误：orderId为空！"));
                        return;
                    }

                    // The callback hand-off and launch follow the other flows, and this Intent
                    // carries only five extras.
                    WalletEntryActivity.resultCallback = callback;
                    Intent intent = new Intent(activity, WalletEntryActivity.class);
                    intent.putExtra("PAY_TYPE", extractType);
                    intent.putExtra("openID", openId);
                    intent.putExtra("personUnionID", personUnionId);
                    intent.putExtra("tranAmt", tranAmt);
                    intent.putExtra("outTradeNo", orderId);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                // Passes WalletApi's failure map straight to the caller.
                callback.onFailure(map);
            }
        });
    }

}
