// Stand-in for the BQS (BaiQiShi) device-fingerprint risk SDK: no risk service here, so initialize reports a failure.
package com.bqs.risk.df.android;

import android.content.Context;

public class BqsDF {
    private static OnBqsDFListener listener;
    private static OnBqsDFContactsListener contactsListener;

    public static void setOnBqsDFListener(OnBqsDFListener onBqsDFListener) {
        listener = onBqsDFListener;
    }

    public static void setOnBqsDFContactsListener(OnBqsDFContactsListener onBqsDFContactsListener) {
        contactsListener = onBqsDFContactsListener;
    }

    public static void initialize(Context context, BqsParams params) {
        if (listener != null) {
            listener.onFailure("-1", "risk service not available for partner " + params.getPartnerId());
        }
        if (contactsListener != null && params.isGatherContact()) {
            contactsListener.onFailure("-1", "risk service not available");
        }
    }
}
