// Stand-in for the Alipay app-pay SDK: every order comes back cancelled (6001) unless a test's own call sets its result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static final Map<String, String> RESULTS = new ConcurrentHashMap<>();
    private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no=([^&]*)");

    public PayTask(Activity activity) {
    }

    /** The status the Alipay app gives for this order: 9000 paid, 4000 failed, 6001 cancelled... */
    public static void setResultStatus(String outTradeNo, String resultStatus) {
        RESULTS.put(outTradeNo, resultStatus);
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Matcher matcher = OUT_TRADE_NO.matcher(orderInfo == null ? "" : orderInfo);
        String status = matcher.find() ? RESULTS.remove(matcher.group(1)) : null;
        if (status == null) {
            status = "6001";
        }
        return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
