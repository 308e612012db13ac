// Stand-in for the UnionPay payment control: every transaction comes back "cancel" unless a test's own call sets its result.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UPPayAssistEx {
    private static final Map<String, String> RESULTS = new ConcurrentHashMap<>();

    /** The pay_result the control gives for this transaction number: success, fail or cancel. */
    public static void setPayResult(String tn, String payResult) {
        RESULTS.put(tn, payResult);
    }

    public static String takePayResult(String tn) {
        String result = tn == null ? null : RESULTS.remove(tn);
        return result == null ? "cancel" : result;
    }

    /**
     * Opens PayActivity, not the UnionPay control, so no payment takes place; context must be an
     * Activity for the cast.
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, PayActivity.class).putExtra("tn", orderInfo).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, 10);
        return 0;
    }
}
