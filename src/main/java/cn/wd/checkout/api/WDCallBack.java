/*
 * Single-method callback that receives a payment or verification outcome. WDUnionPaymentActivity
 * and PaymentManager both deliver WDPayResult objects through it.
 */
package cn.wd.checkout.api;

/**
 * 支付和认证结果回调.
 */
public interface WDCallBack {
	void done(WDResult result);
}
