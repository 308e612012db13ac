/*
 * Gson model of the order reply. Gson fills the private fields by reflection, and callers read
 * them through the getters. Any field missing from the JSON stays null.
 */
package cn.wd.checkout.processor;

import com.google.gson.annotations.SerializedName;

/**
 * 支付服务器下单应答: retcode ("000000" 为成功), data (各渠道的订单数据).
 */
public class PayResponse {
	/**
	 * Compared as a string, so a success value must be exactly "000000".
	 */
	private String retcode;
	private PayData data;

	public String getRetcode() {
		return retcode;
	}

	public PayData getData() {
		return data;
	}

	public static class PayData {
		/** 支付宝订单串 */
		private String orderInfo;
		/** 银联交易流水号 */
		private String tn;
		/** 银联环境: 00 正式, 01 测试 */
		private String payMode;
		/** 微信支付参数 */
		private WxData wxData;

		public String getOrderInfo() {
			return orderInfo;
		}

		public String getTn() {
			return tn;
		}

		public String getPayMode() {
			return payMode;
		}

		public WxData getWxData() {
			return wxData;
		}
	}

	public static class WxData {
		private String appid;
		private String partnerid;
		private String prepayid;
		/**
		 * "package" is a Java keyword, so the JSON key is mapped onto packageValue.
		 */
		@SerializedName("package")
		private String packageValue;
		private String noncestr;
		private String timestamp;
		private String sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getPackageValue() {
			return packageValue;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}
