/*
 * Bridges the UnionPay control and the payment callback. onCreate starts the control with the tn
 * and payMode extras of its starting intent. onActivityResult maps the returned pay_result onto a
 * WDPayResult, passes it to WDPay.payCallback when one is set, and closes the activity.
 */
package cn.wd.checkout.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付: 以交易流水号 tn 和环境 payMode 调起银联控件, 把控件返回的 pay_result 交给 WDPay.payCallback.
 */
public class WDUnionPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both values are read from the intent that started this activity. A missing extra is
		// passed on as null.
		UPPayAssistEx.startPay(this, null, null, intent.getStringExtra("tn"), intent.getStringExtra("payMode"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result intent, payResult is null and falls through to the failure branch, whose
		// detail then ends in "/null".
		String payResult = data == null ? null : data.getStringExtra("pay_result");
		WDPayResult result;
		// equalsIgnoreCase on the literal first tolerates a null payResult and accepts any casing
		// of "success" or "cancel".
		if ("success".equalsIgnoreCase(payResult)) {
			result = new WDPayResult("SUCCESS", "SUCCESS", "SUCCESS");
		} else if ("cancel".equalsIgnoreCase(payResult)) {
			result = new WDPayResult("CANCEL", "CANCEL", "CANCEL");
		} else {
			result = new WDPayResult("FAIL", "FAIL_ERR_FROM_CHANNEL", "银联支付失败 /" + payResult);
		}
		// With no callback set, the result is dropped, but the activity still finishes.
		if (WDPay.payCallback != null) {
			WDPay.payCallback.done(result);
		}
		finish();
	}
}
