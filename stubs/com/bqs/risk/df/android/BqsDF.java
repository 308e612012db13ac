// Stand-in for the BaiQiShi risk SDK (vendor SDK, not served): gathers nothing, hands out a device token.
package com.bqs.risk.df.android;

import android.content.Context;

import java.util.UUID;

public class BqsDF {
    private static OnBqsDFListener listener;
    private static OnBqsDFContactsListener contactsListener;
    private static String tokenKey;

    public static void setOnBqsDFListener(OnBqsDFListener l) {
        listener = l;
    }

    public static void setOnBqsDFContactsListener(OnBqsDFContactsListener l) {
        contactsListener = l;
    }

    public static void initialize(Context context, BqsParams params) {
        if (params.partnerId == null || params.partnerId.isEmpty()) {
            if (listener != null) {
                listener.onFailure("BQS_PARAMS_ERROR", "partnerId为空");
            }
            return;
        }
        tokenKey = UUID.randomUUID().toString().replace("-", "");
        if (contactsListener != null) {
            contactsListener.onGatherResult(params.gatherContact, params.gatherCallRecord, params.gatherGps);
        }
        if (listener != null) {
            listener.onSuccess(tokenKey);
        }
    }
}
