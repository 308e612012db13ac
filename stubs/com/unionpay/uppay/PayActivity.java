// Stand-in for the UnionPay control's pay screen: returns the pay_result UPPayAssistEx holds for the transaction.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows nothing and finishes at once with the held result.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.takePayResult(getIntent().getStringExtra("tn"))));
        finish();
    }
}
