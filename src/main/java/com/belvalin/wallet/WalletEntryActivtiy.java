package com.belvalin.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenor.walletsdk.WalletCodes;
import com.torvenor.walletsdk.WalletCodes.ErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet screen of WalletActions: shows the order it is started with (PAY_TYPE, outTradeNo,
 * tranAmt or payFee, and for a spend the merchant) and reports once through resultCallback: the
 * order's extras on confirm, USER_CANCEL on back.
 */
public class WalletEntryActivtiy extends Activity {
    public static WalletCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String amount = extras.getString("payFee", extras.getString("tranAmt"));
        TextView order = new TextView(this);
        order.setText(extras.getString("PAY_TYPE") + " " + amount + "\n" + extras.getString("outTradeNo")
                + (extras.containsKey("mchName") ? "\n" + extras.getString("mchName") : ""));
        Button confirm = new Button(this);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> result = new HashMap<String, Object>();
                Bundle extras = getIntent().getExtras();
                for (String key : extras.keySet()) {
                    result.put(key, extras.get(key));
                }
                result.put("returnCode", "00");
                report(result, true);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(order);
        layout.addView(confirm);
        setContentView(layout);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBackPressed() {
        report(WalletCodes.buildResultMap(ErrorCode.USER_CANCEL.toString(), "用户取消"), false);
    }

    private void report(Map<String, Object> result, boolean success) {
        WalletCallback callback = resultCallback;
        resultCallback = null;
        if (callback != null) {
            if (success) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        }
        finish();
    }
}
