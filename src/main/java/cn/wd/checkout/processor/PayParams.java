/*
 * Collects the order fields a caller fills in and turns them into a form-encoded body. The
 * constructor takes the channel, copies appId from PayContext and signs at once, so credentials
 * must be set in PayContext before an instance is built. toQueryString lays out the fixed fields
 * in order, then the extras. The static toQueryString and md5 are shared with PaymentManager.
 */
package cn.wd.checkout.processor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.wd.checkout.api.WDReqParams;

/**
 * 发往支付服务器的下单参数; 商户以 app_sign = MD5(appid + timestamp + appSecret) 签名.
 */
public class PayParams {
	public String title;
	public String billTitleDesc;
	public Long billTotalFee;
	public String billNum;
	public String billNumDesc;
	public Map<String, String> billExtras;
	public String submerno;
	public Integer billTimeout;

	private final WDReqParams.WDChannelTypes channel;
	private final String appId;
	private final String appSign;
	/**
	 * Set when the object is created, before the constructor body runs, so the signature and the
	 * body carry the same value.
	 */
	private final long timestamp = System.currentTimeMillis();

	public PayParams(WDReqParams.WDChannelTypes channel) throws PayException {
		PayContext payContext = PayContext.getInstance();
		if (channel == null) {
			throw new PayException("channelType不可为空");
		}
		if (!ParamValidator.isValidString(payContext.appId) || !ParamValidator.isValidString(payContext.appSecret)) {
			throw new PayException("请设置支付平台appId和appSecret");
		}
		this.channel = channel;
		this.appId = payContext.appId;
		// Example: appId "a1", timestamp 1000 and secret "s" sign the string "a11000s". The server
		// needs the timestamp sent in the body to match this one.
		this.appSign = md5(appId + timestamp + payContext.appSecret);
	}

	public String toQueryString() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("appid", appId);
		params.put("timestamp", timestamp);
		params.put("app_sign", appSign);
		params.put("channel", channel.name());
		params.put("submerno", submerno);
		params.put("title", title);
		params.put("title_desc", billTitleDesc);
		params.put("total_fee", billTotalFee);
		params.put("bill_no", billNum);
		params.put("bill_no_desc", billNumDesc);
		params.put("bill_timeout", billTimeout);
		if (billExtras != null) {
			// Extras go in after the fixed keys. An extra whose key equals a fixed one, such as
			// "title", replaces that value but keeps the key's original position, because
			// LinkedHashMap keeps insertion order when a value is replaced.
			params.putAll(billExtras);
		}
		return toQueryString(params);
	}

	/**
	 * 表单编码, 跳过空值.
	 */
	static String toQueryString(Map<String, ?> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					// Only values are URL-encoded; keys are written as they are. Null values are
					// skipped, so unset optional fields never appear, while an empty string still
					// gives "key=".
					query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the digest unsigned, and %032x left-pads with zeros, so a digest
			// starting with 0x0F still gives all 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
