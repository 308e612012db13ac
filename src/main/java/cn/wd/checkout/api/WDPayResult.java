/*
 * Immutable payment or verification outcome: three strings set once in the constructor and exposed
 * only through getters. WDUnionPaymentActivity and PaymentManager build it and hand it to
 * WDCallBack.done.
 */
package cn.wd.checkout.api;

/**
 * 支付或认证结果: result 为 SUCCESS, CANCEL, FAIL 等, errMsg 为错误类别 (如 FAIL_INVALID_PARAMS), detailInfo 为说明.
 */
public class WDPayResult extends WDResult {
	private final String result;
	private final String errMsg;
	private final String detailInfo;

	public WDPayResult(String result, String errMsg, String detailInfo) {
		this.result = result;
		this.errMsg = errMsg;
		this.detailInfo = detailInfo;
	}

	public String getResult() {
		return result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getDetailInfo() {
		return detailInfo;
	}
}
