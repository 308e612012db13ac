/*
 * Receives the payment result that the WeChat open SDK delivers to this activity, turns the
 * response code into a WDPayResult and hands it to the static WDPay.payCallback, then closes. It
 * reuses the IWXAPI shared in WDPay.wxAPI when set, and otherwise creates one with the app id from
 * PayContext.
 */
package com.belvalin.android.healthcity_wonders.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.wd.checkout.api.WDPay;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.processor.PayContext;

/**
 * 微信支付结果页: 微信在支付后打开它, 结果交给 WDPay.payCallback.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WDPay.wxAPI != null ? WDPay.wxAPI : WXAPIFactory.createWXAPI(this, PayContext.getInstance().wxAppId);
        // An intent carrying no SDK message leaves nothing to handle, so the activity closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when the running activity is reused for a new result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types skip the callback but still finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WDPayResult result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = new WDPayResult("SUCCESS", "SUCCESS", "SUCCESS");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = new WDPayResult("CANCEL", "CANCEL", "CANCEL");
            } else {
                // Any code other than success or user cancel is a failure; e.g. errCode -1 with a
                // null errStr gives the detail "-1 /null".
                result = new WDPayResult("FAIL", "FAIL_ERR_FROM_CHANNEL", resp.errCode + " /" + resp.errStr);
            }
            if (WDPay.payCallback != null) {
                WDPay.payCallback.done(result);
            }
        }
        finish();
    }
}
