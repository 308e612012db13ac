/*
 * Holds only the payment channel enum.
 */
package cn.wd.checkout.api;

/**
 * 请求参数.
 */
public class WDReqParams {
	/**
	 * 支付渠道; 名称即支付服务器上的渠道路径.
	 */
	public enum WDChannelTypes {
		/**
		 * name() of each constant is put verbatim into order URLs and request bodies, so renaming
		 * a constant changes what the server receives.
		 */
		alipay, wepay, alipay_appand, wepay_appand, uppaydirect_appand
	}
}
