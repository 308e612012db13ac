/*
 * Shows a wallet order from the starting intent's extras. On confirm it passes every extra to the
 * matching WalletSdk.PaymentApi call: deposits for the recharge type, withdraw for the extract
 * type, and order pay for any other type. The SDK returns to this activity through
 * onActivityResult, whose "data" extra holds the result map. Whoever starts the activity sets the
 * static resultCallback first; report takes it, clears it and finishes, so one start gets at most
 * one report.
 */
package com.belvalin.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.pay.WalletActions;
import com.torvenor.walletsdk.WalletCodes;
import com.torvenor.walletsdk.WalletCodes.ErrorCode;
import com.torvenor.walletsdk.WalletSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet screen of WalletActions: shows the order it is started with (PAY_TYPE, outTradeNo,
 * tranAmt or payFee, and for a spend the merchant). On confirm it carries the order out through the
 * bank wallet SDK (WalletSdk.initSdk must have run) and reports once through resultCallback what the
 * SDK hands back; USER_CANCEL on back.
 */
public class WalletEntryActivity extends Activity {
    /**
     * Static and single-use: report clears it before calling out, so a later result or back press
     * on this activity only finishes it.
     */
    public static WalletCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // payFee is shown when present, otherwise tranAmt; Bundle.getString with a default returns
        // the default when the key is missing.
        String amount = extras.getString("payFee", extras.getString("tranAmt"));
        TextView order = new TextView(this);
        order.setText(extras.getString("PAY_TYPE") + " " + amount + "\n" + extras.getString("outTradeNo")
                + (extras.containsKey("mchName") ? "\n" + extras.getString("mchName") : ""));
        Button confirm = new Button(this);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every extra, whatever its type, is copied into the map handed to the SDK, so
                // fields beyond those read here still reach it.
                HashMap<String, Object> trade = new HashMap<String, Object>();
                Bundle extras = getIntent().getExtras();
                for (String key : extras.keySet()) {
                    trade.put(key, extras.get(key));
                }
                String type = extras.getString("PAY_TYPE"), openID = extras.getString("openID"), orderNo = extras.getString("outTradeNo");
                // The comparison starts from the constant, so a missing PAY_TYPE is not an error
                // and falls through to the order-pay branch.
                if (WalletActions.rechargeType.equals(type)) {
                    WalletSdk.PaymentApi.startDeposits(openID, null, orderNo, trade, WalletEntryActivity.this);
                } else if (WalletActions.extractType.equals(type)) {
                    WalletSdk.PaymentApi.startWithdraw(openID, null, orderNo, trade, WalletEntryActivity.this);
                } else {
                    // Only this branch also passes payAmt, feeType, timeValid, mchID and attach as
                    // separate arguments, read from the same extras.
                    WalletSdk.PaymentApi.startOrderPay(openID, null, orderNo, extras.getString("payAmt"), extras.getString("feeType"),
                            extras.getString("timeValid"), extras.getString("mchID"), null, null, extras.getString("attach"), null, trade,
                            WalletEntryActivity.this);
                }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success is decided only by returnCode matching WalletSdk.SUCCESS_CODE; with any other
        // code the same result map goes to onFailure.
        Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("data");
        report(result, WalletSdk.SUCCESS_CODE.equals(result.get("returnCode")));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBackPressed() {
        // super.onBackPressed is not called; report finishes the activity after sending the
        // USER_CANCEL map built by WalletCodes.
        report(WalletCodes.buildResultMap(ErrorCode.USER_CANCEL.toString(), "用户取消"), false);
    }

    /**
     * Reads and clears the static callback before calling it, so a callback that starts another
     * wallet screen can set a fresh resultCallback without having it wiped.
     */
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
