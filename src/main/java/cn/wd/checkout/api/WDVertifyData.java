/*
 * Holds the fields of an identity-check request and validates them before use. Callers fill it
 * through the setters, including a channel, and checkParameters reports the first missing required
 * value as a message, or null when all are present. alipay_vertify needs only the merchant, key
 * and transaction fields, while uppay_vertify also needs the user's name, ID type, ID number,
 * phone and card number.
 */
package cn.wd.checkout.api;

import android.text.TextUtils;

public class WDVertifyData {
	public static enum WDVertifyType {

		IDCARD;// 国内身份证

	};

	public static enum WDVertifyChannel {
		alipay_vertify, // 支付宝认证
		uppay_vertify;// 银联认证
	}

	private String userName;
	/**
	 * Kept as free text; nothing in this class ties it to WDVertifyType.
	 */
	private String userIdType;
	private String userId;
	private String userPhoneno;
	private String userCardno;
	private String merfontUrl;
	private String merfailfontUrl;
	/**
	 * Decides which set of rules checkParameters applies; a null channel fails the very first
	 * check.
	 */
	private WDVertifyChannel vertifyChannel;
	private String appid;// 商户ID
	private String submerno;// 子商户号
	private String strAppsecret;// 工作密钥
	private String nonce;// 随机数字符串
	private String transationId;// 交易号

	public final String getAppid() {
		return appid;
	}

	public final String getMerfailfontUrl() {
		return merfailfontUrl;
	}

	public final String getMerfontUrl() {
		return merfontUrl;
	}
	
	public final String getNonce() {
		return nonce;
	}

	public final String getStrAppsecret() {
		return strAppsecret;
	}

	public final String getSubmerno() {
		return submerno;
	}

	
	public final String getTransationId() {
		return transationId;
	}

	public final String getUserCardno() {
		return userCardno;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getUserIdType() {
		return userIdType;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getUserPhoneno() {
		return userPhoneno;
	}

	public final WDVertifyChannel getVertifyChannel() {
		return vertifyChannel;
	}

	public final void setAppid(String appid) {
		this.appid = appid;
	}

	public final void setMerfailfontUrl(String merfailfontUrl) {
		this.merfailfontUrl = merfailfontUrl;
	}

	public final void setMerfontUrl(String merfontUrl) {
		this.merfontUrl = merfontUrl;
	}

	
	public final void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public final void setStrAppsecret(String strAppsecret) {
		this.strAppsecret = strAppsecret;
	}

	public final void setSubmerno(String submerno) {
		this.submerno = submerno;
	}

	
	public final void setTransationId(String transationId) {
		this.transationId = transationId;
	}

	public final void setUserCardno(String userCardno) {
		this.userCardno = userCardno;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setUserIdType(String userIdType) {
		this.userIdType = userIdType;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setUserPhoneno(String userPhoneno) {
		this.userPhoneno = userPhoneno;
	}

	public final void setVertifyChannel(WDVertifyChannel vertifyChannel) {
		this.vertifyChannel = vertifyChannel;
	}

	@Override
	public String toString() {
		return "WDVertifyData [userName=" + userName + ", userIdType="
				+ userIdType + ", userId=" + userId + ", userPhoneno="
				+ userPhoneno + ", userCardno=" + userCardno + ", merfontUrl="
				+ merfontUrl + ", merfailfontUrl=" + merfailfontUrl
				+ ", vertifyChannel=" + vertifyChannel + ", appid=" + appid
				+ ", submerno=" + submerno + ", strAppsecret=" + strAppsecret
				+ ", nonce=" + nonce
				+ ", transationId=" + transationId + "]";
	}

	/**
	 * Checks run in a fixed order and return at the first failure, so when several fields are
	 * missing the caller sees only one message; a null or empty string counts as missing. Example:
	 * channel alipay_vertify with appid set and submerno empty returns the sub-merchant message
	 * without looking at the key or the transaction ID.
	 */
	public String checkParameters() {
		if (null == vertifyChannel || TextUtils.isEmpty(vertifyChannel.toString())) {
			return "认证渠道参数异常";
		}
		if (TextUtils.isEmpty(appid)) {
			return "商户号参数异常";
		}
		if (TextUtils.isEmpty(submerno)) {
			return "子商户号参数异常";
		}
		if (TextUtils.isEmpty(strAppsecret)) {
			return "工作密钥参数异常";
		}
		if (TextUtils.isEmpty(transationId)) {
			return "认证号参数异常";
		}
		// Only the bank channel checks the user fields; for alipay_vertify they may all stay null.
		if (WDVertifyChannel.uppay_vertify == vertifyChannel) {

			if (null == userName || TextUtils.isEmpty(userName.toString())) {
				return "用户名参数异常";
			}
			if (null == userIdType || TextUtils.isEmpty(userIdType.toString())) {
				return "证件类型参数异常";
			}
			if (null == userId || TextUtils.isEmpty(userId.toString())) {
				return "证件号码参数异常";
			}
			if (null == userPhoneno || TextUtils.isEmpty(userPhoneno.toString())) {
				return "用户手机号参数异常";
			}
			if (null == userCardno || TextUtils.isEmpty(userCardno.toString())) {
				return "用户银行卡号参数异常";
			}
		}

		// Null tells the caller that every field required for the chosen channel is set.
		return null;
	}
}
